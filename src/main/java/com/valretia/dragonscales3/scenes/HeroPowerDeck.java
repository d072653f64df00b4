/*
 * Builds and drives the hero power bar of a board scene, where each power is a button that spends
 * coins to apply a board item. At construction each DeckPower constant looks up its named widgets
 * and builds a HeroPower, and layoutPowers places them in a row. The slots that have no constant
 * are hidden. Each button callback first checks the shared board locks, then applies the item
 * directly or opens a PowerConfirmer prompt that takes over hexagon clicks until a target is
 * chosen or the prompt is cancelled. After a power is used, the level stats are charged and
 * visibility is recomputed from the player's coins and owned powers.
 */
package com.valretia.dragonscales3.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.scenetree.TreeContext;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneAwardPower;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.PlayChainView;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.scenes.controllers.BoardItem;
import com.valretia.dragonscales3.scenes.controllers.BoardItemHandler;
import com.valretia.dragonscales3.scenes.controllers.FindChainEvaluatorLock;
import com.valretia.dragonscales3.scenes.controllers.HexagonMovedLock;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.osiki.extra.Callback;

/**
 * Holds one HeroPower per DeckPower in heroPowers, plus the confirm panel and chain chooser built
 * over the scene's widget tree. Most methods read the scene's board, user profile and level stats,
 * so a deck is tied to the scene passed to its public constructor.
 */
public class HeroPowerDeck {
	/**
	 * Every widget lookup in this class goes through the scene's findActor3. The casts at the call
	 * sites assume each name resolves to an actor of the matching widget type.
	 */
	protected final Actor findActor(String name) {
		return scene.findActor3(name);
	}

	/**
	 * Built with the private constructor, so scene, confirmer, groups and handler are all null.
	 * Only refreshPowers is overridden here, so a holder of this deck can refresh without a scene.
	 */
	public static final HeroPowerDeck EMPTY_DECK = new HeroPowerDeck() {
		/**
		 * A deck without scene or widgets: refreshing does nothing.
		 */
		@Override
		public final void refreshPowers() {
		}
	};

    /**
     * Equals the number of DeckPower constants, which is seven.
     */
    public static final int POWER_COUNT = DeckPower.values().length;

