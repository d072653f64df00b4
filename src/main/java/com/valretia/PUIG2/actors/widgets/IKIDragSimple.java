/*
 * A draggable image confined to the rectangle dragBound. Its touch listener turns pointer motion
 * into clamped position changes, swaps between the active and inactive drawables while a drag
 * runs, and reports the new x through two callbacks. Each draw recomputes a scale from the current
 * y and resizes the actor to its drawable's minimum size times that scale, so the size used for
 * clamping follows the position. Three DrawableSetters hold the backgrounds as atlas and region
 * pairs, and their callbacks reapply the matching drawable. The edit layer is drawn under the
 * image.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIDragSimple extends Image implements EditableWidget {

    /**
     * Set from bgInvalidSetter; getInvalidBackground returns an empty string while this is still
     * null.
     */
    Drawable invalidDrawable = null;

    /**
     * Stored as x, y, width and height, and every edge getter and setter derives from these four,
     * so moving the top or left edge also moves the bottom or right edge by the same amount. The
     * default covers 1920 by 1200.
     */
    Rectangle dragBound = new Rectangle(0, 0, 1920, 1200);

    /**
     * Position at touch-down, restored on release when no drag happened.
     */
    float startX = 0;
    float startY = 0;

    /**
     * Grab point as a fraction of the actor's size: touching x=30 on a 100-wide actor stores 0.3.
     * Keeping it as a fraction holds the grab point in place when draw resizes the actor mid-drag.
     */
    protected float factorX = 0;
    protected float factorY = 0;

    /**
     * Both callbacks start as Callback.NOOP so the listener can call them without null checks;
     * passing null to the setters makes the next drag event throw.
     */
    Callback dragMovedCallback = Callback.NOOP;

    Callback dragDoneCallback = Callback.NOOP;

    /**
     * True from the first touchDragged until touchUp, which uses it to tell a drag from a plain
     * tap.
     */
    private boolean active = false;

    /**
     * Recomputed by computeScale on every draw; 1 means the drawable's minimum size.
     */
    protected float scale = 1f;
    protected boolean autoscale = true;
    /**
     * The shrink is spread over scaleFactor times the bound height, so larger values shrink less
     * per unit of y.
     */
    protected float scaleFactor = 1.5f;

    // Scale shrinks as the actor moves away from the top of the drag bound
    private void computeScale() {
        // With bound y=0, height 1200 and factor 1.5 the divisor is 1800: y=0 gives scale 1, and
        // y=600 gives (1800-600)/1800, about 0.67. The height check avoids dividing by a zero or
        // near-zero bound height.
        if (autoscale && dragBound.height > 0.1f) {
            scale = (dragBound.y + dragBound.height * scaleFactor - getY()) / (dragBound.height * scaleFactor);
        }
    }

    private boolean isActive() {
        return active;
    }

    private void setActive(boolean active) {
        // Changing state also swaps the shown drawable, so the image reflects whether a drag is
        // running.
        this.active = active;
        if (active)
            setActiveBackground();
        else
            setInactiveBackground();
    }

    // scene2d Edit mode
    private void setActiveBackground() {
        setDrawable(bgActiveSetter.getDrawable());
    }

    private void setInactiveBackground() {
        setDrawable(bgInactiveSetter.getDrawable());
    }

    private void setInvalidBackground() {
        invalidDrawable = bgInvalidSetter.getDrawable();
    }

    /**
     * Sets the unscaled drawable size; the next draw overwrites it with the scaled size.
     */
    public void autosize() {
        Drawable d = getDrawable();
        if (d != null) {
            setWidth(d.getMinWidth());
            setHeight(d.getMinHeight());
        }
    }

    @Override
    public Actor cloneWidget(Group g) {
        IKIDragSimple e = new IKIDragSimple();
        WidgetType.DRAGSIMPLE.copyProperties(this, e);
        e.setName(NameGenerator.uniqueName(WidgetType.DRAGSIMPLE, g));
        e.setPosition(getX() + 20, getY() + 20);
        g.addActor(e);
        return e;
    }

    public void disableEditMode() {
        editLayer.setVisible(false);
        removeListener(EditLayer.getBlockingListener());
    }

    public void dispose() {
        bgActiveSetter.unregister();
        bgInactiveSetter.unregister();
        bgInvalidSetter.unregister();
    }

    // scene2d Normal mode
    public IKIDragSimple() {
        super();
        setName("");
        SkinRegistry.getDefaultSkin();

        editLayer = EditLayer.getInstance();

        // Each setter's callback reapplies its drawable; the invalid setter's callback only stores
        // its drawable in invalidDrawable.
        bgActiveSetter = new DrawableSetter(new Callback() {
            @Override
            public void run(Object drawable) {
                setActiveBackground();
            }
        });
        bgInactiveSetter = new DrawableSetter(new Callback() {
            @Override
            public void run(Object drawable) {
                setInactiveBackground();
            }
        });
        bgInvalidSetter = new DrawableSetter(new Callback() {
            @Override
            public void run(Object drawable) {
                setInvalidBackground();
            }
        });

        // Drops any listeners already on the actor so the drag listener added below is the only
        // one.
        getListeners().clear();

        setOrigin(0, 0);

        // DragAndDrop Listener
        addListener(new DragListener() {
            // These override the raw touch methods without calling super, so DragListener's own
            // tap-square and dragStart, drag and dragStop handling is bypassed. Returning true
            // claims the touch so touchDragged and touchUp reach this listener. A zero width or
            // height makes the factors infinite or NaN, and the drag math with them.
            public boolean touchDown(InputEvent event,
                    float x, float y, int pointer, int button) {

                factorX = x / getWidth();
                factorY = y / getHeight();

                startX = getX();
                startY = getY();

                return true;
            }

            public void touchDragged(InputEvent event,
                    float x, float y, int pointer) {

                // x and y are local to the actor, so subtracting the grab offset leaves the
                // displacement for this event: factor 0.3, width 100 and local x 50 give a move of
                // +20.
                x -= factorX * getWidth();
                y -= factorY * getHeight();

                // The right and bottom limits subtract the size so the whole image stays inside
                // dragBound. If the image is larger than the bound, max falls below min and
                // Math.min lets max win.
                float minX = getLeftBound();
                float maxX = getRightBound() - getWidth();
                float minY = getTopBound();
                float maxY = getBottomBound() - getHeight();

                x = Math.min(Math.max(x + getX(), minX), maxX);
                y = Math.min(Math.max(y + getY(), minY), maxY);

                setX(x);
                setY(y);

                // Receives the clamped x, after the position is already set.
                dragMovedCallback.run(x);

                // Any drag event marks the drag active, with no minimum distance.
                setActive(true);
            }

            public void touchUp(InputEvent event,
                    float x, float y, int pointer, int button) {
                // A tap without dragging snaps back to the touch-down position; a real drag keeps
                // the new position, restores the inactive drawable and reports the final x.
                if (!isActive()) {
                    setX(startX);
                    setY(startY);
                } else {
                    setActive(false);
                    dragDoneCallback.run(getX());
                }
            }

        });

    }

    /**
     * Does not call super.draw; it paints the drawable itself at the scaled size.
     */
    public void draw(Batch batch, float parentAlpha) {
        editLayer.draw(batch, parentAlpha);

        // Runs layout first so getImageX and getImageY are current.
        validate();

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();

        computeScale();
        // The same scale applies to both axes.
        final float SW = scale;
        final float SH = scale;

        Drawable drawable = getDrawable();
        if (drawable != null) {
            float cw = drawable.getMinWidth() * SW;
            float ch = drawable.getMinHeight() * SH;
            // Writing the size here means touch handling between frames uses the size from the
            // last draw.
            setWidth(cw);
            setHeight(ch);
        }

        if (drawable != null) {
            drawable.draw(batch, x + getImageX(), y + getImageY(), getWidth(),
                    getHeight());
        }
    }

    /**
     * Empty while no drawable is shown; otherwise the setter's string form.
     */
    public String getActiveBackground() {
        if (getDrawable() == null)
            return "";
        return bgActiveSetter.toString();
    }

    public boolean getAutoScale() {
        return this.autoscale;
    }

    /**
     * Bottom is y plus height, so it moves with setTopBound unless setBottomBound is called
     * afterwards.
     */
    public float getBottomBound() {
        return dragBound.y + dragBound.height;
    }

    public EditLayer getEditLayer() {
        return editLayer;
    }

    public String getInactiveBackground() {
        if (getDrawable() == null)
            return "";
        return bgInactiveSetter.toString();
    }

    public String getInvalidBackground() {
        if (invalidDrawable == null)
            return "";
        return bgInvalidSetter.toString();
    }

    public float getLeftBound() {
        return dragBound.x;
    }

    public float getRightBound() {
        return dragBound.x + dragBound.width;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public float getTopBound() {
        return dragBound.y;
    }

    /**
     * True when any edge of the actor's rectangle lies outside dragBound; lying exactly on an edge
     * still counts as inside.
     */
    public boolean isInvalid() {
        float testX = getX();
        float testY = getY();
        return testX < dragBound.x || testX + getWidth() > dragBound.x + dragBound.width ||
                testY < dragBound.y || testY + getHeight() > dragBound.y + dragBound.height;
    }

    /**
     * Expects "atlas/region": "ui/knob" sets atlas ui and region knob. An empty string is ignored,
     * a string with no slash throws ArrayIndexOutOfBoundsException at arr[1], and parts after a
     * second slash are dropped.
     */
    public void setActiveBackground(String bg) {
        if (!bg.equals("")) {
            String[] arr = bg.split("\\/");
            String atlasName = arr[0];
            String regionName = arr[1];
            bgActiveSetter.setRegion(atlasName, regionName);
            setActiveBackground();
        }
    }

    public void setAutoScale(boolean autoscale) {
        this.autoscale = autoscale;
    }

    public void setBottomBound(float bottomBound) {
        // Height is measured from the current top, so the top goes first: with top 0,
        // setBottomBound(1000) followed by setTopBound(100) leaves the bottom at 1100.
        dragBound.height = bottomBound - dragBound.y;
    }

    public void setDragDoneCallback(Callback callback) {
        dragDoneCallback = callback;
    }

    public void setDragMovedCallback(Callback callback) {
        dragMovedCallback = callback;
    }

    public void setInactiveBackground(String bg) {
        if (!bg.equals("")) {
            String[] arr = bg.split("\\/");
            String atlasName = arr[0];
            String regionName = arr[1];
            bgInactiveSetter.setRegion(atlasName, regionName);
            setInactiveBackground();
        }
    }

    public void setInvalidBackground(String bg) {
        if (!bg.equals("")) {
            String[] arr = bg.split("\\/");
            String atlasName = arr[0];
            String regionName = arr[1];
            bgInvalidSetter.setRegion(atlasName, regionName);
            setInvalidBackground();
        }
    }

    public void setLeftBound(float leftBound) {
        // Width is kept, so the right edge shifts along with the left.
        dragBound.x = leftBound;
    }

    public void setRightBound(float rightBound) {
        dragBound.width = rightBound - dragBound.x;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setTopBound(float topBound) {
        dragBound.y = topBound;
    }

    // scene2d EditLayer
    final EditLayer editLayer;

    final DrawableSetter bgActiveSetter;
    final DrawableSetter bgInactiveSetter;
    final DrawableSetter bgInvalidSetter;

}
