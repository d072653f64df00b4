/*
 * A horizontal slider for an editor whose background and knob drawables can be replaced from
 * skin/region references through two DrawableSetters. The public constructor builds a 0 to 100
 * slider with step 1 from a copy of the named skin style. The setters therefore change only this
 * slider's style before reapplying it. setMin and setMax keep the range ordered by clamping the
 * new bound against the other one. cloneWidget adds an offset copy with a unique name to the given
 * parent.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKISliderHorizontal extends Slider implements EditableWidget {

  final EditLayer editLayer;
  final Skin skin;

  final DrawableSetter bgSetter;
  final DrawableSetter knobSetter;

  String skinName = "";
  String styleName = "";

  private IKISliderHorizontal(float min, float max, float stepSize, boolean vertical,
                       Skin skin, final String styleName) {

    // A fresh SliderStyle copied from the skin keeps the in-place edits made for the background
    // and knob from affecting other sliders that share that skin style.
    super(min, max, stepSize, vertical, new SliderStyle(skin.get(styleName, SliderStyle.class)));
    this.skin = skin;
    this.setName("");

    this.editLayer = EditLayer.getInstance();

    // Each callback rebuilds only its own slot of the style and reapplies it, leaving the other
    // drawable as it was.
    this.bgSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setBackground();
      }
    });

    this.knobSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setKnob();
      }
    });

  }

  public IKISliderHorizontal(String skinName, String styleName) {
    // Fixed defaults: range 0 to 100, step 1, horizontal orientation.
    this(0, 100, 1, false, SkinRegistry.getSkin(skinName), styleName);

    this.skinName = skinName;
    this.styleName = styleName;
    this.setSkinAsString(skinName);
    this.setStyleAsString(styleName);
  }

  private void setBackground() {
    SliderStyle style = this.getStyle();
    style.background = this.bgSetter.getDrawable();
    this.setStyle(style);
  }

  private void setKnob() {
    SliderStyle style = this.getStyle();
    style.knob = this.knobSetter.getDrawable();
    this.setStyle(style);
  }

  public void autosize() {

  }

  @Override
  public Actor cloneWidget(Group parent) {
    IKISliderHorizontal clone = new IKISliderHorizontal(this.skinName, this.styleName);
    WidgetType.SLIDERHORIZONTAL.copyProperties(this, clone);
    clone.setName(NameGenerator.uniqueName(WidgetType.SLIDERHORIZONTAL, parent));

    // The copy is offset by 20 units on both axes so it does not cover the original.
    clone.setPosition(this.getX()+20, this.getY()+20);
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
    this.bgSetter.unregister();
    this.knobSetter.unregister();
  }

  @Override
  public void draw(Batch batch, float alpha) {
    // The edit layer is drawn first so the slider paints over it.
    this.editLayer.draw(batch, alpha);
    super.draw(batch, alpha);
  }

  public String getBackground() {
    // Returns an empty string when no background is set, otherwise the setter's reference string;
    // getKnob follows the same rule for the knob.
    return this.getStyle().background == null ? "" : this.bgSetter.toString();
  }

  public EditLayer getEditLayer() {
    return this.editLayer;
  }

  public String getKnob() {
    return this.getStyle().knob == null ? "" : this.knobSetter.toString();
  }

  public String getSkinAsString() {
    return skinName;
  }

  public String getStyleAsString() {
    return styleName;
  }

  public void setBackground(String fileRef) {
    if (fileRef.trim().equals("")) {
      // A blank reference writes emptyDrawable directly into this slider's style copy without
      // using the setter.
      this.getStyle().background = emptyDrawable;
    }
    else {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];

      this.bgSetter.setRegion(skinName, regionName);
      this.setBackground();
    }
  }

  public void setKnob(String fileRef) {
    // Only an exact empty string is skipped. Any other reference must contain a slash, because
    // s[1] is read unconditionally.
    if (!fileRef.equals(""))
    {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];
      this.knobSetter.setRegion(skinName, regionName);
      this.setKnob();
    }
  }

  public void setMax(float max) {
    // For example, with range 10..100, setMax(5) becomes setRange(10, 10).
    max = Math.max(max, this.getMinValue()); // slider won't accept max less than min
    this.setRange(this.getMinValue(), max);
  }

  public void setMin(float min) {
    // The new minimum is capped at the current maximum. For example, range 0..100 with setMin(150)
    // becomes 100..100.
    this.setRange(Math.min(min, this.getMaxValue()), this.getMaxValue());
  }

  public void setSkinAsString(String skinName) {
    this.skinName = skinName;
  }

  public void setStyleAsString(String styleName) {
    this.styleName = styleName;
  }
}
