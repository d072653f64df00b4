/*
 * Runnable that turns on and reveals its particle effect when one has been assigned.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

class ParticleActivator implements Runnable {
	IKIParticles particles;

	@Override
	public void run() {
		if(particles!=null) {
			particles.setActive(true);
			particles.setVisible(true);
		}
	}
}
