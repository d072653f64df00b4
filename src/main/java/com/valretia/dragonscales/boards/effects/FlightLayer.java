/*
 * Animates captured board cells. scheduleFlights snapshots the cells and their views, then on a
 * later frame blinks a pooled copy of each cell, spawns particle and image effects around it and
 * sends it and its occupied neighbors toward their goals through flyToTarget and startFlight. Each
 * flying copy is a pooled HexCellView bound to a pooled Hexagon and is registered in activeFlights
 * with a trail from TrailEffectPool. draw moves every flying view along its trail each frame; once
 * a trail is no longer in use, draw releases the view and fires the removal and all-cleared
 * callbacks.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.dragonscales3.scenes.controllers.FindChainEvaluatorLock;
import com.valretia.osiki.extra.Callback;

import java.util.Iterator;

/**
 * Layer that shows captured cells flying from the board to their goals.
 */
public class FlightLayer extends IKIGroup {
    public final BasicBoard board;
    final int boardWidth;
    final int boardHeight;
    public final BoardTarget boardModel;
    /**
     * Supplies the effect assets passed to each pool, swarm and trail pool in the constructor.
     */
    final HexBoardViews effectPools;
    /**
     * Sparkles for cover cells, freed back here by ParticleFadeTask after four seconds.
     */
    final ParticlesPool sparkPool;
    final ImagePool imagePool;
    /**
     * Colored particles for cells with a goal scale; ColorParticleReleaseTask returns particles to
     * this pool.
     */
    final ParticlesPool colorParticlePool;
    /**
     * Particles shown on the neighbors of captured cells; FlyParticleReleaseTask returns particles
     * to this pool.
     */
    final ParticlesPool flyParticlePool;
    /**
     * Burst shown under every captured cell, tinted by its scale color; BurstParticleReleaseTask
     * returns particles to this pool.
     */
    final ParticlesPool burstParticlePool;

    /**
     * Called with each flying view in draw, just before that view is released.
     */
    public Callback onViewRemoved = Callback.NOOP;
    /**
     * Called with null once the last active flight has been released.
     */
    public Callback onAllCleared = Callback.NOOP;

    /**
     * Scratch array that flyToTarget overwrites on every call: start x/y, end x/y, then two
     * randomized coordinate pairs. startFlight copies the end point from indices 2 and 3 into
     * locals, so a later call does not move a running flight.
     */
    public float[] flightCoords = new float[8];

    // Horizontal position of each goal, filled in by the board view
    public final ArrayMap<Goal, Float> targetX;

    // Image bursts shown when a flight reaches its goal
    public final ArrayMap<Goal, FadingImageSwarm> targetSwarms;

    /**
     * Hands out a TrailEffect for each flight; draw reads its activeTrails and dispose reads its
     * spareTrails.
     */
    final TrailEffectPool flightSystem;

    /**
     * Maps each flying view to its trail. An entry stays until draw sees the trail is no longer in
     * use, and an empty map means no flight is running.
     */
    ArrayMap<HexCellView, TrailEffect> activeFlights = new ArrayMap<HexCellView, TrailEffect>();

    /**
     * Receives the event names flyingHex and boardCapturedScales.
     */
    public Callback eventListener = Callback.NOOP;

    /**
     * Pool of display views. free asserts that the view is already detached from its cell, which
     * releaseView ensures by clearing the cell first.
     */
    private Pool<HexCellView> viewPool = new Pool<HexCellView>() {
        protected HexCellView newObject() {
            return new HexCellView();
        }

        @Override
        public void free(HexCellView object) {
            assert(object.getCell() == null);
            super.free(object);
        }
    };

    /**
     * Pool of cell copies. free asserts that no views are attached and resets the hexagon before
     * storing it.
     */
    private Pool<Hexagon> hexPool = new Pool<Hexagon>() {
        @Override
        protected Hexagon newObject() {
            return new Hexagon();
        }

        @Override
        public void free(Hexagon object) {
            assert(object.getViews().size == 0);
            object.reset();
            super.free(object);

        }
    };

