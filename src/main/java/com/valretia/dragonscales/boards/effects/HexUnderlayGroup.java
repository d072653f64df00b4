/*
 * Draws an underlay for the hex cells of the current chain: pooled particle widgets at the back,
 * then a padded hex texture and the chained cell view on top of it. Views are appended with
 * addChain and removed from the end with removeChain or clearChain. The view at position i in
 * chainActors is paired with the particle at position i in particleList, so at most capacity views
 * can be chained at once. EMPTY ignores all of these calls.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import java.util.Iterator;

public class HexUnderlayGroup extends IKIGroup {

   public float offsetX;
   public float offsetY;
   public float tileWidth;
   public float tileHeight;
   float scale;
   final float baseScale = 0.64F;
   // No-op instance used when no chain underlay is shown.
   public static HexUnderlayGroup EMPTY = new HexUnderlayGroup() {

      @Override
      public final void clearChain() {
      }

      @Override
      public final void addChain(HexCellView cellView) {
      }

      @Override
      public final void dispose() {
      }

      @Override
      public final void draw(Batch batch, float parentAlpha) {
      }
   };
   /**
    * Grows and shrinks as a stack; its size is how many pooled particles are in use.
    */
   protected final Array<HexCellView> chainActors;
   protected final Array<IKIParticles> particleList;
   protected final TextureRegion hexTexture;

   /**
    * Used only for EMPTY: the lists and texture stay null, which is why removeChain, a final
    * method EMPTY cannot override, checks chainActors for null.
    */
   private HexUnderlayGroup() {
	   this.scale = Math.min(1.0F, HexMetrics.cellWidth * this.baseScale / 39.68F);
	   this.chainActors = null;
	   this.particleList = null;
	   this.hexTexture = null;
	   this.offsetX = 0.0F;
	   this.offsetY = 0.0F;
	   this.tileWidth = 0.0F;
	   this.tileHeight = 0.0F;
   }

   public HexUnderlayGroup(int capacity, TextureRegion hexTexture, IKIParticles template) {
	   this.scale = Math.min(1.0F, HexMetrics.cellWidth * this.baseScale / 39.68F);
	   this.chainActors = new Array(capacity);
	   this.particleList = new Array(capacity);
	   this.hexTexture = hexTexture;
	   this.offsetX = 10.0F;
	   this.offsetY = 10.0F;
	   this.tileWidth = HexMetrics.paddedWidth * 1.4f;
	   this.tileHeight = HexMetrics.paddedHeight * 1.4f;
	   this.setPosition(0.0F, 0.0F);

      // Each clone starts hidden, non-looping and parked at a fixed position, and is shown only
      // when addChain assigns it to a view.
      for(int index = 0; index < capacity; ++index) {
         IKIParticles particles = (IKIParticles)template.cloneWidget(this);
         particles.setName(String.format("hexUnder%d", Integer.valueOf(index)));
         particles.setPosition(960.0F, 500.0F);
         particles.setVisible(false);
         particles.setTouchable(Touchable.disabled);
         particles.setLoop(false);
         this.particleList.add(particles);
      }
   }

   private void hideParticle(int index) {
      IKIParticles particles = (IKIParticles)this.particleList.get(index);
      particles.setVisible(false);
      particles.setActive(false);
   }

   public void clearChain() {
      for(int index = 0; index < this.chainActors.size; ++index) {
         this.hideParticle(index);
      }

      this.chainActors.clear();
      // This second pass hides every pooled particle, including those past the chain's length.
      Iterator iterator = this.particleList.iterator();

      while(iterator.hasNext()) {
         IKIParticles particles = (IKIParticles)iterator.next();
         particles.setVisible(false);
         particles.setActive(false);
      }

   }

   public void addChain(HexCellView cellView) {
      this.chainActors.add(cellView);
      int index = this.chainActors.size - 1;
      IKIParticles particles = (IKIParticles)this.particleList.get(index);
      // A particle that is still visible at this index is left as it is; only a hidden one is
      // moved, tinted with the cell's scale colour and restarted.
      if (!particles.isVisible()) {
         // With HexMetrics.cellWidth 31, scale is min(1, 0.64 * 31 / 39.68) = 0.5, so the particle
         // sits 35 to the right of and 30 above the view's position.
         this.scale = Math.min(1.0F, this.baseScale * HexMetrics.cellWidth / 39.68F);
         particles.setPosition(cellView.getX() + 70.0F * this.scale, cellView.getY() + 60.0F * this.scale);
         particles.toFront();
         particles.colorize(cellView.getCell().getScaleKind().color);
         particles.setScaleEffect(this.scale);
         particles.setActive(true);
         particles.show();
      }

   }

   // Pops chain entries from the end until the given view has been removed.
   public final void removeChain(HexCellView cellView) {
      if (this.chainActors == null) {
         return;
      }
      // The particle at the current last index is hidden before each pop; if the view is not in
      // the chain, every entry is popped.
      for(int index = this.chainActors.size - 1; index >= 0; --index) {
         this.hideParticle(this.chainActors.size - 1);
         if ((HexCellView)this.chainActors.pop() == cellView) {
            break;
         }
      }

   }

   @Override
   public void dispose() {
      Iterator iterator = this.particleList.iterator();

      while(iterator.hasNext()) {
         IKIParticles particles = (IKIParticles)iterator.next();
         particles.dispose();
      }

   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // Particles are drawn first, so the hex tiles and cell views cover them.
      Iterator iterator = this.particleList.iterator();

      while(iterator.hasNext()) {
         IKIParticles particles = (IKIParticles)iterator.next();
         particles.draw(batch, parentAlpha);
      }

      iterator = this.chainActors.iterator();

      while(iterator.hasNext()) {
         HexCellView cellView = (HexCellView)iterator.next();
         // Recomputed every frame so changes to HexMetrics take effect. The tile is 1.4 times the
         // padded cell size, shifted left by 15% of its width and down by 13% of its height, and
         // drawn before the view that sits on it.
         this.tileWidth = HexMetrics.paddedWidth * 1.4f;
         this.tileHeight = HexMetrics.paddedHeight * 1.4f;
         float drawX = cellView.getX() - this.tileWidth * 0.15f;
         float drawY = cellView.getY() - this.tileHeight * 0.13f;
         batch.draw(this.hexTexture, drawX, drawY, this.tileWidth, this.tileHeight);
         cellView.draw(batch, parentAlpha);
      }

   }
}
