/*
 * Renders one board Hexagon as a pooled Scene2D actor and accepts touches only inside its hexagon
 * shape. Views come from a pool, are bound to a cell and positioned from its row and column by
 * onAttached, and are freed through reset; onDetached drops actions, listeners and the
 * light-bringer effect. Hexagon events drive movement. MOVED starts a delayed slide whose end
 * releases the COLUMN_MOVE_TERMINATED gate, and RESUME_PROGRAM queues a callback on that gate that
 * resumes a paused trigger program. Textures, particle templates and cover metrics are static and
 * shared by every view, and draw layers them according to the cell's state and the view's touch
 * flags.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.Triangles;
import com.valretia.dragonscales.boards.gate.ActionGate;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.boards.trigger.TriggerRunner;
import com.valretia.dragonscales.scenes.SceneBoard;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.scenes.controllers.HexagonMovedLock;
import com.valretia.osiki.extra.Callback;

/**
 * An Actor to represent a game cell on the Scene2D stage.
 */
public class HexCellView extends Actor implements Pool.Poolable, View {
    /**
     * Templates set from outside. Each view lazily clones the star and light-bringer templates
     * into its own instance, while glowParticles is one instance drawn by every chest cell.
     */
    public static IKIParticles starTemplate, lightBringerTemplate, glowParticles;

    /**
     * Derived by refreshCoverSize from the current HexMetrics and the plain and cover textures; stale
     * until that runs.
     */
    protected static float coverOffsetX, coverOffsetY;
    protected static float coverWidth, coverHeight;

    /**
     * Must be set before any draw (asserted); refreshCoverSize does nothing while it is null.
     */
    public static TextureRegion plainTexture = null;
    public static TextureRegion backgroundTexture = null;

    /**
     * Its size feeds refreshCoverSize, so it must be set whenever plainTexture is.
     */
    public static TextureRegion coverTexture;
    public static TextureRegion captureTexture;

    /**
     * Keyed by scale kind; draw falls back to the ScaleKind.ANY entry when a kind has no texture.
     */
    public static final ArrayMap<ScaleKind, TextureRegion> ownerTextures = new ArrayMap<>();
    public static final ArrayMap<ScaleKind, TextureRegion> captureTextures = new ArrayMap<>();
    public static final ArrayMap<ScaleKind, TextureRegion> terrainTextures = new ArrayMap<>();
    /**
     * Keyed by program name and looked up by regionForProgram.
     */
    public static final ArrayMap<String, TextureRegion> pieceTextures = new ArrayMap<>();

    /**
     * One switch for all cells: chest glow particles are drawn only while it is true.
     */
    private static boolean showGlow = false;

    /**
     * Returns null when no texture is registered under the program's name; draw then shows no icon
     * and no program particles.
     */
    protected static TextureRegion regionForProgram(ProgramKind program) {
        return pieceTextures.get(program.getProgram().getName());
    }

    /**
     * Shared pool of plain views; reset runs when one is freed back to it.
     */
    private static final Pool<HexCellView> pool = Pools.get(HexCellView.class);

    public static Pool<HexCellView> getPool() {
        return pool;
    }

    public static void setShowGlow(boolean show) {
        showGlow = show;
    }

    /**
     * Scales the cover texture by the same ratio the plain texture is stretched to fill the padded
     * cell. For example, a plain region 100 wide stretched to the default padded width 84.48 gives
     * 0.8448, so a cover region 50 wide becomes about 42.2. HexMetrics.setCellWidth calls this so
     * cover sizes follow the cell size.
     */
    public static void refreshCoverSize() {
        if (plainTexture != null) {
            float cellWidthScale = HexMetrics.paddedWidth / plainTexture.getRegionWidth();
            float cellHeightScale = HexMetrics.paddedHeight / plainTexture.getRegionHeight();

            coverWidth = cellWidthScale * coverTexture.getRegionWidth();
            coverHeight = cellHeightScale * coverTexture.getRegionHeight();

            // The offsets are fixed fractions of the padded size, so they scale with the cell and
            // not with the cover texture.
            coverOffsetX = 0.3053f * HexMetrics.paddedWidth;
            coverOffsetY = 0.1739f * HexMetrics.paddedHeight;
        }
    }

    /**
     * Size comes from HexMetrics at construction; pooled actors keep the old size if HexMetrics changes
     * later.
     */
    public HexCellView() {
        setWidth(HexMetrics.cellWidth);
        setHeight(HexMetrics.cellHeight);

        // effectScale is final and set only here; draw uses it to scale the star particles.
        effectScale = 0.64f;
    }

