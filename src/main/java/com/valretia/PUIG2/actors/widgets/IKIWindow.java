/*
 * A scene2d Window for the editor whose background and title font are bound to named assets
 * through a DrawableSetter and a FontSetter. Their change callbacks rebuild the window style
 * whenever the watched atlas or font changes. Properties are exposed as strings (skin, style,
 * title, background as atlas/region, font name, hex colour) in the same form the matching setters
 * accept, and cloneWidget copies them into a new window. dispose must run when the window is
 * dropped so that both setters stop listening.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.OverlayEditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIWindow extends Window implements EditableWidget {

    final Skin skin;
    final OverlayEditLayer editLayer;

    final DrawableSetter bgSetter;
    final FontSetter fontSetter;

    private IKIWindow(String title, Skin skin, String style) {

        // The skin's style is copied, so edits to the background, title font and colour change
        // only this window and not the style shared through the skin.
        super(title, new WindowStyle(skin.get(style, WindowStyle.class)));

        this.skin = skin;

        setName(title);

        editLayer = OverlayEditLayer.getSharedInstance();

        // Runs when the atlas registry reports a change, so a reloaded atlas is pushed into the
        // style again.
        bgSetter = new DrawableSetter(new Callback() {
            @Override
            public void run(Object arg) {
                setBackgroundDrawable();
            }
        });
        fontSetter = new FontSetter(new Callback() {
            @Override
            public void run(Object arg) {
                setFontBitmap();
            }
        });
    }

    /**
     * Kept so cloneWidget can rebuild a window from the same skin and style; the public
     * constructor fills them in.
     */
    String skinName = "";
    String styleName = "";

    boolean mustStayWithinStage = true;

    float titlePadTop = 0;

    public IKIWindow(String skinName, String style) {

        this("", SkinRegistry.getSkin(skinName), style);

        this.skinName = skinName;
        this.styleName = style;
        setSkinAsString(skinName);
        setStyleAsString(style);
    }


    // region background drawable

    private void setBackgroundDrawable() {
        // Stores the setter's reused drawable, or null when the atlas or region is not found,
        // which removes the background; setStyle makes the window read the style again.
        WindowStyle style = getStyle();
        style.background = bgSetter.getDrawable();
        setStyle(style);
    }

    // endregion

    // region font

    private void setFontBitmap() {
        WindowStyle style = getStyle();
        BitmapFont f = fontSetter.getFont();
        // A null font falls back to the default skin's default-font. That happens when no name is
        // set or the name is not registered.
        style.titleFont = (f == null) ? SkinRegistry.getDefaultSkin().getFont("default-font") : f;
        setStyle(style);
    }

    // endregion

    public void autosize() {
        // autosize to the children's bounds
        // add any children before calling this method!
        if (getChildren().size == 1) {
            // A Window holds its title table as a child, so a single child means there is no
            // content. The size then comes from the background's minimum size, or 200 by 200
            // without a background.
            if (getStyle().background == null) {
                setWidth(200);
                setHeight(200);
            } else {
                setWidth(getStyle().background.getMinWidth());
                setHeight(getStyle().background.getMinHeight());
            }
        } else {
            // right collects the smallest child x and bottom the smallest y, while left and top
            // collect the largest right and top edges, skipping the title table. Example: children
            // at (10,5) sized 50x20 and (30,15) sized 70x25 give right 10, bottom 5, left 100 and
            // top 40, so the window becomes 90 wide and 35 plus the title height tall.
            float left = Float.MIN_VALUE;
            float bottom = Float.MAX_VALUE;
            float right = Float.MAX_VALUE;
            float top = Float.MIN_VALUE;
            for (Actor a : getChildren()) {
                if (a != getTitleTable()) {
                        if (a.getX() < right)
                            right = a.getX();
                        if (a.getY() < bottom)
                            bottom = a.getY();
                        if (a.getX() + a.getWidth() > left)
                            left = a.getX() + a.getWidth();
                        if (a.getY() + a.getHeight() > top)
                            top = a.getY() + a.getHeight();
                }
            }
            assert (left >= right);
            assert (top >= bottom);
            setWidth(left - right);
            setHeight((top - bottom) + getTitleTable().getHeight());
            // All children, the title table included, shift so the bounds start at zero. The
            // window moves by the same offset, so the children keep their stage position: in the
            // example the children move by (-10,-5) and the window by (+10,+5).
            for (Actor a : getChildren()) {
                a.setX(a.getX() - right);
                a.setY(a.getY() - bottom);
            }
            setX(getX() + (right));
            setY(getY() + (bottom));
        }
    }

    @Override
    public Actor cloneWidget(Group parent) {
        // WidgetType.WINDOW copies the remaining properties. The copy then gets a name unique
        // within parent and a 20-pixel offset in x and y before it is added.
        IKIWindow new_one = new IKIWindow(skinName, styleName);
        WidgetType.WINDOW.copyProperties(this, new_one);
        new_one.setName(NameGenerator.uniqueName(WidgetType.WINDOW, parent));
        new_one.setPosition(getX() + 20, getY() + 20);
        parent.addActor( new_one );
        return new_one;
    }

    // region implement interface

    @Override
    public void disableEditMode() {

        editLayer.setVisible(false);
        removeListener(OverlayEditLayer.getBlockingListener());
    }

    @Override
    public void dispose() {

        bgSetter.unregister();
        fontSetter.unregister();
    }

    @Override public void draw(Batch batch, float parentAlpha) {

        // Draws the edit layer, then the background actor, then the window, so both sit beneath
        // the window's contents.
        editLayer.draw(batch, parentAlpha);

        if (backgroundActor != null) {
            backgroundActor.draw(batch, parentAlpha);
        }

        super.draw(batch, parentAlpha);
    }

    public String getBackgroundDrawable() {
        return (getStyle().background == null) ? "" : bgSetter.toString();
    }

    public EditLayer getEditLayer() {
        return editLayer;
    }

    public String getFont() {
        return getStyle().titleFont.getData().fontFile.nameWithoutExtension();
    }

    public String getFontColor() {
        Color h = getStyle().titleFontColor;
        return (h == null) ? "" : h.toString();
    }

    public String getSkinAsString() { return skinName; }

    public String getStyleAsString() { return styleName; }

    public String getTitleAsString() { return getTitleLabel().getText().toString(); }

    public float getTitlePadTop() { return titlePadTop; }

    public boolean isWithinStage() {
        return mustStayWithinStage;
    }

    Actor backgroundActor = null;

    public void setBackgroundActor(Actor actor) {
        backgroundActor = actor;
    }

    public void setBackgroundDrawable(String descriptor) {
        // descriptor is atlas/region
        if (!descriptor.equals("")) {
            // The descriptor must contain a slash: "ui/panel" gives atlas ui and region panel. An
            // empty descriptor keeps the current background.
            String[] path = descriptor.split("\\/");
            bgSetter.setRegion(path[0], path[1]);
            setBackgroundDrawable();
        }
    }

    public void setFont(String fontName) {
        if (!fontName.equals("")) {
            fontSetter.setFontName(fontName);
            setFontBitmap();
        }
    }

    public void setFontColor(String descriptor) {
        if (!descriptor.equals("")) {
            WindowStyle style = getStyle();
            // Parsed as a long because hex such as ff0000ff exceeds the int range. The cast keeps
            // the bits (-16776961), which Color reads as RGBA8888 opaque red.
            style.titleFontColor = new Color((int) Long.parseLong(descriptor, 16));
            setStyle(style);
        }
    }

    public void setSkinAsString(String skinName) {
        this.skinName = skinName;
    }

    public void setStyleAsString(String styleName) {
        this.styleName = styleName;
    }

    public void setTitleAsString(String title) {
        getTitleLabel().setText(title);
        getTitleLabel().setAlignment(Align.center);
    }

    public void setTitlePadTop(float titleHeight) {
        titlePadTop = titleHeight;
        getTitleTable().padTop(titlePadTop);
        getTitleTable().pack();
    }

    public void showBouncing() {
        showBouncing(1);
    }

    public void showBouncing(float time) {
        setVisible(true);
        // Clearing first restarts a running bounce. The centred origin makes the window jump to 30
        // percent scale and bounce back to full size over time seconds.
        clearActions();
        setOrigin(getWidth() * .5f, getHeight() * .5f);
        addAction(Actions.sequence(
                Actions.scaleTo(0.3f, 0.3f),
                Actions.scaleTo(1, 1, time, Interpolation.bounceOut)
        ));
    }

    public void stayWithinStage(boolean yes) {
        mustStayWithinStage = yes;
        setKeepWithinStage(yes);
    }

    // endregion
}