    /**
     * Needs a board whose target's first view is a GoalsPanel, because goal positions are read
     * from it here once and reused by every flight.
     */
    public FlightLayer(BasicBoard board, HexBoardViews pools) {
        assert(board != null);
        this.board = board;
        boardWidth = board.getRows();
        boardHeight = board.getCols();

        boardModel = board.getTarget();
        effectPools = pools;

        // Each pool draws on the asset passed to it here: sparkPool and flyParticlePool share
        // burstParticles, and burstParticlePool uses smokeParticles.
        sparkPool = new ParticlesPool(effectPools.burstParticles, this);
        imagePool = new ImagePool(effectPools.iconImage, this);
        colorParticlePool = new ParticlesPool(effectPools.sparkParticles, this);
        flyParticlePool = new ParticlesPool(effectPools.burstParticles, this);
        burstParticlePool = new ParticlesPool(effectPools.smokeParticles, this);

        // Goal positions, read from the board view.
        targetX = new ArrayMap<Goal, Float>();
        ((GoalsPanel) boardModel.getViews().first()).fillGoalPositions(targetX);

        // One swarm per goal found in targetX, added as a child so that flights can fire it on
        // arrival.
        targetSwarms = new ArrayMap<Goal, FadingImageSwarm>();
        for (ObjectMap.Entry<Goal, Float> entry : targetX.entries()) {
            FadingImageSwarm swarm = new FadingImageSwarm(effectPools.backgroundImage);
            targetSwarms.put(entry.key, swarm);
            addActor(swarm);
        }

        flightSystem = new TrailEffectPool(this, pools.glowParticles);
    }

    /**
     * Builds a flying copy. It takes a pooled view, resets its scale and origin, adds it to this
     * layer and binds it to a pooled Hexagon filled by copyFrom. The caller owns the result and
     * must eventually hand it to releaseView.
     */
    private HexCellView obtainFlightView(Hexagon cellModel) {
        HexCellView hexView = viewPool.obtain();
        hexView.setScale(1);
        hexView.setOrigin(Align.bottomLeft);
        addActor(hexView);
        Hexagon ownCell = hexPool.obtain();
        ownCell.copyFrom(cellModel);
        ownCell.attachView(hexView);
        return hexView;
    }

    /**
     * Has no work to do.
     */
    public static void warmUp() {
        // Nothing to prepare.
    }

    /**
     * Fills neighbors with the occupied board cells around cellModel, at most six and without
     * duplicates. BasicBoard.fillNeighbors supplies six coordinate pairs, and any position where
     * getHexagon returns null is skipped.
     */
    private void collectNeighbors(Hexagon cellModel, Array<Hexagon> neighbors) {
        int[] neighborCoords = new int[6];
        int[] cols = new int[6];
        // The caller reuses one list for every cell, so it is cleared first.
        neighbors.clear();
        BasicBoard.fillNeighbors(cellModel, neighborCoords, cols);
        for (int i = 0; i < 6; ++i) {
            int x = neighborCoords[i];
            int y = cols[i];
            Hexagon neighborCell = board.getHexagon(x, y);
            if (neighborCell != null
                    && neighborCell.isOccupied()
                    && !neighbors.contains(neighborCell, true)) {
                neighbors.add(neighborCell);
            }
        }
    }

    private void fireEvent(String event) {
        eventListener.run(event);
    }