    /**
     * Some slop if the cell has to be shifted vertically or horizontally
     */
    protected float offsetX = 0f, offsetY = 0f;
    protected IKIParticles lightBringerParticles = null, starParticles = null;
    final float effectScale;

    /**
     * Set by RESUME_PROGRAM and consumed by onMoveEnd: the runner to resume and the entry index to
     * resume at.
     */
    TriggerRunner pendingMove = null;
    int pendingIndex = -1;
    /**
     * Queued on the COLUMN_MOVE_TERMINATED gate. When released, it re-enables touch on the board
     * view, resumes the runner at pendingIndex and releases scene input; the runner's scene must
     * be a SceneBoard. It does nothing while pendingMove is null and clears it after one resume,
     * so an extra release cannot resume twice.
     */
    final Callback onMoveEnd = new Callback() {
        @Override
        public final void run(Object event) {
            if (pendingMove != null) {
                ((SceneBoard) pendingMove.scene).getBoardView().setTouchable(Touchable.enabled);
                pendingMove.resumeEntry(pendingIndex);
                SceneBoard.releaseInput();
                pendingMove = null;
            }
        }
    };

    /**
     * Clears actions and listeners so a detached actor cannot fire a pending move callback or
     * touch handler. The light-bringer particles are disposed and the field is cleared.
     */
    @Override
    public final void onDetached() {
        clearActions();
        clearListeners();

        animating = false;

        if (lightBringerParticles != null) {
            lightBringerParticles.dispose();
            lightBringerParticles = null;
        }
    }

    /**
     * host must be a Hexagon, or the cast fails. The view is placed from the cell's row and
     * column, and a disabled cell starts invisible.
     */
    @Override
    public final void onAttached(ViewHost host) {
        cell = (Hexagon) host;

        updatePosition();

        animating = false;

        setVisible(cell.isEnabled());
    }

    @Override
    public final void onNotify(Enum ev, Object[] data) {
        switch ((Hexagon.HexagonEvent) ev) {
            case RELEASE: {
                // Clears the touch flags, so draw returns to full overlays.
                pressed = false;
                moveInProgress = false;
            }
            break;

            case MOVED: {
                animateMove();
            }
            break;

            case RESUME_PROGRAM: {
                // The callback is queued first and the runner stored right after; onMoveEnd reads
                // them only when the gate is released. data must hold the TriggerRunner and then
                // the integer entry index.
                ActionGate.queue(onMoveEnd, ActionGate.GateType.COLUMN_MOVE_TERMINATED);

                assert data.length == 2;

                pendingMove = (TriggerRunner) data[0];
                pendingIndex = (int) data[1];
            }
            break;

            case BLOCK_BROKEN: {
                // Hands this view to the layout routine the registry remembers; one must exist.
                assert BoardRegistry.getPreviousLayoutMode() != null;
                BoardRegistry.getPreviousLayoutMode().run(this);
            }
            break;
        }
    }

    /**
     * draw hides overlays while animating or pressed is set, unless moveInProgress is also set.
     */
    public boolean animating = false;
    boolean pressed = false;
    boolean moveInProgress = false;

    public boolean hidden = false;
    public boolean selected = false;

    protected Hexagon cell;

