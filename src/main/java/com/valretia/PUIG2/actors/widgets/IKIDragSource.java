/*
 * A draggable image that can be dropped on an IKIDragTarget. touchDown records the grab point and
 * start position. touchDragged moves the actor inside dragBound, marks the drag active once it has
 * travelled more than 3 units, and has the target highlight while the target contains this actor.
 * touchUp either snaps back after a tap, fades out and fires dragDoneCallback after a drop on the
 * target, or bounces back to the start over 0.3 seconds, with touch disabled while either
 * animation runs. draw paints the current drawable and overlays the invalid drawable when the
 * corner leaves dragBound.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

public class IKIDragSource extends Image implements EditableWidget {

    /**
     * Painted over the image by draw while isInvalid is true; null skips the overlay.
     */
    Drawable invalidDrawable = null;

    /**
     * Stored as x, y, width and height, so moving the top or left edge shifts the bottom or right
     * edge too.
     */
    Rectangle dragBound = new Rectangle(0, 0, 1920, 1200);
    /**
     * Optional; while null no highlighting happens and every real drag bounces back.
     */
    IKIDragTarget dragTarget = null;

    /**
     * Touch-down position: the snap-back point after a tap and the bounce-back target after a
     * missed drop.
     */
    float startX = 0;
    float startY = 0;

    /**
     * Grab point as a fraction of width and height: touching x=30 on a 100-wide actor stores 0.3.
     */
    protected float factorX = 0;
    protected float factorY = 0;

    /**
     * Both start as Callback.NOOP so the listener calls them unchecked; dragMovedCallback gets the
     * clamped x, and dragDoneCallback gets null.
     */
    Callback dragMovedCallback = Callback.NOOP;
    Callback dragDoneCallback = Callback.NOOP;

    /**
     * Recomputed on each drag event from the distance travelled since touch-down, and cleared at
     * the end of touchUp.
     */
    private boolean active = false;

    private boolean isActive() {
        return active;
    }

    private void setActive(boolean active) {
        // Changing state also swaps the shown drawable, which happens on every drag event.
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

    /**
     * Only stores the drawable; draw decides when to show it.
     */
    private void setInvalidBackground() {
        invalidDrawable = bgInvalidSetter.getDrawable();
    }

    /**
     * Sets the size to the drawable's minimum size, which the drag clamping then uses.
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
        IKIDragSource e = new IKIDragSource();
        WidgetType.DRAGSOURCE.copyProperties(this, e);
        e.setName(NameGenerator.uniqueName(WidgetType.DRAGSOURCE, g));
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
    public IKIDragSource() {
        super();
        setName("");
        SkinRegistry.getDefaultSkin();

        editLayer = EditLayer.getInstance();

        // Each setter's callback reapplies its drawable; the invalid setter's callback only
        // refreshes invalidDrawable.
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

        setOrigin(0, 0);

        // Kept for the target's contains calls inside the listener, where this refers to the
        // listener.
        final IKIDragSource dragSource = this;

        // DragAndDrop Listener
        addListener(new DragListener() {
            // These override the raw touch methods without calling super, so DragListener's
            // tap-square and dragStart, drag and dragStop handling is bypassed. Returning true
            // claims the touch. A zero width or height makes the factors infinite or NaN.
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

                // The local pointer position minus the grab offset is the displacement for this
                // event: factor 0.3, width 100 and local x 50 give +20.
                x -= factorX * getWidth();
                y -= factorY * getHeight();

                // The limits keep the whole image inside dragBound; when the image is larger than
                // the bound, Math.min lets the max limit win.
                float minX = getLeftBound();
                float maxX = getRightBound() - getWidth();
                float minY = getTopBound();
                float maxY = getBottomBound() - getHeight();

                x = Math.min(Math.max(x + getX(), minX), maxX);
                setX(x);
                y = Math.min(Math.max(y + getY(), minY), maxY);
                setY(y);

                dragMovedCallback.run(x);
                // Counts as a drag once the actor has moved more than 3 units on either axis. A
                // smaller move keeps it inactive, so it snaps back on release.
                setActive(Math.abs(getX() - startX) > 3 || Math.abs(getY() - startY) > 3);

                // Checked on every move so the highlight follows the actor in and out of the
                // target; highlight and cancelHighlight ignore repeated calls.
                if (dragTarget != null) {
                    if (dragTarget.contains(dragSource)) {
                        dragTarget.highlight();
                    } else {
                        dragTarget.cancelHighlight();
                    }
                }
            }

            public void touchUp(InputEvent event,
                    float x, float y, int pointer, int button) {
                // Not active means the move was within the 3-unit threshold on both axes,
                // so the actor jumps straight back.
                if (!isActive()) { // no moving
                    setX(startX);
                    setY(startY);
                } else {
                    // Taken before any animation so a bounce ends at the touch-down position.
                    float xTarget = startX;
                    float yTarget = startY;
                    if (dragTarget != null && dragTarget.contains(dragSource)) {
                        // clearActions stops any animation left from an earlier drop, and
                        // disabling touch blocks a new drag until the sequence's final run step
                        // re-enables it.
                        clearActions();
                        setTouchable(Touchable.disabled);
                        addAction(Actions.sequence(
                                Actions.fadeOut(0.3f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs after the 0.3-second fade, with null as its
                                        // argument; the fade leaves the actor's alpha at zero.
                                        dragDoneCallback.run(null);
                                        setTouchable(Touchable.enabled);
                                    }
                                })));
                    }
                    else {
                        // Missed drop: a bounceOut move back to the start over 0.3 seconds, and
                        // only then is touch re-enabled.
                        clearActions();
                        setTouchable(Touchable.disabled);
                        addAction(Actions.sequence(
                                Actions.moveTo(xTarget, yTarget, 0.3f, Interpolation.bounceOut),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTouchable(Touchable.enabled);
                                    }
                                })));
                    }

                    // Runs at once, not after the animation, so the inactive drawable shows during
                    // the fade or bounce.
                    setActive(false);
                }
            }

        });
    }

    public void draw(Batch batch, float parentAlpha) {
        // The edit layer goes first, then the image, then the invalid overlay on top, sized to the
        // image's drawn size times the actor's scale.
        editLayer.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);

        if (isInvalid() && invalidDrawable != null) {
            invalidDrawable.draw(batch,
                    getX() + getImageX(),
                    getY() + getImageY(),
                    getImageWidth() * getScaleX(), getImageHeight() * getScaleY());
        }
    }

    public String getActiveBackground() {
        if (getDrawable() == null)
            return "";
        return bgActiveSetter.toString();
    }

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

    /**
     * Empty until an invalid drawable has been set.
     */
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

    public float getTopBound() {
        return dragBound.y;
    }

    public boolean isInvalid() {
        float testX = getX();
        float testY = getY();
        // Tests only the bottom-left corner with Rectangle.contains, whose edges count as inside,
        // so the rest of the image may extend past the bound.
        return !dragBound.contains(testX, testY);
    }

    public void setActiveBackground(String bg) {
        // Expects "atlas/region"; an empty string is ignored, and a string with no slash throws at
        // arr[1].
        if (!bg.equals("")) {
            String[] arr = bg.split("\\/");
            String atlasName = arr[0];
            String regionName = arr[1];
            bgActiveSetter.setRegion(atlasName, regionName);
            setActiveBackground();
        }
    }

    public void setBottomBound(float bottomBound) {
        // Height is measured from the current top, so the top bound goes first or the bottom
        // shifts when it is set later.
        dragBound.height = bottomBound - dragBound.y;
    }

    public void setDragDoneCallback(Callback callback) {
        dragDoneCallback = callback;
    }

    public void setDragMovedCallback(Callback callback) {
        dragMovedCallback = callback;
    }

    public void setDragTarget(IKIDragTarget dragTarget) {
        // Only one target is held; a later call replaces the earlier one.
        this.dragTarget = dragTarget;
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
        dragBound.x = leftBound;
    }

    public void setRightBound(float rightBound) {
        dragBound.width = rightBound - dragBound.x;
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
