/*
 * Shows one drawable as a progress bar that two fill factors, each clamped to 0..1, can crop
 * horizontally and vertically. A skin/region reference string goes to a DrawableSetter. The
 * setter's callback installs the resulting drawable and pins its minimum size to the bar's current
 * size. Drawing paints the shared edit layer first and then the cropped image. Cloning, leaving
 * edit mode and disposal follow the EditableWidget contract shared with the other widgets.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIProgressBar extends Image implements EditableWidget {

  final EditLayer editLayer;
  final DrawableSetter bgSetter;

  private float horizontalFillFactor = 1;
  private float verticalFillFactor = 1;

  public IKIProgressBar() {
    super();
    this.setName("");
    SkinRegistry.getDefaultSkin();

    this.editLayer = EditLayer.getInstance();

    // Runs setGlyph whenever the setter invokes its callback, so the displayed image follows the
    // setter's current drawable.
    this.bgSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setGlyph();
      }
    });
  }

  private void setGlyph() {
    this.setDrawable(bgSetter.getDrawable());
    // Matching the minimum size to the current bounds means a later autosize keeps the bar at its
    // present size rather than resizing it to the region's natural size.
    this.getDrawable().setMinWidth(this.getWidth());
    this.getDrawable().setMinHeight(this.getHeight());
  }

  public void autosize() {
    Drawable d = this.getDrawable();
    if (d != null) {
      this.setWidth(d.getMinWidth());
      this.setHeight(d.getMinHeight());
    }
  }

  @Override
  public Actor cloneWidget(Group parent) {
    IKIProgressBar clone = new IKIProgressBar();
    WidgetType.PROGRESSBAR.copyProperties(this, clone);
    clone.setName(NameGenerator.uniqueName(WidgetType.PROGRESSBAR, parent));

    // The copy is offset by 20 units on both axes so it does not sit exactly on top of the
    // original.
    clone.setPosition(this.getX() + 20, this.getY() + 20);
    parent.addActor(clone);
    return clone;
  }

  @Override
  public void disableEditMode() {
    this.editLayer.setVisible(false);
    this.removeListener(EditLayer.getBlockingListener());
  }

  @Override
  public void dispose() {
    bgSetter.unregister();
  }

  @Override
  public void draw(Batch batch, float alpha) {
    this.editLayer.draw(batch, alpha);

    Drawable d = this.getDrawable();
    if (d != null) {
      batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * alpha);

      float fillWidth = this.getWidth()*horizontalFillFactor;
      float fillHeight = this.getHeight()*verticalFillFactor;
      // Only an exact TextureRegionDrawable is cropped. Subclasses and other drawables take the
      // else branch and are drawn whole, ignoring both fill factors.
      if (d.getClass() == TextureRegionDrawable.class) {
        TextureRegion region = ((TextureRegionDrawable)d).getRegion();
        int origW = region.getRegionX();
        int origH = region.getRegionY();
        // The source rectangle starts at the region's origin and keeps the same fraction as the
        // destination. For example, a 200x20 bar over a 100x10 region with horizontal factor 0.5
        // draws 100x20 on screen from the first 50x10 texels of the region.
        batch.draw(region.getTexture(), this.getX(), this.getY(),fillWidth, fillHeight,
          origW, origH, (int)(region.getRegionWidth()*horizontalFillFactor), (int)(region.getRegionHeight()*verticalFillFactor), false, false);
      } else {
        d.draw(batch, this.getX(), this.getY(), this.getWidth(), this.getHeight());
      }
    }
  }

  public EditLayer getEditLayer() {
    return this.editLayer;
  }

  public String getGlyph() {
    // An empty string means no drawable is set; otherwise the setter's own string form serves as
    // the reference.
    return this.getDrawable() == null ? "" : this.bgSetter.toString();
  }

  public float getHorizontalFillFactor() {
    return horizontalFillFactor;
  }

  public float getVerticalFillFactor() {
    return verticalFillFactor;
  }

  public void setGlyph(String fileRef) {
    // An empty reference leaves the current image unchanged. A non-empty one must contain a slash,
    // because s[1] is read unconditionally.
    if (!fileRef.equals(""))
    {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];
      this.bgSetter.setRegion(skinName, regionName);
      this.setGlyph();
    }
  }

  public void setHorizontalFillFactor(float horizontalFillFactor) {
    // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; the vertical setter below does the
    // same.
    this.horizontalFillFactor = Math.min(1, Math.max(0, horizontalFillFactor));
  }

  public void setVerticalFillFactor(float verticalFillFactor) {
    this.verticalFillFactor = Math.min(1, Math.max(0, verticalFillFactor));

  }
}
