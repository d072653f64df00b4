/*
 * Group for the super-chain result, built from actors found by name in the scene. It makes a
 * ScoreStyle worth 250 with text "voiceDivine" around one image, and a score label made
 * non-touchable. Both names must resolve to actors of the cast types.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.scenes.SceneBoardBasic;

public class SuperChainView extends IKIGroup {
 
	public final SceneBoardBasic scene;
	public final ScoreStyle superChainStyle;
	public final IKILabel scoreLabel;

	public SuperChainView(SceneBoardBasic scene) {
	  this.scene = scene;
	  this.superChainStyle = new ScoreStyle((IKIImage)scene.findActor3("imgCongratsSuperChain"), 250, "voiceDivine");
	  this.scoreLabel = (IKILabel)scene.findActor3("lblAfterPlaySuperChainScore");
	  this.scoreLabel.setTouchable(Touchable.disabled);
	}
}