    /**
     * Waits one second, then slides for one second to the cell's current grid spot, using the same
     * formula as updatePosition. The lock id is bumped before the action starts and the lock is
     * released when it finishes. The finishing step also clears moveInProgress and releases the
     * gate on which RESUME_PROGRAM queued onMoveEnd.
     */
    private synchronized void animateMove() {
        assert cell != null;

        HexagonMovedLock.instance.lockId++;

        addAction(
                Actions.sequence(
                        Actions.delay(1f),
                        Actions.moveTo(
                                offsetX + cell.getCol() * (HexMetrics.cellWidth + HexMetrics.sideInset * 1.0f),
                                offsetY + cell.getRow() * HexMetrics.cellHeight / 2.f,
                                1.0f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                HexagonMovedLock.instance.release();
                                moveInProgress = false;
                                // Lets a column-shift program paused on this move resume.
                                ActionGate.release(ActionGate.GateType.COLUMN_MOVE_TERMINATED);
                            }
                        })
                )
        );
    }

    /**
     * Columns are cellWidth + sideInset apart and rows half a cell height apart. With the
     * defaults, column 2 and row 3 give x = offsetX + 124.16 and y = offsetY + 109.43. In
     * HexCellDebugView, the overridden setPosition also moves the label.
     */
    public final void updatePosition() {
        assert cell != null;

        setPosition(
                offsetX + cell.getCol() * (HexMetrics.cellWidth + HexMetrics.sideInset * 1.0f),
                offsetY + cell.getRow() * HexMetrics.halfCellHeight);
    }

    /**
     * Builds a separate particle actor from a template, so each view animates its own effect; the
     * position set here is replaced on every draw.
     */
    IKIParticles cloneParticles(IKIParticles src, String name) {
        IKIParticles particles = new IKIParticles();
        WidgetType.PARTICLES.copyProperties(src, particles);

        particles.setName(name);
        particles.setPosition(getX() + 20, getY() + 20);

        return particles;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final Hexagon getCell() {
        return cell;
    }

    public final void setOffsetX(float x) {
        offsetX = x;
    }

    public final void setOffsetY(float y) {
        offsetY = y;
    }

    /**
     * Layers from back to front: selection background, terrain or plain cell, capture or owner
     * symbol, cover, mark, star particles, program icon, chest glow, light-bringer particles.
     * Disabled cells draw nothing.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        assert cell != null;
        assert plainTexture != null;

        if (!cell.isEnabled())
            return;

        Color color = getColor();
        // Multiplies the actor alpha by parentAlpha, so fading a parent also fades the cell.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();

        // Uses the cell's own selected state, not this view's selected field.
        if (cell.isSelected())
            batch.draw(backgroundTexture, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                    HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());

        // Overlays show when the view is idle or when a move is in progress. For example, pressed
        // with no move in progress falls to the else branch and shows only the plain cell.
        if ((!animating && !pressed) || moveInProgress) {
            TextureRegion cellTexture;

            if (!cell.hasTerrain()) {
                cellTexture = plainTexture;
            } else {
                ScaleKind terrainType = cell.getScaleKind();
                assert terrainTextures.containsKey(terrainType);

                cellTexture = terrainTextures.get(terrainType);
                if (cellTexture == null) {
                    // Fallback for unmapped kinds
                    cellTexture = terrainTextures.get(ScaleKind.ANY);
                }
            }

            batch.draw(cellTexture, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                    HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());

            // Draw the symbol for the player
            if (cell.isOccupied()) {
                // A goal scale replaces the owner symbol with its capture symbol.
                if (cell.hasGoalScale()) {
                    ScaleKind player = cell.getScaleKind();
                    assert captureTextures.containsKey(player);

                    TextureRegion capture = captureTextures.get(player);
                    if (capture == null) {
                        // Fallback for unmapped kinds
                        capture = captureTextures.get(ScaleKind.ANY);
                    }

                    batch.draw(capture, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                            HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());
                }
                // show the player unless selected or while a column move is in progress
                else if (!selected &&
                        (!moveInProgress ||
                                (cell.getProgramKind().getProgram() != TriggerProgram.columnUp &&
                                        cell.getProgramKind().getProgram() != TriggerProgram.columnDown))) {
                    ScaleKind player = cell.getScaleKind();
                    assert ownerTextures.containsKey(player);

                    TextureRegion owner = ownerTextures.get(player);
                    if (owner == null) {
                        // Fallback for unmapped kinds
                        owner = ownerTextures.get(ScaleKind.ANY);
                    }

                    batch.draw(owner, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                            HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());
                }
            }

            // Draw the cover over the cell
            if (cell.isCover()) {
                // Uses the offsets and size from refreshCoverSize, so covers are misplaced until
                // that has run with textures set.
                batch.draw(coverTexture, x + coverOffsetX, y + coverOffsetY, getOriginX(), getOriginY(), coverWidth,
                        coverHeight, getScaleX(), getScaleY(), getRotation());
            }

            if (cell.marked) {
                // Draw the mark over the cell
                batch.draw(captureTexture, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                        HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());
            }

            // Draw the basic commands
            TextureRegion drawingTexture = regionForProgram(cell.getProgramKind());

            // hidden suppresses the icon and all program particles, but not the cell, symbol,
            // cover or mark.
            if (drawingTexture != null && !hidden) {
                // Equals 1 at the default cell width of 39.68, so regions draw at their pixel size
                // there and scale with setCellWidth.
                float scaleFactor = HexMetrics.cellWidth / 39.68f;

                float particlesWidth = drawingTexture.getRegionWidth() * scaleFactor;
                float particlesHeight = drawingTexture.getRegionHeight() * scaleFactor;

                float alignX = 0f;
                float alignY = 0f;

                // The light-bringer icon is nudged by 3 by 2 screen-scaled units.
                if (cell.getProgramKind().getProgram().sameAs(TriggerProgram.lightBringer)) {
                    alignX = SceneScaling.scaleX(3);
                    alignY = SceneScaling.scaleY(2);
                }

                // Centers the icon in the padded box: with the default padded width 84.48 and an
                // icon 40 wide, locationX is 22.24 before any nudge.
                float locationX = alignX + 0.5f * (HexMetrics.paddedWidth - particlesWidth);
                float locationY = alignY + 0.5f * (HexMetrics.paddedHeight - particlesHeight);

                // Star particles are drawn before the icon so they appear behind it; the glow and
                // light-bringer particles come after it and sit on top.
                if (cell.getProgramKind().getProgram().sameAs(TriggerProgram.star)) {
                    if (starParticles == null) {
                        assert starTemplate != null;
                        starParticles = cloneParticles(starTemplate, "HexViewStarParticles");
                    }

                    assert starParticles != null;
                    // At the default width this is 0.64, smaller than the icon's scale of 1.
                    starParticles.setScaleEffect(effectScale * scaleFactor);
                    starParticles.setPosition(x + locationX + 0.5f * particlesWidth, y + locationY + 0.48f * particlesHeight);
                    starParticles.draw(batch, parentAlpha);
                }

                // image setup
                batch.draw(drawingTexture, x + locationX, y + locationY, getOriginX(), getOriginY(), particlesWidth,
                        particlesHeight, getScaleX(), getScaleY(), getRotation());

                if (cell.getProgramKind().getProgram().sameAs(TriggerProgram.chest)) {
                    // glowParticles is one shared instance, repositioned and drawn once for each
                    // chest cell on every frame.
                    if (showGlow) {
                        assert glowParticles != null;

                        // particles setup
                        glowParticles.setScaleEffect(scaleFactor);
                        glowParticles.setPosition(x + locationX + 0.35f * particlesWidth, y + locationY + 0.7f * particlesHeight);
                        glowParticles.draw(batch, parentAlpha);
                    }
                }

                if (cell.getProgramKind().getProgram().sameAs(TriggerProgram.lightBringer)) {
                    if (lightBringerParticles == null) {
                        assert lightBringerTemplate != null;
                        lightBringerParticles = cloneParticles(lightBringerTemplate, "HexViewLightBringerParticles");
                    }

                    assert lightBringerParticles != null;
                    lightBringerParticles.setScaleEffect(scaleFactor);
                    lightBringerParticles.setPosition(
                            locationX + x + 0.55f * particlesWidth,
                            locationY + y + 0.6f * particlesHeight);

                    lightBringerParticles.draw(batch, parentAlpha);
                }
            }

            // Returns the batch to full alpha while keeping this actor's rgb tint.
            batch.setColor(color.r, color.g, color.b, 1.0f);
        }
        // Hide all overlays
        else {
            // Pressed or animating with no move in progress: only the plain cell, with no terrain,
            // symbol, cover, mark or icon.
            batch.draw(plainTexture, x, y, getOriginX(), getOriginY(), HexMetrics.paddedWidth,
                    HexMetrics.paddedHeight, getScaleX(), getScaleY(), getRotation());

            batch.setColor(color.r, color.g, color.b, 1.0f);
        }
    }

    /**
     * Tests the hexagon shape in local coordinates. Points in the central band from sideInset to
     * sideInset + width are accepted directly, and others are checked against a side wedge through
     * Triangles.insideTriangle. With the defaults, x = 30, y = 10 lies in the band, which runs
     * from 22.4 to 62.08.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Only when touchability is requested does a view that is not enabled reject every point.
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }

        if (x >= HexMetrics.sideInset && x < getWidth() + HexMetrics.sideInset &&
                y >= 0 && y < getHeight()) {
            return this;
        } else if (x < HexMetrics.sideInset) {
            if (Triangles.insideTriangle(x, y,
                    0.0f, getHeight() / 2.0f,
                    HexMetrics.sideInset, getHeight(),
                    HexMetrics.sideInset))
                return this;
        } else {
            if (Triangles.insideTriangle(x, y,
                    getWidth() + HexMetrics.sideInset + HexMetrics.sideInset, getHeight() / 2.0f,
                    HexMetrics.sideInset + getWidth(), getHeight(),
                    HexMetrics.sideInset + getWidth()))
                return this;
        }

        return null;
    }

    /**
     * Runs when the view returns to a pool: it detaches the view from the stage and clears its
     * listeners and view flags. cell and the offsets are left as they are.
     */
    @Override
    public void reset() {
        remove();
        clearListeners();

        pressed = false;
        moveInProgress = false;
        animating = false;

        hidden = false;
        selected = false;
    }
}
