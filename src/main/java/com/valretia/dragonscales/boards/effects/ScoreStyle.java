/*
 * Immutable description of one score tier: an image, a point value, a text passed on when shown,
 * and whether the value is multiplied per chain, which is false by default. The image must not be
 * null, since the constructor disables touch on it.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.valretia.PUIG2.actors.widgets.IKIImage;

public final class ScoreStyle {
   public final IKIImage image;
   public final int value;
   public final String text;
   final boolean perChain;

   
   public ScoreStyle(IKIImage image, int value, String text) {
      this(image, value, text, false);
   }

   public ScoreStyle(IKIImage image, int value, String text, boolean perChain) {
      this.image = image;
      this.value = value;
      this.text = text;
      this.perChain = perChain;
      this.image.setTouchable(Touchable.disabled);
   }
}
