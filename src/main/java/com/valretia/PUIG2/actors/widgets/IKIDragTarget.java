/*
 * A drop zone for IKIDragSource. It has no input listener of its own: a source calls contains on
 * each move, then highlight or cancelHighlight. A hit means the two actors' centres are closer
 * than targetRadius on both axes. highlighted guards the drawable swap, so repeated calls from
 * every drag event change nothing, and the edit layer is drawn beneath the image.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIDragTarget extends Image implements EditableWidget {

    /**
     * Half-width of the square hit zone around the centre, in the same units as actor positions.
     */
    protected float targetRadius = 10;
    /**
     * Tracks which drawable is shown, so highlight and cancelHighlight swap it only on a change.
     */
    protected boolean highlighted = false;

    private void setActiveBackground() {
        setDrawable(bgActiveSetter.getDrawable());
    }

    private void setInactiveBackground() {
        setDrawable(bgInactiveSetter.getDrawable());
    }

    // scene2d Edit mode
    public void autosize() {
        Drawable d = getDrawable();
        if (d != null) {
            setWidth(d.getMinWidth());
            setHeight(d.getMinHeight());
        }
    }

    public void cancelHighlight() {
        if (highlighted) {
            highlighted = false;
            setInactiveBackground();
        }
    }

    @Override
    public Actor cloneWidget(Group g) {
        IKIDragTarget e = new IKIDragTarget();
        WidgetType.DRAGTARGET.copyProperties(this, e);
        e.setName(NameGenerator.uniqueName(WidgetType.DRAGTARGET, g));
        e.setPosition(getX() + 20, getY() + 20);
        g.addActor(e);
        return e;
    }

    /**
     * Compares the centres per axis, so the zone is a square, not a circle: with radius 10 and
     * target centre (100, 100), a source centre at (108, 95) hits and one at (111, 100) misses. A
     * distance equal to the radius misses.
     */
    public boolean contains(IKIDragSource ds) {
        float dsCenterX = ds.getX() + ds.getWidth() / 2;
        float dsCenterY = ds.getY() + ds.getHeight() / 2;
        float dtCenterX = getX() + getWidth() / 2;
        float dtCenterY = getY() + getHeight() / 2;
        return (Math.abs(dtCenterX - dsCenterX) < targetRadius && Math.abs(dtCenterY - dsCenterY) < targetRadius);
    }

    public void disableEditMode() {
        editLayer.setVisible(false);
        removeListener(EditLayer.getBlockingListener());
    }

    public void dispose() {
        // This widget has no invalid background, so there are only two setters to unregister.
        bgActiveSetter.unregister();
        bgInactiveSetter.unregister();
    }

    // scene2d Normal mode
    public IKIDragTarget() {
        super();
        setName("");
        SkinRegistry.getDefaultSkin();

        editLayer = EditLayer.getInstance();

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

        // No listener is added, so the target changes only through calls from a source.
        setOrigin(0, 0);
    }

    public void draw(Batch batch, float parentAlpha) {
        editLayer.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    public String getActiveBackground() {
        if (getDrawable() == null)
            return "";
        return bgActiveSetter.toString();
    }

    public EditLayer getEditLayer() {
        return editLayer;
    }

    public String getInactiveBackground() {
        if (getDrawable() == null)
            return "";
        return bgInactiveSetter.toString();
    }

    public float getTargetRadius() {
        return targetRadius;
    }

    public void highlight() {
        if (!highlighted) {
            highlighted = true;
            setActiveBackground();
        }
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

    public void setInactiveBackground(String bg) {
        if (!bg.equals("")) {
            String[] arr = bg.split("\\/");
            String atlasName = arr[0];
            String regionName = arr[1];
            bgInactiveSetter.setRegion(atlasName, regionName);
            setInactiveBackground();
        }
    }

    public void setTargetRadius(float targetRadius) {
        // A radius of zero or less makes contains always false, since the strict less-than can
        // never hold.
        this.targetRadius = targetRadius;
    }

    // scene2d EditLayer
    final EditLayer editLayer;

    final DrawableSetter bgActiveSetter;
    final DrawableSetter bgInactiveSetter;

}
