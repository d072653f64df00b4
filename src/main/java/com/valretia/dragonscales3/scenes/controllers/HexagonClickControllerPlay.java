package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.BoardTrailLayer;
import com.valretia.dragonscales.boards.effects.HexUnderlayGroup;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.extra.Callback;

/**
 * By default, the hexagon click controller plays on any hexagon where the board
 * allows playing. Moreover, clicking on some HexCellView from the play chain cancels
 * the play chain at that point.
 * 
 * Extended controllers often restrict the HexCellView's that can be clicked,
 * and restrict what happens when clicking.
 */
public class HexagonClickControllerPlay extends HexagonClickController {
    
    /** Whether clicking on a hexagon of the play chain cancels the chain from there. */
    public boolean cancelAllowed = true;
    
    /** The particles shown when a hexagon is placed. */
    IKIParticles particles;
    
    /** Places hexagons and notifies this controller when a placement is finished. */
    BoardTrailLayer hexPlacer;
    
    /** The hexSelector displays the already-played dragon chain. */
    HexUnderlayGroup hexSelector;

    /** The scene associated to this controller. */
    final SceneBoardBasic scene;
    
    /** The view of the board. */
    final BoardView placementView;
    
    /** While locked, a finished placement does not start a new chain. */
    boolean locked = false;
    
    /**
     * Takes the first view of the board as its BoardView, so the board must have at least one view
     * and it must be a BoardView.
     */
    public HexagonClickControllerPlay(SceneBoardBasic _scene, BasicBoard _board)
    {        
        super(_board);
        this.scene = _scene;
        this.placementView = (BoardView) _board.getViews().first();
    }
    @Override
    public final void onActivate()    { }
    
    @Override
    public void onHexClicked (Hexagon hex)
    {
        Gdx.app.log(HexagonClickControllerPlay.class.getSimpleName(),"Clicked >>>> " + hex.toString());
        if (!enabled)
            return;
        
        // The first view of the hexagon is taken to be its HexCellView; this cast fails if the
        // hexagon has no views or another view comes first.
        HexCellView hexView = (HexCellView) hex.getViews().first();
        if (board.canPlayHere(hex))
        {
            // Clearing the lock here lets the next finished placement start a new chain, even
            // after an earlier onLock.
            locked = false;
            // Touch stays disabled until afterPlacement re-enables it, so a placement that never
            // finishes leaves dragging off.
            placementView.disableTouch(); // disable player dragging in the meantime
            // The pivot is moved 30 scaled units right of the cell centre so the squeeze animation
            // shrinks around that point.
            hexView.setOrigin(HexMetrics.halfCellWidth+SceneScaling.scaleX(30), HexMetrics.halfCellHeight);
            hexView.addAction(Actions.sequence(ScaleTo.scaleTo(0.8f, 0.8f, 0.2f), ScaleTo.scaleTo(1.0f, 1.0f, 0.2f)));
            this.triggerEvent("boardPlaceScale");
            hexPlacer.flyToBoard(hex);
        }
        else if (cancelAllowed && board.isInPlayChain(hex))
        {
            locked = false;
            this.triggerEvent("boardCancelScale");
            // Order matters: the board is rolled back to this hexagon first, then the placer
            // stops, the particles are hidden and the underlay chain is trimmed from this view.
            board.undoPlayTo(hex);
            hexPlacer.reset();
            particles.setActive(false);
            particles.setVisible(false);
            hexSelector.removeChain(hexView);       
        }
    }
    
    /**
     * Subclasses override this to decide, by chain position, when a finished placement starts a
     * new chain.
     */
    protected boolean isUnlocked()
    {
        return !locked;
    }

    private void triggerEvent(String soundId)
    {
        scene.playSound(soundId);
    }
    
    @Override
    public final void onDeactivate()
    {
        
    }

    /**
     * Placer, selector and particles are only looked up here, so onLock, onHexClicked and
     * afterPlacement rely on onEnter having run first.
     */
    @Override
    public final void onEnter()
    {
        this.showPlacementSymbols();

        // initialize hex placement mechanics
        hexPlacer = ((SceneBoardBasic) this.scene).boardUI.getFlyView();
        hexSelector = ((SceneBoardBasic) this.scene).boardUI.getHighlightView();
        hexPlacer.setArriveCallback(refreshCallback);
        
        // locate particles
        particles = (IKIParticles)scene.getActor("hexPlaced");        
    }
    /**
     * Sets the lock before stopping the placer, so a placement finishing afterwards does not add a
     * new chain.
     */
    @Override
    public final void onLock()
    {
        this.locked = true;
        hexSelector.clearChain();
        hexPlacer.reset();
        particles.setActive(false);
        particles.setVisible(false);
    }

    /** Called by the placer when a placement is finished. */
    final Callback refreshCallback = new Callback () { public void run(Object arg) 
    {
        afterPlacement();
    }};
    
    /**
     * Runs through refreshCallback when the placer finishes; it needs a placed hexagon whose first
     * view is a HexCellView.
     */
    protected final void afterPlacement()
    {
        Hexagon hex = hexPlacer.getCurrentBoard();
        HexCellView hexCellView = (HexCellView) hex.getViews().first();
        // This check comes after hex has already been dereferenced, so it never guards the line
        // above.
        assert hex != null;

        if (particles != null)
        {
            // The scale grows with cell width and is capped at 1; for example, a cellWidth of
            // 39.68 gives 0.64, and from 62 upward it gives 1.
            float scale = Math.min(1f, 0.64f * HexMetrics.cellWidth/39.68f);
            particles.setScaleEffect( scale );

            // move particles to placed hexagon
            particles.setPosition(hexCellView.getX() + scale*70, hexCellView.getY() + scale*60);
            particles.setVisible(true);
            particles.setLoop(false);
            particles.setActive(true);
        }

        // The hexagon is played on the board only after the placer finishes, not when it is
        // clicked.
        board.playHexagon(hex);

        // Start a new chain with the placer in the same place that we were playing
        if (this.isUnlocked())
        {
            hexSelector.addChain(hexCellView);
            hexPlacer.reset();
        }

        // re-enable player dragging
        placementView.enableTouch();
    }
    
}