    /**
     * Captures the cells now and animates them on a later frame. Snapshots and first views are
     * taken immediately, so later board changes do not alter what flies; each model must already
     * have at least one view. An empty array posts a runnable that returns at once.
     */
    @SuppressWarnings("Convert2Lambda")
    public final void scheduleFlights(Array<Hexagon> cellModels) {
        final Array<Hexagon> hexCopies = new Array<Hexagon>(cellModels.size);
        final Array<HexCellView> viewList = new Array<HexCellView>(cellModels.size);

        for (int i = 0, modelsSize = cellModels.size; i < modelsSize; i++) {
            Hexagon cellModel = cellModels.get(i);
            Hexagon copy = Hexagon.snapshot(cellModel);
            hexCopies.add(copy);
            assert(cellModel.getViews().size > 0);

            HexCellView view = (HexCellView) cellModel.getViews().first();
            viewList.add(view);
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (hexCopies.size <= 0)
                    return;

                assert(hexCopies.size == viewList.size);
                Array<Hexagon> uniqueNeighbors = new Array<Hexagon>();
                Array<Hexagon> neighbors = new Array<Hexagon>();
                // Effect size follows cell width, capped at 1. A cellWidth of 62 gives
                // 0.64*62/39.68 = 1, and a width of 31 gives 0.5.
                float effectScale = Math.min(1.f, 0.64f * HexMetrics.cellWidth / 39.68f);

                for (int i = 0, modelsSize = hexCopies.size; i < modelsSize; i++) {
                    Hexagon cellModel = hexCopies.get(i);
                    HexCellView view = viewList.get(i);

                    // A view already marked pressed is skipped, and this loop marks each view it
                    // handles, so scheduling the same view twice animates it once.
                    if (view.pressed)
                        continue;
                    view.pressed = true;

                    HexCellView newView = obtainFlightView(cellModel);
                    assert(newView != null);
                    assert(newView.getCell() != null);
                    assert(newView.getCell().getScaleKind() == cellModel.getScaleKind());
                    // The copy starts exactly over the board view it stands in for.
                    newView.setPosition(view.getX(), view.getY());

                    // Cover cells get a sparkle, removed after four seconds, and an icon that
                    // rises and fades. Other cells with a goal scale get colored particles
                    // instead.
                    if (cellModel.isCover()) {
                        IKIParticles sparkle = (IKIParticles) sparkPool.obtain();

                        sparkle.setPosition(newView.getX() + SceneScaling.scaleX(22), newView.getY() + SceneScaling.scaleY(50));
                        sparkle.toFront();
                        sparkle.setScaleEffect(effectScale);
                        sparkle.setActive(true);
                        sparkle.show();

                        Gdx.app.postRunnable(new ParticleFadeTask(FlightLayer.this, sparkle));

                        //create image
                        IKIImage iconImage = (IKIImage) imagePool.obtain();
                        iconImage.setPosition(newView.getX() + SceneScaling.scaleX(37)*effectScale, newView.getY() + SceneScaling.scaleY(50));
                        iconImage.toFront();
                        // Stays hidden until ImageFlightTask runs on a later frame and shows it.
                        iconImage.setVisible(false);
                        iconImage.clearActions();

                        Gdx.app.postRunnable(new ImageFlightTask(FlightLayer.this, iconImage, effectScale));
                    } else if (cellModel.hasGoalScale()) {
                        IKIParticles particlesA = (IKIParticles) colorParticlePool.obtain();
                        particlesA.colorize(newView.getCell().getScaleKind().color);

                        particlesA.setPosition(newView.getX() + SceneScaling.scaleX(68)*effectScale, newView.getY() + SceneScaling.scaleY(55)*effectScale);
                        particlesA.toFront();
                        particlesA.setScaleEffect(effectScale);
                        particlesA.setActive(true);
                        particlesA.show();

                        Gdx.app.postRunnable(new ParticleDelayTaskA(FlightLayer.this, particlesA));
                    }

                    // Occupied neighbors are gathered across all cells and deduplicated by
                    // identity, so a neighbor shared by two captured cells flies only once.
                    collectNeighbors(cellModel, neighbors);
                    for (int j = 0, neighborsSize = neighbors.size; j < neighborsSize; ++j) {
                        Hexagon neighbor = neighbors.get(j);
                        if (!uniqueNeighbors.contains(neighbor, true))
                            uniqueNeighbors.add(neighbor);
                    }


                    // Every handled cell gets a burst tinted with its scale color, whatever its
                    // kind.
                    IKIParticles particlesC = (IKIParticles) burstParticlePool.obtain();
                    particlesC.colorize(newView.getCell().getScaleKind().color);
                    particlesC.setPosition(newView.getX() + SceneScaling.scaleX(68)*effectScale, newView.getY() + SceneScaling.scaleY(55)*effectScale);
                    particlesC.toFront();
                    particlesC.setScaleEffect(effectScale);
                    particlesC.setActive(true);
                    particlesC.show();
                    Gdx.app.postRunnable(new ParticleDelayTaskC(FlightLayer.this, particlesC));


                    assert(newView.getActions().size == 0);
                    newView.clearActions();
                    newView.toFront();
                    newView.setVisible(true);
                    final HexCellView hexView = newView;
                    hexView.getCell().setEnabled(true);
                    // Paired with the release run later in this action sequence, so each handled
                    // cell holds the lock from here until its flight has started.
                    FindChainEvaluatorLock.instance.request();
                    // Blinks three times, each cycle 0.02+0.07+0.02+0.07 = 0.18 s, so 0.54 s in
                    // total. It then starts the real flight from the original view's position,
                    // hides this copy, releases the lock and returns the copy to the pools.
                    hexView.addAction(Actions.sequence(
                            Actions.alpha(1),
                            Actions.show(),
                            Actions.repeat(3, Actions.sequence(
                                    Actions.alpha(0, .02f),
                                    Actions.delay(0.07f),
                                    Actions.alpha(1, .02f),
                                    Actions.delay(0.07f)
                                ))
                            ,
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            flyToTarget(cellModel, view);
                                        }
                                    }),
                            Actions.hide(),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    FindChainEvaluatorLock.instance.release();
                                }
                            })

                            ,
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    releaseView(newView);
                                }
                            })
                    ));
                }

                // Neighbors get particles and fly straight away without the blink, starting from
                // their current board view, so each must have a view.
                for (int j = 0, uniqueSize = uniqueNeighbors.size; j < uniqueSize; ++j) {
                    Hexagon neighbor = uniqueNeighbors.get(j);
                    HexCellView neighborView = (HexCellView) neighbor.getViews().first();
                    IKIParticles particles = (IKIParticles) flyParticlePool.obtain();
                    particles.setPosition(neighborView.getX() + SceneScaling.scaleX(68)*effectScale, neighborView.getY() + SceneScaling.scaleY(55)*effectScale);
                    particles.toFront();
                    particles.setScaleEffect(effectScale);
                    particles.setActive(true);
                    particles.show();
                    Gdx.app.postRunnable(new ParticleDelayTaskB(FlightLayer.this, particles));
                    flyToTarget(neighbor,neighborView);
                }
                // Raises the layer among its siblings so the new effects draw on top.
                toFront();
            }

        });
    }

    /**
     * Order matters. Detaching the views and nulling cell satisfies the view pool's assertion, and
     * the hexagon pool asserts that the hexagon has no views. A view that has no cell is only
     * returned to its pool.
     */
    protected final void releaseView(HexCellView view) {
        Hexagon hexCell = view.getCell();
        if (hexCell != null) {
            hexCell.detachAllViews();
            view.cell = null;
        }
        viewPool.free(view);
        if (hexCell != null)
            hexPool.free(hexCell);
    }

    /**
     * Flies a copy of cellModel from fromView's position to the goal that accepts it. A cell with
     * no compatible goal does not fly and fires no event. The end x sits left of the goal's stored
     * x, and the end y is fixed at 260 minus a scaled offset.
     */
    public final void flyToTarget(Hexagon cellModel, HexCellView fromView) {
        final Goal target = boardModel.getCompatibleTarget(cellModel);
        if (target == null)
            return;

        fireEvent("flyingHex");

        final float endX = targetX.get(target) - SceneScaling.scaleX(42);
        FadingImageSwarm swarm = targetSwarms.get(target);
        flightCoords[0] = fromView.getX();
        flightCoords[1] = fromView.getY();
        flightCoords[2] = endX - SceneScaling.scaleX(84);
        flightCoords[3] = 260 - SceneScaling.scaleY(29);
        // The same panel the constructor read goal positions from; it pulses the target goal's
        // image.
        final GoalsPanel view = (GoalsPanel) boardModel.getViews().first();
        view.pulseGoalImage(target);

        // When fromView's x plus a scaled 50 exceeds endX, the randomized pairs come from the low
        // ranges (10..250 and 270..470); otherwise they come from the high ranges (1670..1910 and
        // 1450..1650).
        if (fromView.getX() + SceneScaling.scaleX(50) > endX) {
            flightCoords[4] = MathUtils.random(10f, 250f);
            flightCoords[5] = MathUtils.random(600f, 900f);

            flightCoords[6] = MathUtils.random(270f, 470f);
            flightCoords[7] = MathUtils.random(100f, 400f);
        } else {
            flightCoords[4] = MathUtils.random(1670f, 1910f);
            flightCoords[5] = MathUtils.random(600f, 900f);

            flightCoords[6] = MathUtils.random(1450f, 1650f);
            flightCoords[7] = MathUtils.random(100f, 400f);
        }

        // Starts at once, with no initial delay.
        startFlight(cellModel,flightCoords, swarm, fromView.getX(), fromView.getY(), 0);
    }

    /**
     * Creates the flying copy, sets its state for arrival, requests a trail and registers the pair
     * in activeFlights; draw then moves the copy along the trail. Only the end point is read from
     * flightCoords.
     */
    @SuppressWarnings("Convert2Lambda")
    public void startFlight(final Hexagon cellModel, final float[] flightCoords, FadingImageSwarm swarm, float screenX, float screenY, float initialDelay) {
        final float endX = flightCoords[2], endY = flightCoords[3];
        final HexCellView cellView = obtainFlightView(cellModel);
        assert(cellView != null);
        cellView.setOrigin(Align.center);
        cellView.toFront();
        cellView.setScale(1);
        cellView.getColor().a = 1;
        cellView.setPosition(screenX, screenY);
        cellView.setVisible(true);
        // Copies of skullGoal and rockGoal cells arrive disabled; all others arrive enabled.
        boolean successCapture = true;
        if (cellModel.getProgramKind() == ProgramKind.skullGoal || cellModel.getProgramKind() == ProgramKind.rockGoal) {
            successCapture = false;
        }

        // These kinds fly with the default program. Only the pooled copy changes, not the board
        // cell.
        if (cellModel.getProgramKind() == ProgramKind.coverGoal
                || cellModel.getProgramKind() == ProgramKind.chest
                || cellModel.getProgramKind() == ProgramKind.star
                || cellModel.getProgramKind() == ProgramKind.starHidden
                || cellModel.getProgramKind() == ProgramKind.lightBringer) {
            cellView.getCell().setProgram(ProgramKind.defaultProgram);
        }

        cellView.getCell().setEnabled(successCapture);

        // Trail effect
        float startX = cellView.getX() + HexMetrics.paddedWidth*.5f,
                startY = cellView.getY() + HexMetrics.paddedHeight*.5f;
        // The trail runs from the view's center to a point offset from the end. Its duration
        // argument is 1.9 minus initialDelay; with a delay of 0.4, for example, the two sum to
        // 1.9.
        TrailEffect trail = flightSystem.request(
                startX, startY,
                endX + SceneScaling.scaleX(25), endY + SceneScaling.scaleY(20),
                cellModel.getScaleKind().color,
                1.9f - initialDelay,
                initialDelay);
        // One trail per view; draw releases the view and removes its entry together.
        assert (!activeFlights.containsKey(cellView));
        activeFlights.put(cellView, trail);

        // The copy shrinks to zero over 0.7 s while draw moves it along the trail. At 1.55 s the
        // goal's swarm fires near the end point, and then the copy is hidden.
        cellView.addAction(Actions.sequence(
                Actions.parallel(
                        ScaleTo.scaleTo(0, 0, 0.7f, Interpolation.circleIn),
                        Actions.sequence(
                                Actions.delay(1.55f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (swarm != null) {
                                            swarm.toFront();
                                            swarm.fireAt(endX + SceneScaling.scaleX(21), endY + SceneScaling.scaleY(11));
                                        }
                                    }
                                })
                        )),
                Actions.hide()
        ));
    }

    @Override
    public void dispose() {
        // Returns the effects held by the four particle pools before the trails and the group
        // itself are disposed.
        sparkPool.releaseAll();
        colorParticlePool.releaseAll();
        flyParticlePool.releaseAll();
        burstParticlePool.releaseAll();

        // Only trails in spareTrails have their particles disposed here.
        for (TrailEffect trail : flightSystem.spareTrails) {
            trail.trailParticles.dispose();
        }
        super.dispose();
    }

    /**
     * Updates flights before drawing the children. It first places each in-use trail's particles
     * along its path, then moves each flying view onto its trail and releases finished ones.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Color.WHITE);
        Gdx.graphics.getDeltaTime();

        if (activeFlights.size != 0) {
            for (TrailEffect trail : flightSystem.activeTrails) {
                if (trail.inUse) {
                    // tweenActor's x serves as a fractional index into pathPoints. For example,
                    // 3.4 gives floor 3, amount 0.4 and a point 40% of the way from point 3 to
                    // point 4, with ceil clamped to the last point.
                    int floor = (int)trail.tweenActor.getX();
                    float trailAmount = trail.tweenActor.getX() - floor;
                    int ceil = Math.min(floor + 1, trail.pathPoints.length - 1);

                    float cameraX = trail.pathPoints[floor].x + (trail.pathPoints[ceil].x - trail.pathPoints[floor].x) * trailAmount;
                    float cameraY = trail.pathPoints[floor].y + (trail.pathPoints[ceil].y - trail.pathPoints[floor].y) * trailAmount;

                    trail.trailParticles.setPosition(cameraX, cameraY);
                }
            }

            Iterator<ObjectMap.Entry<HexCellView, TrailEffect>> iterator = activeFlights.iterator();
            while (iterator.hasNext()) {
                ObjectMap.Entry<HexCellView, TrailEffect> entry = iterator.next();
                HexCellView flightView = entry.key;
                TrailEffect trail = entry.value;

                // A trail no longer in use ends its flight. The callback runs first, then the view
                // returns to its pools, and the entry is removed through the iterator so the loop
                // keeps going.
                if (!trail.inUse) {
                    onViewRemoved.run(flightView);
                    releaseView(flightView);
                    iterator.remove();
                    // Only the removal that empties the map fires the all-cleared event and
                    // callback.
                    if (activeFlights.size == 0) {
                        fireEvent("boardCapturedScales");
                        onAllCleared.run(null);
                    }
                    continue;
                }

                // Centers the view on the trail particles, undoing the half-size offset added in
                // startFlight.
                flightView.setPosition(
                        trail.trailParticles.getX() - HexMetrics.paddedWidth*.5f,
                        trail.trailParticles.getY() - HexMetrics.paddedHeight*.5f);
                flightView.toFront();
            }
        }

        super.draw(batch, parentAlpha);
    }

    /**
     * Bundles a cell and its view for delivery to flightListener.
     */
    final class FlightRequest {
        Hexagon hex;
        HexCellView view;
    }

    /**
     * Default listener: it unwraps a FlightRequest and flies its cell from its view. Any other
     * data type fails the cast.
     */
    private final Callback defaultFlightListener = new Callback() {
        @Override
        public void run(Object data) {
            FlightRequest request = ((FlightRequest) data);
            flyToTarget(request.hex, request.view);
        }
    };
    protected Callback flightListener = defaultFlightListener;
}
