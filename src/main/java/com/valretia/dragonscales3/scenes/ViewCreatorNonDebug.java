/*
 * Builds the view objects for a hex board scene from actors and texture regions that are looked up
 * by name in the scene, all of them in the constructor. Goal widgets and per-kind bar textures go
 * into one BoardViews instance, and effect actors go into one HexBoardViews instance. Cell and
 * chain art is written into static fields and tables on HexCellView and ChainHexView, so it is
 * shared by every cell and chain view instead of being held per creator. The factory methods only
 * wrap these prepared fields in new panels, layers and chain views, so they depend on the
 * constructor having finished.
 */
package com.valretia.dragonscales3.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.BoardViews;
import com.valretia.dragonscales.boards.effects.ChainHexView;
import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.HexBoardViews;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.extra.Callback;

/**
 * Creates board views from the components found in the game scene.
 */
public class ViewCreatorNonDebug implements ViewCreator {

    /**
     * The game scene containing board components.
     */
    final SceneBoardBasic scene;
    /**
     * Only read in the constructor, to hand its sound controller to the BoardViews.
     */
    protected GameHub app;
    /**
     * Taken from scene.board at construction and passed to every FlightLayer that createSpawner
     * builds.
     */
    final BasicBoard boardModel;
    /**
     * Built once, so every GoalsPanel from createRules shares this same instance.
     */
    final BoardViews views;
    /**
     * Passed to every FlightLayer that createSpawner builds.
     */
    final HexBoardViews effectViews;

