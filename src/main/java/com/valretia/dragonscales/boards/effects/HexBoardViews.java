/*
 * Plain holder that groups two images and four particle widgets; it has no logic and sets none of
 * its fields.
 */
package com.valretia.dragonscales.boards.effects;

import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

public final class HexBoardViews {
	public IKIImage backgroundImage;
	public IKIImage iconImage;
	public IKIParticles glowParticles;
	public IKIParticles sparkParticles;
	public IKIParticles smokeParticles;
	public IKIParticles burstParticles;
}