    /**
     * Each constant pairs a BoardItem, whose cost is charged on use, with a factory that builds
     * its HeroPower from actors whose names carry a slot number. Prescience to BanditBlade use
     * slots 1 to 6, and DistortedConfusion uses slot 8. The ordinal is also the index passed to
     * the user's hero power getters, so reordering constants changes which stored power each
     * button reads.
     */
    public enum DeckPower {
        Prescience(BoardItem.Prescience) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerPrescience"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned1"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover1"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick1"),
                        (IKIImage) deck.findActor("imgHeroPowerPrescienceInactive"),
                        (IKILabel) deck.findActor("lblPower1"),
                        (IKIImage) deck.findActor("imgPowerInfoPrescience"),
                        this.boardItem.cost,
                        deck.prescienceAction
                );
            }
        },
        /**
         * Its button callback is deck.unlockAction, which opens the improved prescience prompt,
         * rather than the action that applies the power.
         */
        ImprovedPrescience(BoardItem.ImprovedPrescience) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerImprovedPrescience"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned2"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover2"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick2"),
                        (IKIImage) deck.findActor("imgHeroPowerImprovedPrescienceInactive"),
                        (IKILabel) deck.findActor("lblPower2"),
                        (IKIImage) deck.findActor("imgPowerInfoImprovedPrescience"),
                        this.boardItem.cost,
                        deck.unlockAction
                );
            }
        },
        DragonSlayer(BoardItem.DragonSlayer) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerDragonSlayer"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned3"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover3"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick3"),
                        (IKIImage) deck.findActor("imgHeroPowerDragonSlayerInactive"),
                        (IKILabel) deck.findActor("lblPower3"),
                        (IKIImage) deck.findActor("imgPowerInfoDragonSlayer"),
                        this.boardItem.cost,
                        deck.dragonSlayerClick
                );
            }
        },
        Ray(BoardItem.Ray) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerRay"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned4"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover4"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick4"),
                        (IKIImage) deck.findActor("imgHeroPowerRayInactive"),
                        (IKILabel) deck.findActor("lblPower4"),
                        (IKIImage) deck.findActor("imgPowerInfoRay"),
                        this.boardItem.cost,
                        deck.rayClick
                );
            }
        },
        Berserk(BoardItem.Berserk) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerBerserk"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned5"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover5"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick5"),
                        (IKIImage) deck.findActor("imgHeroPowerBerserkInactive"),
                        (IKILabel) deck.findActor("lblPower5"),
                        (IKIImage) deck.findActor("imgPowerInfoBerserk"),
                        this.boardItem.cost,
                        deck.berserkClick
                );
            }
        },
        BanditBlade(BoardItem.BanditBlade) {
        	@Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerBanditBlade"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned6"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover6"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick6"),
                        (IKIImage) deck.findActor("imgHeroPowerBanditBladeInactive"),
                        (IKILabel) deck.findActor("lblPower6"),
                        (IKIImage) deck.findActor("imgPowerInfoBanditBlade"),
                        this.boardItem.cost,
                        deck.banditBladeClick
                );
            }
        },
        /**
         * Uses slot 8 for its particles and label, but the shared imgPowerInfoConfusion info
         * image.
         */
        DistortedConfusion(BoardItem.DistortedConfusion) {
            @Override
            public final HeroPower createHeroPower(HeroPowerDeck deck) {
                return new HeroPower(
                        (IKIImageButton) deck.findActor("btnPowerDistortedConfusion"),
                        (IKIParticles) deck.findActor("particlesHeroPowerAssigned8"),
                        (IKIParticles) deck.findActor("particlesHeroPowerHover8"),
                        (IKIParticles) deck.findActor("particlesHeroPowerClick8"),
                        (IKIImage) deck.findActor("imgHeroPowerDistortedConfusionInactive"),
                        (IKILabel) deck.findActor("lblPower8"),
                        (IKIImage) deck.findActor("imgPowerInfoConfusion"),
                        this.boardItem.cost,
                        deck.distortedConfusionClick
                );
            }
        };

        /**
         * Source of the cost that usePower and updatePower compare against the available coins.
         */
        public final BoardItem boardItem;

        DeckPower(BoardItem boardItem) {
            this.boardItem = boardItem;
        }

        /**
         * The base returns null, and every constant overrides it.
         */
        public HeroPower createHeroPower(HeroPowerDeck deck){return null;}
    }

    /**
     * While true, setPowerVisible returns early and leaves every widget as it is.
     */
    boolean locked = false;
    /**
     * Keyed by DeckPower and filled by layoutPowers. setPowerVisible asserts that the power is
     * present.
     */
    public final ArrayMap<DeckPower,HeroPower> heroPowers = new ArrayMap<>(DeckPower.values().length);

    final SceneBoardBasic scene;
    final PowerConfirmer confirmer;
    final PlayChainChooser chainChooser;
    final IKIGroup powersGroup;
    final IKIGroup confirmGroup;
    final BoardItemHandler itemHandler;

    /**
     * Only used for EMPTY_DECK. It leaves every final reference null.
     */
    private HeroPowerDeck(){
	    this.scene=null;
		this.confirmer=null;
	    this.chainChooser=null;
	    this.powersGroup=null;
	    this.confirmGroup=null;
	    this.itemHandler=null;
    }

    /**
     * Order matters here. Field initializers, including all the Callback fields, run before this
     * body, so layoutPowers can hand them to createHeroPower. chainChooser must exist before the
     * confirmer that takes it. animateAssignedPowers and show come last because they need the
     * laid-out heroPowers and powersGroup.
     */
    public HeroPowerDeck(SceneBoardBasic scene) {
        this.scene=scene;
        this.itemHandler=scene.itemHandler;
        assert this.itemHandler!=null;
        layoutPowers();

        // Slots 7, 9 and 10 have widgets in the scene but no DeckPower constant, so their buttons,
        // frames, labels and particles are hidden once here and never touched again.
        findActor("btnPowerConfusion").setVisible(false);
        findActor("imgHeroPowerConfusionInactive").setVisible(false);
        findActor("lblPower7").setVisible(false);
        findActor("imgPowerInfoConfusion").setVisible(false);

        findActor("btnPowerElDorado").setVisible(false);
        findActor("imgHeroPowerElDoradoInactive").setVisible(false);
        findActor("lblPower9").setVisible(false);

        findActor("btnPowerCorruptedInvocator").setVisible(false);
        findActor("imgHeroPowerCorruptedInvocatorInactive").setVisible(false);
        findActor("lblPower10").setVisible(false);

        findActor("particlesHeroPowerAssigned7").setVisible(false);
        findActor("particlesHeroPowerHover7").setVisible(false);
        findActor("particlesHeroPowerClick7").setVisible(false);
        findActor("particlesHeroPowerAssigned9").setVisible(false);
        findActor("particlesHeroPowerHover9").setVisible(false);
        findActor("particlesHeroPowerClick9").setVisible(false);
        findActor("particlesHeroPowerAssigned10").setVisible(false);
        findActor("particlesHeroPowerHover10").setVisible(false);
        findActor("particlesHeroPowerClick10").setVisible(false);

        // The bar and the confirm panel are moved to fixed scaled x positions. Both values go
        // through SceneScaling.scaleX.
        powersGroup = (IKIGroup)findActor("groupPowers");
        powersGroup.setX(SceneScaling.scaleX(500));

        confirmGroup = (IKIGroup)findActor("groupPowerConfirm");
        confirmGroup.setX(SceneScaling.scaleX(10));

        chainChooser = new PlayChainChooser(confirmGroup,scene.board.getPlayChain());

        confirmer = new PowerConfirmer(this,confirmGroup,chainChooser);

	    animateAssignedPowers();

	    show();
    }

    /**
     * The visible flag controls only the button, and the frame always takes the opposite state.
     * The cost label and the icon follow ownership instead. Any stored value above zero counts as
     * owned, so both assigned states 1 and 2 keep them visible even while the button is hidden.
     */
    private void setPowerVisible(DeckPower power,boolean visible){
        assert heroPowers.containsKey(power);
        if(locked) return;
	    final boolean hasPower=((User)scene.getUserProfile().getActiveUser()).getHeroPower(power.ordinal())>0;
	    HeroPower heroPower=heroPowers.get(power);
	    heroPower.button.setVisible(visible);
	    heroPower.frame.setVisible(visible ?false :true);
        heroPower.costLabel.setVisible(hasPower);
        heroPower.icon.setVisible(hasPower);
    }

    /**
     * Places the power buttons in a row, with their cost labels and frames next to them.
     */
    private void layoutPowers(){
        // Clearing first lets a repeat call rebuild the map without stale entries.
        heroPowers.clear();
        float baseX=SceneScaling.scaleX(79f);
        int index=0;
        // Each power sits 176 units further along, plus a small offset for three of them, and the
        // sum is scaled once. For example, Ray at index 3 lands at scaleX(79 + 528) = scaleX(607),
        // and DistortedConfusion at index 6 lands at scaleX(6 + 79 + 1056) = scaleX(1141).
        for(DeckPower power: DeckPower.values()){
            HeroPower heroPower=power.createHeroPower(this);
            float offset=0f;
            if(power==DeckPower.DragonSlayer){
                offset=-1f;
            }else if(power==DeckPower.BanditBlade){
                offset=3f;
            }else if(power==DeckPower.DistortedConfusion){
                offset=6f;
            }
            heroPower.button.setX(SceneScaling.scaleX(offset+baseX+index*176f));
            heroPower.button.setY(SceneScaling.scaleY(58f));
            // originX and originY are saved after scaling, so the label and frame offsets below, and
            // any later return animation, use screen-scaled coordinates.
            heroPower.originX=heroPower.button.getX();
            heroPower.originY=heroPower.button.getY();
            // The label and frame are placed relative to the already scaled origin, so only their
            // own offsets are scaled here. The label goes 22 units right and 38 units down from
            // the button.
            heroPower.costLabel.setX(heroPower.originX+SceneScaling.scaleX(22f));
            heroPower.costLabel.setY(heroPower.originY+SceneScaling.scaleY(-38f));
            heroPower.frame.setX(heroPower.originX);
            heroPower.frame.setY(heroPower.originY);
            heroPowers.put(power,heroPower);
            index++;
        }
    }

    /**
     * Prescience needs no target. It waits until the first play chain view exists and is not
     * animating, then applies the item against Hexagon.EMPTY.
     */
    Callback prescienceAction=new Callback() {
        @Override
        public void run(Object arg) {
            PlayChainView pcv=(PlayChainView) scene.board.getPlayChain().getViews().first();
            if(pcv==null || pcv.isAnimating()) return;
            // This is the same guard used by every button callback. A click is ignored while a
            // hexagon move lock is held, a chain evaluation is running, images are still falling,
            // or the level target has been reached.
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
                    ) return;

	        itemHandler.applyItem(Hexagon.EMPTY, BoardItem.Prescience);
	        // Charging comes before updatePower, so visibility is recomputed against the reduced
	        // balance.
	        usePower(DeckPower.Prescience);
	        updatePower(DeckPower.Prescience);

            // The first power use starts the level stats if no move has started them yet.
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    Callback improvedPrescienceAction=new Callback() {
        @Override
        public void run(Object arg) {
            // Runs when the improved prescience prompt is confirmed. The arg is the chosen chain;
            // any other arg only gives the board its touch back.
            setBoardBusy(false);
            assert !scene.board.isStalled();
            // Any argument that is not a BoardModel, such as a hexagon from the redirected click
            // callback, returns here after touch has already been restored.
            BoardModel fakePlayChain=arg instanceof BoardModel ?(BoardModel)arg :null;
            if(fakePlayChain==null) return;
            // The copy below assumes both chains have the same number of slots. Each slot's set is
            // written in index order.
            assert scene.board.getPlayChain().getSlotCount()==fakePlayChain.getSlotCount();

            scene.boardFX.activatePrescience();
            for(int i=0;i<fakePlayChain.getSlotCount();i++){
                scene.board.getPlayChain().setSet(i,fakePlayChain.getSet(i));
            }
            // Closing the prompt hands the hexagon click callback back to the board before the
            // power is charged.
            confirmer.close();
            usePower(DeckPower.ImprovedPrescience);
            updatePower(DeckPower.ImprovedPrescience);
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    Callback unlockAction = new Callback() {
        @Override
        public void run(Object arg) {
            // The OK button of this prompt only gives the board its touch back and applies
            // nothing.
            final Callback onConfirm=new Callback() {
	            @Override
	            public void run(Object arg) {
                    setBoardBusy(false);
	            }
            };
		    String text= MessageBase.getMessage(SceneAwardPower.PowerDesc.ImprovedPrescience.titleMessageId);
		    // While the prompt is open, hexagon clicks are routed to improvedPrescienceAction
		    // instead of the board's own callback.
		    confirmer.showPrompt(text,improvedPrescienceAction,onConfirm);
        }
    };

    /**
     * Runs for each hexagon clicked while the dragon slayer prompt is open. The burst and sound
     * play before validity is checked, so an invalid hexagon still gets feedback. The prompt then
     * stays open and aiming continues.
     */
    Callback dragonSlayerTargetAction=new Callback() {
        @Override
        public void run(Object arg) {
            Hexagon target=(Hexagon)arg;
            if(target==null || target==Hexagon.EMPTY) return;
            SceneBoardFX boardFX=scene.boardFX;
            ((BoardParticleEffects)boardFX.effects.effectsByType.get(EffectType.DragonSlayerAct)).playMinorBurst(target);
	        boardFX.playSfx("heroPowerDragonSlayer");
            // An empty, blocked, capture goal or light bringer hexagon is rejected. Only an
            // accepted target closes the prompt and charges the power.
            if( !target.isOccupied()
                    || target.isBlocked()
                    || target.getProgramKind()==ProgramKind.captureGoal
                    || target.getProgramKind()!=null && target.getProgramKind().getProgram()==TriggerProgram.lightBringer ) return;
            itemHandler.applyItem(target, BoardItem.DragonSlayer);
            confirmer.close();
            scene.boardFX.deactivateDragonSlayer();
	        usePower(DeckPower.DragonSlayer);
	        updatePower(DeckPower.DragonSlayer);

            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    Callback dragonSlayerClick=new Callback() {
        @Override
        public void run(Object arg) {
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
                    ) return;
            // If no occupied hexagon outside capture goals and light bringers exists, a message is
            // shown instead. Its title fills message 638 with the power's name.
            if (noSelectableHexagons(HeroPowerDeck.this)) {
                confirmer.showMessage(
                        String.format(
                                MessageBase.getMessage(638),
                                MessageBase.getMessage(SceneAwardPower.PowerDesc.DragonSlayer.titleMessageId)),
                        MessageBase.getMessage(639),
                        Callback.NOOP
                );

                return;
            }
            // The target action replaces the board's hexagon click callback. The OK button here
            // cancels: it closes the prompt and only turns off the aiming effect.
            confirmer.showPrompt(
                    MessageBase.getMessage(159),
                    dragonSlayerTargetAction,
    		    new Callback() {
    			    @Override
    			    public void run(Object arg) {
                        scene.boardFX.deactivateDragonSlayer();
    			    }
    		    }
            );
            SceneBoardFX boardFX=scene.boardFX;
            boardFX.aimingDragonSlayer=true;
            // Gdx.input reports screen pixels from the top left. Unprojecting through the default
            // stage camera turns them into stage coordinates, so the selection marker starts under
            // the pointer.
            float x= Gdx.input.getX(), y= Gdx.input.getY();
            Vector3 worldCoord = new Vector3(x,y, 0);
            worldCoord=((TreeContext)boardFX.board.getStages().get("default")).stage.getCamera().unproject(worldCoord);
            boardFX.dragonSlayerSelection.setPosition(worldCoord.x,worldCoord.y);
            boardFX.dragonSlayerSelection.setActive(true);
            boardFX.dragonSlayerSelection.setVisible(true);
            boardFX.dragonSlayerSelection.toFront();

	        // The shader is bound between begin and end so that its resolution uniform can be set
	        // to the default stage's current width and height.
	        boardFX.vignetteShader.begin();
	        boardFX.vignetteShader.setUniformf("resolution",((TreeContext)boardFX.board.getStages().get("default")).stage.getWidth(),((TreeContext)boardFX.board.getStages().get("default")).stage.getHeight());
	        boardFX.vignetteShader.end();

	        boardFX.floodOverlay.setColor(Color.BLUE);
            // Clearing the actions stops any running fade. The overlay then resets to transparent
            // and fades in over 2 seconds. It takes no touch, so hexagon clicks still reach the
            // board.
            boardFX.floodOverlay.clearActions();
            boardFX.floodOverlay.setTouchable(Touchable.disabled);
            boardFX.floodOverlay.toFront();
            boardFX.floodOverlay.addAction(Actions.sequence(
                    Actions.alpha(0f)
                    , Actions.hide()
                    , Actions.show()
                    , Actions.alpha(1f,2f)
            ));

	        boardFX.playSfx("heroPowerActivated");
        }
    };

    Callback rayClick = new Callback() {
        @Override
        public void run(Object arg) {
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
            ) return;
            if (noSelectableHexagons(HeroPowerDeck.this)) {
                confirmer.showMessage(
                        String.format(
                                MessageBase.getMessage(638),
                                MessageBase.getMessage(SceneAwardPower.PowerDesc.Ray.titleMessageId)),MessageBase.getMessage(639),
                        Callback.NOOP
                );
                return;
            }
            // The board takes no touch and the powers are hidden while the item plays out. Unlike
            // the targeted powers, updatePower is not called here.
            setBoardBusy(true);
            setPowersHidden(true);
            itemHandler.applyItem(Hexagon.EMPTY, BoardItem.Ray);
            usePower(DeckPower.Ray);
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    /**
     * Follows the same steps as rayClick: no target, board busy, powers hidden, and no updatePower
     * afterwards.
     */
    Callback berserkClick = new Callback() {
        @Override
        public void run(Object arg) {
            // This guard is the same as in every other power callback.
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
            ) return;
            if (noSelectableHexagons(HeroPowerDeck.this)) {
                confirmer.showMessage(
                        String.format(
                                MessageBase.getMessage(638),
                                MessageBase.getMessage(SceneAwardPower.PowerDesc.Berserk.titleMessageId)),MessageBase.getMessage(639),
                        Callback.NOOP
                );
                return;
            }
            setBoardBusy(true);
            setPowersHidden(true);
            itemHandler.applyItem(Hexagon.EMPTY, BoardItem.Berserk);
            usePower(DeckPower.Berserk);
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    /**
     * This is the bandit blade counterpart of dragonSlayerTargetAction. An invalid hexagon still
     * plays the burst and sound, and it leaves the prompt open.
     */
    Callback banditBladeTargetAction=new Callback() {
        @Override
        public void run(Object arg) {
            Hexagon target=(Hexagon)arg;
            if(target==null || target==Hexagon.EMPTY) return;
            SceneBoardFX boardFX=scene.boardFX;
            ((BoardParticleEffects)boardFX.effects.effectsByType.get(EffectType.BanditBladeAct)).playMinorBurst(target);
	        boardFX.playSfx("heroPowerBanditBlade");
            // These rules are the same as for dragon slayer: the target must be occupied and
            // unblocked, and it must not be a capture goal or a light bringer.
            if( !target.isOccupied()
                    || target.isBlocked()
                    || target.getProgramKind()==ProgramKind.captureGoal
                    || target.getProgramKind()!=null && target.getProgramKind().getProgram()==TriggerProgram.lightBringer
                    ) return;
            itemHandler.applyItem(target,BoardItem.BanditBlade);
            confirmer.close();
            // Passes true on a successful hit, while the cancel path below passes false.
            scene.boardFX.deactivateBandit(true);
	        usePower(DeckPower.BanditBlade);
	        updatePower(DeckPower.BanditBlade);
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    Callback banditBladeClick = new Callback() {
        @Override
        public void run(Object arg) {
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
            ) return;
            if (noSelectableHexagons(HeroPowerDeck.this)) {
                confirmer.showMessage(
                        String.format(
                                MessageBase.getMessage(638),
                                MessageBase.getMessage(SceneAwardPower.PowerDesc.BanditBlade.titleMessageId)),MessageBase.getMessage(639),
                        Callback.NOOP
                );
                return;
            }
            // Message 150 titles the prompt. As with dragon slayer, the OK button cancels rather
            // than confirms.
            confirmer.showPrompt(
                        MessageBase.getMessage(150),
                    banditBladeTargetAction,
                    new Callback() {
                    @Override
                    public void run(Object arg) {
                        scene.boardFX.deactivateBandit(false);
                    }
                }
            );
            SceneBoardFX boardFX=scene.boardFX;
            boardFX.aimingBandit=true;
            // As for dragon slayer, the pointer is unprojected into stage coordinates. Here it
            // places both the selection marker and the on-board blade image.
            float x= Gdx.input.getX(), y= Gdx.input.getY();
            Vector3 worldCoord = new Vector3(x,y, 0);
            worldCoord=((TreeContext)boardFX.board.getStages().get("default")).stage.getCamera().unproject(worldCoord);
            boardFX.banditBladeSelection.setPosition(worldCoord.x,worldCoord.y);
            boardFX.banditBladeSelection.setActive(true);
            boardFX.banditBladeSelection.setVisible(true);
            boardFX.banditBladeSelection.toFront();
            boardFX.banditBladeOnBoard.setPosition(worldCoord.x,worldCoord.y);
            boardFX.banditBladeOnBoard.setVisible(true);
            boardFX.banditBladeOnBoard.toFront();

	        boardFX.vignetteShader.begin();
	        boardFX.vignetteShader.setUniformf("resolution",((TreeContext)boardFX.board.getStages().get("default")).stage.getWidth(),((TreeContext)boardFX.board.getStages().get("default")).stage.getHeight());
	        boardFX.vignetteShader.end();

	        // Unlike the dragon slayer path, the actions are cleared before the colour is set. The
	        // same fade sequence follows.
	        boardFX.floodOverlay.clearActions();
            boardFX.floodOverlay.setColor(Color.FIREBRICK);
            boardFX.floodOverlay.setTouchable(Touchable.disabled);
            boardFX.floodOverlay.toFront();
            boardFX.floodOverlay.addAction(Actions.sequence(
                    Actions.alpha(0f)
                    , Actions.hide()
                    , Actions.show()
                    , Actions.alpha(1f,2f)
            ));

	        boardFX.playSfx("heroPowerActivated");
        }
    };

    /**
     * Returns true when no selectable hexagon carries the default program.
     */
    private static boolean noDefaultProgramHexagons(HeroPowerDeck deck){
        // A missing board counts as having no candidates. Otherwise the scan returns false at the
        // first occupied hexagon whose program is the default program.
        BasicBoard board=deck.scene.board;
        if(board==null) return true;
        for(Hexagon hexagon : board.getHexagonList()){
			if(    hexagon!=null
					&& hexagon.isOccupied()
					&& hexagon.getProgramKind()!=null
					&& hexagon.getProgramKind().getProgram()==TriggerProgram.defaultProgram
			) return false;
        }
        return true;
    }

    /**
     * Returns true when no selectable hexagon outside capture goals and light bringers exists.
     */
    private static boolean noSelectableHexagons(HeroPowerDeck deck){
        BasicBoard board=deck.scene.board;
        if(board==null) return true;
        for(Hexagon hexagon : board.getHexagonList()){
			// Returns false at the first non-null, occupied hexagon whose program is neither a
			// capture goal nor a light bringer. Null entries in the list are skipped.
			if(    hexagon!=null
					&& !(hexagon.getProgramKind()!=null && hexagon.getProgramKind().getProgram()==TriggerProgram.captureGoal)
					&& !(hexagon.getProgramKind()!=null && hexagon.getProgramKind().getProgram()==TriggerProgram.lightBringer)
					&& hexagon.isOccupied() ) return false;
        }
        return true;
    }

    Callback distortedConfusionClick = new Callback() {
        @Override
        public void run(Object arg) {
            if( HexagonMovedLock.instance.lockId>0
                    || FindChainEvaluatorLock.instance.lockCount>0
                    || FallingImages.pendingFalls>0
                    || scene.board.isTargetReached()
            ) return;
            // This power needs both a selectable hexagon and at least one occupied hexagon with
            // the default program. If either is missing, the message is shown instead.
            if (noSelectableHexagons(HeroPowerDeck.this) || noDefaultProgramHexagons(HeroPowerDeck.this)) {
                confirmer.showMessage(
                        String.format(
                                MessageBase.getMessage(638),
                                MessageBase.getMessage(SceneAwardPower.PowerDesc.DistortedConfusion.titleMessageId)),MessageBase.getMessage(639),
                        Callback.NOOP
                );
                return;
            }
            setBoardBusy(true);
            setPowersHidden(true);
            itemHandler.applyItem(Hexagon.EMPTY, BoardItem.DistortedConfusion);
            usePower(DeckPower.DistortedConfusion);
            if(!scene.levelStats.started) scene.levelStats.start();
        }
    };

    public final void show(){
        // Only shows the bar, and only when the scene has hero powers. It never hides it.
        if(scene.hasHeroPower()){
            powersGroup.setVisible(true);
        }
    }

    /**
     * Available coins are the user's saved coins plus the level's coins and score. For example,
     * with 100 saved coins, 20 level coins, a score of 0 and a cost of 50, the total is 120, and
     * -50 is passed to the level stats. On a shortfall it only logs, and since callers apply the
     * item first, the effect stays while nothing is charged.
     */
    public final void usePower(DeckPower power){
        User user=(User)scene.getUserProfile().getActiveUser();
        int totalCoins=user.getCoins()+scene.levelStats.getCoins()+scene.levelStats.getScore();
        if(totalCoins<power.boardItem.cost){
            Gdx.app.log(HeroPowerDeck.class.getSimpleName(),"WARNING: Power cost ("+power.boardItem.cost+") is higher than available coins ("+totalCoins+"). We don't abort because you're using a shell command, right?");
            return;
        }
        scene.levelStats.addCoins(-power.boardItem.cost);
	    scene.levelStats.markPowersUsed();
        // The coin display is refreshed after the level stats change, so it shows the deducted
        // amount.
        scene.boardUI.updateCoins();
    }

    /**
     * True hides all powers, and false re-shows the affordable ones.
     */
    public final void setPowersHidden(boolean hidden){
        if(hidden){
            hidePowers();
        }  else {
            updatePowers();
        }
    }

    public final void hide(){
        powersGroup.setVisible(false);
    }

    public void updatePower(DeckPower power){
        User user=(User)scene.getUserProfile().getActiveUser();
        // Treats missing level stats as zero. A power is shown only when it is affordable, hero
        // powers are enabled in the scene, and the user owns it.
        int totalCoins=(scene.levelStats!=null ?scene.levelStats.getCoins()+scene.levelStats.getScore() :0)+user.getCoins();
	    final boolean hasPower=user.hasHeroPower(power.ordinal());
	    setPowerVisible(power,totalCoins>=power.boardItem.cost && scene.heroPowerEnabled && hasPower);
    }

    /**
     * True makes the board untouchable and marks a layout as pending, and false restores touch.
     * The asserts require that the two calls alternate.
     */
    public final void setBoardBusy(boolean busy){
        // The layoutPending flag is set and cleared together with touchability. A busy call that
        // is not followed by a non-busy call trips the asserts the next time busy is set.
        BoardView boardView=scene.boardView;
        if(busy){
            assert boardView.isTouchable();
            assert !boardView.layoutPending;
            boardView.setTouchable(Touchable.disabled);
            boardView.layoutPending=true;
        }else{
            boardView.setTouchable(Touchable.enabled);
            boardView.layoutPending=false;
        }
    }

	/**
	 * Assigned state 2 marks a power whose reveal animation has not yet played. The animation runs
	 * and recomputes visibility when it ends. The state then drops to 1 and the profile is saved,
	 * so each power animates once. refreshPowers runs in every case, with or without hero powers.
	 */
	public final void animateAssignedPowers() {
        if(scene.hasHeroPower()){
            final User user=(User)scene.getUserProfile().getActiveUser();
	        final int powerCount=DeckPower.values().length;
	        for(int i=0;i<powerCount;i++){
				final DeckPower power=DeckPower.values()[i];
                if(heroPowers.containsKey(power)) {
	                HeroPower heroPower = heroPowers.get(power);
					// The loop index matches the constant's ordinal, so the same index reads and
					// writes the user's stored state.
					if (user.getHeroPower(i) == 2) {
                        Runnable action=new Runnable() {
							@Override
							public void run() {
								updatePowers();
							}
						};
						heroPower.show(action);
						user.assignHeroPower(i,1);
		                scene.getUserProfile().save();
					}}
            }
        }
        refreshPowers();
	}

	/**
	 * Hides every button and shows every frame. Cost labels and icons still follow ownership
	 * through setPowerVisible.
	 */
	public void hidePowers() {
		for ( DeckPower power: DeckPower.values()) {
			setPowerVisible(power,false);
		}
	}

	/**
	 * Hides the powers unless the play chain is at its start.
	 */
	public void refreshPowers() {
		// With the chain away from its start, the powers stay hidden. Otherwise each one is shown
		// or hidden by coins, ownership and the scene flag.
		if (!scene.board.getPlayChain().isAtStart()) {
			hidePowers();
		} else {
			updatePowers();
		}
	}

	/**
	 * Applies updatePower to every constant in ordinal order.
	 */
	void updatePowers() {
		for ( DeckPower power: DeckPower.values()) {
			updatePower ( power );
		}
	}

    /**
     * Marks the listener this class adds to the shared OK button, so a later PowerConfirmer can
     * find and remove it.
     */
    public static class PowerConfirmerListener extends ClickListener{}

    /**
     * Shows either a prompt that takes over hexagon clicks, or a timed message, in the shared
     * confirm group. The OK button closes the panel and then runs the current onConfirm callback.
     */
    static class PowerConfirmer{
        /**
         * Stored by showPrompt. showMessage leaves it as it is.
         */
        Callback pendingAction=Callback.NOOP;
        Callback onConfirm=Callback.NOOP;
        /**
         * Holds the board's hexagon click callback while a prompt has replaced it. NOOP means
         * nothing is saved.
         */
        Callback savedAction=Callback.NOOP;

        final HeroPowerDeck deck;
        final IKIGroup group;
        final IKILabel titleLabel;
        final IKILabel bodyLabel;
        final IKITextButton okButton;
        final PlayChainChooser chainChooser;

        public PowerConfirmer(final HeroPowerDeck deck, IKIGroup group, PlayChainChooser chainChooser){
            this.deck=deck;
            this.group=group;
            this.titleLabel =(IKILabel)group.findActor("lblPowerConfirmText");
            this.bodyLabel =(IKILabel)group.findActor("lblPowerConfirmTextBody");
            this.okButton=(IKITextButton)group.findActor("btnPowerConfirmOK");
            this.chainChooser=chainChooser;
            titleLabel.toFront();
            // The OK button belongs to the scene and can outlive a deck. Removing earlier
            // listeners of this type keeps one click from running the callbacks of several
            // confirmers.
            for (EventListener l:okButton.getListeners()) {
                if(l instanceof PowerConfirmerListener) okButton.removeListener(l);
            }
            okButton.addListener(new PowerConfirmerListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Closing first restores the board's hexagon callback and the power bar before
                    // the confirm callback runs.
                    close();
                    onConfirm.run(null);
                }
            });
        }

        /**
         * Restores the saved callback only if a prompt replaced it, then hides the panel. The
         * power bar reappears only when the scene has hero powers. The assert repeats the
         * enclosing condition.
         */
        public final void close(){
            if(savedAction!=Callback.NOOP){
                assert savedAction!=Callback.NOOP;
                deck.scene.boardView.setHexClickedCallback(savedAction);
                savedAction=Callback.NOOP;
            }
            group.setVisible(false);
            deck.show();
        }

        /**
         * Hides the power bar and the chain views, then swaps the board's hexagon click callback
         * for the given action. The assert requires a close between two prompts, so the saved
         * original callback is never overwritten.
         */
        public final void showPrompt(String title,final Callback action, Callback onConfirm) {
            deck.hide();
            this.titleLabel.setFontColor("000000ff");
		    this.titleLabel.setText( title );
            // The title width and the OK button's centring use a fixed 1920-unit span, while the
            // vertical positions go through SceneScaling.
            this.titleLabel.setWidth(1920f);
            this.titleLabel.setAlignment(Align.center);
            this.titleLabel.setPosition(0f, SceneScaling.scaleY(146));
            this.bodyLabel.setVisible(false);
            this.chainChooser.hideViews();
            this.group.setVisible(true);
            this.pendingAction=action;
            this.onConfirm=onConfirm;
            Callback prompt=this.pendingAction;
            assert savedAction==Callback.NOOP;
            savedAction=deck.scene.boardView.getHexClickedCallback();
            deck.scene.boardView.setHexClickedCallback(prompt);
            this.okButton.setPosition((1920f-this.okButton.getWidth())*0.5f,SceneScaling.scaleY(8));
        }

        /**
         * Unlike showPrompt, this leaves hexagon clicks with the board and sets no pending action.
         * The body wraps inside 960 × 1.28 = 1228.8 units.
         */
        public final void showMessage(String title,String message, final Callback onConfirm) {
            deck.hide();
            deck.scene.playSound("heroPowerSilence");
            this.titleLabel.setFontColor("A52A2Aff");
            this.titleLabel.setText(title);
            this.titleLabel.setWidth(1920f);
            this.titleLabel.setAlignment(Align.center);
            this.titleLabel.setPosition(0f, SceneScaling.scaleY(146));
            this.bodyLabel.setText( message );
            this.bodyLabel.setWidth(960*1.28f);
            this.bodyLabel.setAlignment(Align.center);
            this.bodyLabel.setWrap(true);
            this.bodyLabel.setPosition(SceneScaling.scaleX(320),SceneScaling.scaleY(65));
            this.bodyLabel.setVisible(true);
            this.chainChooser.hideViews();
            this.group.setVisible(true);
            this.onConfirm=onConfirm;
            this.okButton.setPosition(SceneScaling.scaleX(1600),SceneScaling.scaleY(8));
            // Clearing first cancels an earlier timer. After 5 seconds the panel closes itself,
            // but only if the power bar is still hidden, which is the case when nothing else has
            // closed it.
            this.group.clearActions();
            this.group.addAction(
                    Actions.sequence(
                            Actions.delay(5f)
                            ,Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if(deck!=null && deck.powersGroup!=null && !deck.powersGroup.isVisible()) close();
                                }
                            })
                    )
            );
        }
    }

    /**
     * Builds three candidate chain models, each with the base play chain's spec, and attaches each
     * one to its own view inside the confirm group.
     */
    static class PlayChainChooser{
        final int slotCount;
        final Array<BoardModel> chains;
        final Array<PlayChainView> chainViews;
        Callback chainCallback;

        public PlayChainChooser(IKIGroup parent, BoardModel basePlayChain){
            this.slotCount=3;
            this.chains=new Array<BoardModel>(slotCount);
            this.chainViews=new Array<PlayChainView>(slotCount);
            this.chainCallback=Callback.NOOP;
            int chainSlotCount=basePlayChain.getSlotCount();
            // Views start further right when the base chain has 3 slots. Each view is spaced by
            // one slot width more than the chain length. For example, with 3 slots, view i is at i
            // × scaleX(100) × 4 + scaleX(390).
            float startX=chainSlotCount==3 ?SceneScaling.scaleX(390) :SceneScaling.scaleX(240);
            for(int i=0;i<slotCount;i++){
                BoardModel chain=new BoardModel(basePlayChain.getSpec());
                PlayChainView chainView=new PlayChainView();
                this.chains.add(chain);
                this.chainViews.add(chainView);
                chain.attachView(chainView);
                final String VIEW_BASE_NAME="PlayChainChooser";
                String name=String.format("%s%d",VIEW_BASE_NAME,i+1);
                // Any actor already under the same name is removed, so rebuilding a deck over the
                // same group does not stack duplicate views.
                Actor actor=parent.findActor(name);
                if(actor!=null) actor.remove();
                chainView.setName(name);
                parent.addActor(chainView);
                chainView.setPosition(i*(SceneScaling.scaleX(100)*(chainSlotCount+1))+startX,SceneScaling.scaleY(30));
            }
        }

        public final void showViews(){
            for(PlayChainView obj:chainViews){
                obj.setVisible(true);
            }
        }

        public final void hideViews(){
            for(PlayChainView obj:chainViews){
                obj.setVisible(false);
            }
        }
    }

    /**
     * On click, runs its callback with its own model as the argument. improvedPrescienceAction,
     * for example, treats a BoardModel argument as the chosen chain.
     */
    static class ChainClickListener extends ClickListener{
        final HeroPowerDeck.PlayChainChooser chooser;
        final Callback callback;
        final BoardModel model;


        ChainClickListener(HeroPowerDeck.PlayChainChooser chooser,Callback callback,BoardModel model){
            super();
            this.chooser=chooser;
            this.callback=callback;
            this.model=model;
        }

        @Override
        public void clicked(InputEvent event,float x,float y){
            callback.run(model);
        }
    }
}