    /**
     * scene and app must be assigned before anything else, because findActor, findRegion and the
     * soundController read go through them. Each cast of a lookup result throws ClassCastException
     * if the named actor has another type, but a null result casts without error and only fails
     * where it is later used.
     */
    public ViewCreatorNonDebug(final SceneBoardBasic scene, GameHub app) {
        this.scene = scene;
        this.app = app;
        this.boardModel = scene.board;

        final IKILabel lblTargetCount = (IKILabel) this.findActor("lblTargetCount");
        final IKILabel lblValue = (IKILabel) this.findActor("lblValue");
        final IKIImage imgTargetBar = (IKIImage) this.findActor("imgTargetBar");
        final IKIAnimation effectBoardCheck = (IKIAnimation) this.findActor("animGoalCheck");
        final IKIParticles effectBoardCheckParticles = (IKIParticles) this.findActor("particlesGoalCheck");
        final IKIImage coverTarget = (IKIImage) this.findActor("imgCoverTarget");
        final IKIImage skullTarget = (IKIImage) this.findActor("imgSkullTarget");
        final IKIImage rockTarget = (IKIImage) this.findActor("imgRockTarget");
        final IKIImage shadowTarget = (IKIImage) this.findActor("imgShadowTarget");
        
        // Capture images cover the six colored kinds only; the collect map below also has an ANY
        // entry.
        final ArrayMap<ScaleKind, IKIImage> imageMap = new ArrayMap<ScaleKind, IKIImage>();
        imageMap.put(ScaleKind.RED, (IKIImage) this.findActor("imgRedGoal"));
        imageMap.put(ScaleKind.BLUE, (IKIImage) this.findActor("imgBlueGoal"));
        imageMap.put(ScaleKind.GREEN, (IKIImage) this.findActor("imgGreenGoal"));
        // The MAGENTA kind uses violet-named assets here and in every table below.
        imageMap.put(ScaleKind.MAGENTA, (IKIImage) this.findActor("imgVioletGoal"));
        imageMap.put(ScaleKind.ORANGE, (IKIImage) this.findActor("imgOrangeGoal"));
        imageMap.put(ScaleKind.PINK, (IKIImage) this.findActor("imgPinkGoal"));
        
        final ArrayMap<ScaleKind, IKIImage> targetMap = new ArrayMap<ScaleKind, IKIImage>();
        targetMap.put(ScaleKind.RED, (IKIImage) this.findActor("imgRedTarget"));
        targetMap.put(ScaleKind.BLUE, (IKIImage) this.findActor("imgBlueTarget"));
        targetMap.put(ScaleKind.GREEN, (IKIImage) this.findActor("imgGreenTarget"));
        targetMap.put(ScaleKind.MAGENTA, (IKIImage) this.findActor("imgVioletTarget"));
        targetMap.put(ScaleKind.ORANGE, (IKIImage) this.findActor("imgOrangeTarget"));
        targetMap.put(ScaleKind.PINK, (IKIImage) this.findActor("imgPinkTarget"));
        // The asset name "imgAnygoal" differs in case from its siblings, and the lookup uses it
        // exactly as written.
        targetMap.put(ScaleKind.ANY, (IKIImage) this.findActor("imgAnygoal"));
        
        final ArrayMap<ScaleKind, TextureRegion> barTextureMap = new ArrayMap<ScaleKind, TextureRegion>();
        barTextureMap.put(ScaleKind.RED, this.findRegion("goalredbar"));
        barTextureMap.put(ScaleKind.BLUE, this.findRegion("goalbluebar"));
        barTextureMap.put(ScaleKind.GREEN, this.findRegion("goalgreenbar"));
        barTextureMap.put(ScaleKind.MAGENTA, this.findRegion("goalvioletbar"));
        barTextureMap.put(ScaleKind.ORANGE, this.findRegion("goalorangebar"));
        barTextureMap.put(ScaleKind.PINK, this.findRegion("goalpinkbar"));
        barTextureMap.put(ScaleKind.ANY, this.findRegion("goalgraybar"));
        
        // The base bar becomes barBackground and the brown bar becomes goalTexture.
        final TextureRegion barBaseTexture = this.findRegion("goalbasebar");
        final TextureRegion barBrownTexture = this.findRegion("goalbrownbar");
        
        // Some parts are set through setters and others are assigned as public fields directly.
        final BoardViews result = new BoardViews();
        result.setTargetLabel(lblTargetCount);
        result.setValueLabel(lblValue);
        result.setTargetBar(imgTargetBar);
        result.setGoalCheckAnimation(effectBoardCheck);
        result.setGoalCheckParticles(effectBoardCheckParticles);
        result.setCoverTarget(coverTarget);
        result.skullScaleImage = skullTarget;
        result.rockScaleImage = rockTarget;
        result.shadowScaleImage = shadowTarget;
        result.captureScaleImages = imageMap;
        result.collectScaleImages = targetMap;
        result.barBackground = barBaseTexture;
        result.goalTexture = barBrownTexture;
        result.scaleTextures = barTextureMap;
        // A null app fails here with NullPointerException.
        result.sounds = this.app.soundController;
        this.views = result;
        
        // cell
        HexCellView.plainTexture = this.findRegion("basehexagonempty");
        // The check only runs when assertions are enabled; without them a missing region is stored
        // as null without any error.
        assert HexCellView.plainTexture != null;
        HexCellView.coverTexture = this.findRegion("goalcover");
        HexCellView.captureTexture = this.findRegion("basehexagonemptyavailable");
        
        // Static tables are filled on every construction, so a later creator replaces what an
        // earlier one set for the same key.
        HexCellView.ownerTextures.put(ScaleKind.RED, this.findRegion("redhexagonnormal"));
        HexCellView.ownerTextures.put(ScaleKind.BLUE, this.findRegion("bluehexagonnormal"));
        HexCellView.ownerTextures.put(ScaleKind.GREEN, this.findRegion("greenhexagonnormal"));
        HexCellView.ownerTextures.put(ScaleKind.MAGENTA, this.findRegion("violethexagonnormal"));
        HexCellView.ownerTextures.put(ScaleKind.ORANGE, this.findRegion("orangehexagonnormal"));
        HexCellView.ownerTextures.put(ScaleKind.PINK, this.findRegion("pinkhexagonnormal"));
        // ANY has no art of its own and reuses the pink region, here and in the capture, terrain
        // and chain tables.
        HexCellView.ownerTextures.put(ScaleKind.ANY, this.findRegion("pinkhexagonnormal"));

        HexCellView.captureTextures.put(ScaleKind.RED, this.findRegion("redhexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.BLUE, this.findRegion("bluehexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.GREEN, this.findRegion("greenhexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.MAGENTA, this.findRegion("violethexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.ORANGE, this.findRegion("orangehexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.PINK, this.findRegion("pinkhexagongoal"));
        HexCellView.captureTextures.put(ScaleKind.ANY, this.findRegion("pinkhexagongoal"));

        HexCellView.terrainTextures.put(ScaleKind.RED, this.findRegion("redtintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.BLUE, this.findRegion("bluetintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.GREEN, this.findRegion("greentintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.MAGENTA, this.findRegion("violettintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.ORANGE, this.findRegion("orangetintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.PINK, this.findRegion("pinktintetedcell"));
        HexCellView.terrainTextures.put(ScaleKind.ANY, this.findRegion("pinktintetedcell"));

        // Piece textures are keyed by string names instead of ScaleKind, so a misspelled key
        // simply adds a separate entry.
        HexCellView.pieceTextures.put("CHEST", this.findRegion("treasurechest_small"));
        HexCellView.pieceTextures.put("BOMB", this.findRegion("bombsmall"));
        HexCellView.pieceTextures.put("POTION_RIVAL", this.findRegion("potion"));
        HexCellView.pieceTextures.put("COLUMN_DOWN", this.findRegion("arrowdown_small"));
        HexCellView.pieceTextures.put("COLUMN_UP", this.findRegion("arrowup_small"));
        HexCellView.pieceTextures.put("BLOCK", this.findRegion("block_small"));
        // Plain rocks and rock goals use two different regions, imgBoardRock1 and imgBoardRock2.
        HexCellView.pieceTextures.put("ROCK", this.findRegion("imgBoardRock1"));
        HexCellView.pieceTextures.put("SKULL_GOAL", this.findRegion("imgBoardSkull"));
        HexCellView.pieceTextures.put("ROCK_GOAL", this.findRegion("imgBoardRock2"));
        HexCellView.pieceTextures.put("SHADOW_GOAL", this.findRegion("imgBoardShadow"));
        HexCellView.pieceTextures.put("LIGHT_BRINGER", this.findRegion("imgBoardLightbringer"));
        HexCellView.pieceTextures.put("STAR", this.findRegion("imgBoardStar"));
        // DRAGON_SLAYER has no region of its own and draws with the bomb region.
        HexCellView.pieceTextures.put("DRAGON_SLAYER", this.findRegion("bombsmall"));
        // Placeholders for the programs that can fall without art of their own; POTION shares the
        // rival potion's region.
        HexCellView.pieceTextures.put("POTION", this.findRegion("potion"));
        HexCellView.pieceTextures.put("CAPTURE_GOAL", this.findRegion("imgBoardCaptureMark"));
        HexCellView.pieceTextures.put("COVER_GOAL", this.findRegion("imgBoardCoverMark"));
        HexCellView.pieceTextures.put("STAR_HIDDEN", this.findRegion("imgBoardStarHidden"));
        HexCellView.pieceTextures.put("SWITCH_VISIBLE", this.findRegion("imgBoardSwitch"));

        HexCellView.backgroundTexture = this.findRegion("basehexagonselected");

        // The glow particle template is stored first, and then glow display starts switched off.
        HexCellView.glowParticles = (IKIParticles) findActor("particlesCoinBagHalo");
        HexCellView.setShowGlow(false);

        // Halo particle templates for light-bringer and star pieces are taken from existing scene
        // actors.
        HexCellView.lightBringerTemplate = (IKIParticles) findActor("particlesLightBringerHalo");
        HexCellView.starTemplate = (IKIParticles) findActor("particlesStarHalo");

        // Called only after coverTexture and every other cell static above has been assigned, so
        // it sees this creator's regions.
        HexCellView.refreshCoverSize();
        
        // chain
        ChainHexView.badgeTexture = this.findRegion("redscalesplayable");
        // The badge and the RED entry share the same red playable region.
        ChainHexView.scaleTextures.put(ScaleKind.RED, this.findRegion("redscalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.BLUE, this.findRegion("bluescalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.GREEN, this.findRegion("greenscalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.MAGENTA, this.findRegion("violetscalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.ORANGE, this.findRegion("orangescalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.PINK, this.findRegion("pinkscalesplayable"));
        ChainHexView.scaleTextures.put(ScaleKind.ANY, this.findRegion("pinkscalesplayable"));
        // Chain hex size is a fixed 74 by 66 and is not passed through any scene scaling.
        ChainHexView.hexWidth = 74f;
        ChainHexView.hexHeight = 66f;
        
        // hex board
        HexBoardViews effectViews = new HexBoardViews();
        // imgSparkLight is looked up here as an actor for the hex board background.
        effectViews.backgroundImage = (IKIImage) this.findActor("imgSparkLight");
        effectViews.glowParticles = (IKIParticles) this.findActor("particles_hexTrail");
        effectViews.burstParticles = (IKIParticles) this.findActor("particles_symbol");
        // "goalcover" is looked up here as an actor, separately from the texture region of the
        // same name used for coverTexture.
        effectViews.iconImage = (IKIImage) this.findActor("goalcover");
        effectViews.sparkParticles = (IKIParticles) this.findActor("particles_cross");
        effectViews.smokeParticles = (IKIParticles) this.findActor("particlesTileExplosion");
        // The local variable shadows the field, so the qualified assignment is what actually
        // stores it.
        this.effectViews = effectViews;
    }

    /**
     * Looks up a texture region by name in the scene.
     *
     * @param name the name of the region to find
     *
     * @return the named region
     */
    private TextureRegion findRegion(String name) {
        // Returns whatever the scene's region lookup gives, including null, with no check here.
        return this.scene.getTextureRegion(name);
    }

    /**
     * Looks up an actor by name in the scene.
     *
     * @param name the name of the actor to find
     *
     * @return the named actor
     */
    private Actor findActor(String name) {
        // Uses the scene's findActor3 lookup, the same lookup the scene controllers use for named
        // widgets.
        return this.scene.findActor3(name);
    }

    @Override
    public final GoalsPanel createRules() {
        // Each call makes a new panel, but all panels share the one BoardViews built in the
        // constructor.
        return new GoalsPanel(this.views);
    }

    @Override
    public final FlightLayer createSpawner() {
        // The layer gets the board model and the shared hex effect views.
        final FlightLayer result = new FlightLayer(this.boardModel, this.effectViews);
        // The listener treats its payload as a sound name: a non-String payload throws
        // ClassCastException, and a null one reaches playSound as null.
        result.eventListener = new Callback() {

            @Override
            public void run(Object result) {
                // The qualified outer reference is needed because the parameter named result
                // shadows the local variable of the same name.
                ViewCreatorNonDebug.this.scene.playSound((String) result);
            }
        };

        return result;
    }

    @Override
    public final SuperChainView createScorer() {
        // The scorer receives the whole scene instead of any of the prepared views.
        return new SuperChainView(this.scene);
    }

    @Override
    public final PlayChainView createStatus() {
        // Takes nothing from this creator, so it is the only product that does not depend on the
        // constructor's lookups.
        return new PlayChainView();
    }
}
