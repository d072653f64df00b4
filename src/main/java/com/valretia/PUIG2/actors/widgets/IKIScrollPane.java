/*
 * Adapts a scroll pane for an editor so that each style piece (background, corner, scroll bar and
 * knob) can be swapped through its own DrawableSetter from a skin/region reference. The style is
 * copied from the named skin at construction. Each setter then edits this pane's own
 * ScrollPaneStyle and reapplies it with setStyle. All the Group add methods are redirected to hold
 * a single scrolled widget, and any previous widget is moved out to the pane's parent. autosize
 * fits the pane to its children's bounding box, and cloneWidget copies editable children into the
 * new pane.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.OverlayEditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIScrollPane extends ScrollPane implements EditableWidget {

  final OverlayEditLayer editLayer;
  final Skin skin;

  final DrawableSetter bgCornerSetter;
  final DrawableSetter bgBackgroundSetter;
  final DrawableSetter bgScrollBarSetter;
  final DrawableSetter bgScrollKnobSetter;
  String skinName = "";
  String styleName = "";

  private boolean disabledX;
  private boolean disabledY;

  public IKIScrollPane(String skinName, String styleName) {
    // Copying the skin's style gives this pane a private ScrollPaneStyle. The in-place edits made
    // by the style setters therefore do not reach other widgets using the same skin style.
    super(null, new ScrollPaneStyle(SkinRegistry.getSkin(skinName).get(styleName, ScrollPaneStyle.class)));
    this.setName("");
    SkinRegistry.getDefaultSkin();

    this.editLayer = OverlayEditLayer.getGridInstance();
    // Unlike the other widgets here, the pane uses the grid overlay edit layer and makes it
    // visible immediately.
    this.editLayer.setVisible(true);

    this.skinName = skinName;
    this.styleName = styleName;
    this.setSkinAsString(skinName);
    this.setStyleAsString(styleName);

    this.skin = SkinRegistry.getSkin(skinName);

    // Each setter's callback rebuilds only its own part of the style, so changing one drawable
    // leaves the other three untouched.
    this.bgCornerSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setCorner();
      }
    });
    this.bgBackgroundSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setBackground();
      }
    });

    this.bgScrollBarSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setScrollBar();
      }
    });

    this.bgScrollKnobSetter = new DrawableSetter(new Callback() {
      @Override
      public void run(Object param) {
        setScrollKnob();
      }
    });

    // Set defaults
    this.setOverscroll(false, false);
    this.setFlickScroll(false);
    this.setFadeScrollBars(false);
    // With fading off, the bars stay visible. With fixed-size knobs, the knob length does not
    // track how much of the widget is in view.
    this.setVariableSizeKnobs(false);
  }

  /**
   * Moves the current scrolled widget, if there is one, to the pane's parent so that replacing it
   * does not drop it from the stage. The pane must already have a parent whenever it holds a
   * widget.
   */
  private void releaseCurentWidget() {
    Actor widget = this.getWidget();
    if (widget != null) {
      widget.remove();
      this.getParent().addActor(widget);
    }
  }

  private void setBackground() {
    ScrollPaneStyle style = this.getStyle();
    style.background = this.bgBackgroundSetter.getDrawable();
    this.setStyle(style);
  }

  private void setCorner() {
    ScrollPaneStyle style = this.getStyle();
    style.corner = this.bgCornerSetter.getDrawable();
    this.setStyle(style);
  }

  private void setScrollBar() {
    ScrollPaneStyle style = this.getStyle();
    style.hScroll = this.bgScrollBarSetter.getDrawable();
    // Horizontal and vertical bars share one drawable, so a single reference styles both;
    // setScrollKnob below does the same for the knobs.
    style.vScroll = style.hScroll;
    this.setStyle(style);
  }

  private void setScrollKnob() {
    ScrollPaneStyle style = this.getStyle();
    style.hScrollKnob = this.bgScrollKnobSetter.getDrawable();
    style.vScrollKnob = style.hScrollKnob;
    this.setStyle(style);
  }

  @Override
  public void addActor(Actor actor) {
    this.releaseCurentWidget();
    this.setWidget(actor);
  }

  @Override
  public void addActorAfter(Actor actor, Actor actor1) {
    this.releaseCurentWidget();
    this.setWidget(actor1);
  }

  @Override
  public void addActorAt(int index, Actor actor) {
    this.releaseCurentWidget();
    this.setWidget(actor);
  }

  @Override
  public void addActorBefore(Actor actor, Actor actor1) {
    this.releaseCurentWidget();
    this.setWidget(actor1);
  }

  public void autosize() {

    // An empty pane falls back to a fixed 200x200 size.
    if (this.getChildren().size == 0) {
      this.setWidth(200);
      this.setHeight(200);
    } else {
      // Tracks the children's bounding box. Starting from the extreme float values lets the first
      // child set all four bounds.
      float minx = Float.MAX_VALUE;
      float miny = Float.MAX_VALUE;
      float maxx = -Float.MAX_VALUE;
      float maxy = -Float.MAX_VALUE;
      for (Actor child : this.getChildren()) {

        if (child.getX() < minx) {
          minx = child.getX();
        }
        if (child.getY() < miny) {
          miny = child.getY();
        }
        if (child.getX() + child.getWidth() > maxx) {
          maxx = child.getX() + child.getWidth();
        }
        if (child.getY() + child.getHeight() > maxy) {
          maxy = child.getY() + child.getHeight();
        }

      }
      assert (maxx >= minx);
      assert (maxy >= miny);
      this.setWidth(maxx - minx);
      this.setHeight(maxy - miny);

      // Children are shifted so the box starts at 0,0, and the pane moves by the same amount, so
      // nothing changes position on screen. For example, children at (10,5) sized 30x20 and at
      // (50,40) sized 10x10 give a 50x45 pane, children at (0,0) and (40,35), and the pane moved
      // by (10,5).
      for (Actor child : this.getChildren()) {

        child.setX(child.getX() - minx);
        child.setY(child.getY() - miny);
      }
      this.setX(this.getX() + minx);
      this.setY(this.getY() + miny);
    }
  }

  @Override
  public Actor cloneWidget(Group parent) {
    IKIScrollPane clone = new IKIScrollPane(this.skinName, this.styleName);
    // The widget classes shown add their copy through parent.addActor, which for this class
    // replaces the widget. With several editable children, only the last copy remains the scrolled
    // widget.
    for (Actor child : this.getChildren()) {
      if (child instanceof EditableWidget) {
        ((EditableWidget)child).cloneWidget(clone);
      }
    }
    WidgetType.SCROLLPANE.copyProperties(this, clone);
    clone.setName(NameGenerator.uniqueName(WidgetType.SCROLLPANE, parent));

    clone.setPosition(this.getX()+20, this.getY()+20);
    parent.addActor(clone);

    return clone;
  }

  @Override
  public void disableEditMode() {
    this.editLayer.setVisible(false);
    this.removeListener(OverlayEditLayer.getBlockingListener());
  }

  @Override
  public void dispose() {
    this.bgCornerSetter.unregister();
    this.bgBackgroundSetter.unregister();
    this.bgScrollBarSetter.unregister();
    this.bgScrollKnobSetter.unregister();
  }

  @Override
  public void draw(Batch batch, float alpha) {
    this.editLayer.draw(batch, alpha);
    // The edit layer is painted first so the pane and its contents appear over it.
    super.draw(batch, alpha);
  }

  public String getBackground() {
    // Returns an empty string when the style slot is null, otherwise the setter's reference
    // string. The scroll bar and knob getters read only the horizontal slot, since both axes share
    // one drawable.
    return this.getStyle().background == null ? "" : this.bgBackgroundSetter.toString();
  }

  public String getCorner() {
    return this.getStyle().corner == null ? "" : this.bgCornerSetter.toString();
  }

  public EditLayer getEditLayer() {
    return this.editLayer;
  }

  public String getScrollBar() {
    return this.getStyle().hScroll == null ? "" : this.bgScrollBarSetter.toString();
  }

  public String getScrollKnob() {
    return this.getStyle().hScrollKnob == null ? "" : this.bgScrollKnobSetter.toString();
  }

  public String getSkinAsString() {
    return skinName;
  }

  public String getStyleAsString() {
    return styleName;
  }

  public boolean hasHorizontalScroll() {
    return !this.disabledX;
  }

  public boolean hasVerticalScroll() {
    return !this.disabledY;
  }

  public void setBackground(String fileRef) {
    // A blank reference writes emptyDrawable directly into this pane's style copy without going
    // through the setter.
    if (fileRef.trim().equals("")) {
      this.getStyle().background = emptyDrawable;
    }
    else {
      // A non-blank reference must contain a slash. The first two parts go to the setter, whose
      // drawable is then applied.
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];

      this.bgBackgroundSetter.setRegion(skinName, regionName);
      this.setBackground();
    }
  }

  public void setCorner(String fileRef) {
    // Unlike setBackground and setScrollBar, only an exact empty string is skipped here, and the
    // corner is then left as it was.
    if (!fileRef.equals(""))
    {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];
      this.bgCornerSetter.setRegion(skinName, regionName);
      this.setCorner();
    }
  }

  public void setHorizontalScroll(boolean enabled) {
    // The flag stores the inverse of the argument. Both axes are passed together because
    // setScrollingDisabled takes both, and invalidate makes the pane lay itself out again.
    this.disabledX = !enabled;
    this.setScrollingDisabled(this.disabledX, this.disabledY);
    this.invalidate();
  }

  public void setScrollBar(String fileRef) {
    if (fileRef.trim().equals("")) {
      this.getStyle().hScroll = emptyDrawable;
      this.getStyle().vScroll = emptyDrawable;
    }
    else {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];
      this.bgScrollBarSetter.setRegion(skinName, regionName);
      this.setScrollBar();
    }
  }

  public void setScrollKnob(String fileRef) {
    if (!fileRef.equals(""))
    {
      String[] s = fileRef.split("\\/");
      String skinName = s[0];
      String regionName = s[1];
      this.bgScrollKnobSetter.setRegion(skinName, regionName);
      this.setScrollKnob();
    }
  }

  public void setSkinAsString(String skinName) {
    this.skinName = skinName;
  }

  public void setStyleAsString(String styleName) {
    this.styleName = styleName;
  }

  public void setVerticalScroll(boolean enabled) {
    this.disabledY = !enabled;
    this.setScrollingDisabled(this.disabledX, this.disabledY);
    this.invalidate();
  }
}
