/*
 * Runs a boss battle on top of the board scene: the player's chains and powers drain a rival's
 * energy, and the rival takes turns that apply effects to the board. loadBoard builds the board
 * data and calls setupBoard, which loads the boss spec, creates the rival state, points the runner
 * of each battle Effect at actionCallback, gathers the particle and image actors and plays the
 * versus intro. setupInteraction then installs a BattleBoardDynamics controller whose callbacks
 * heal the rival, react to hits and report a stalled board. On each rival effect, actionCallback
 * waits, then sends scale placements to the fly animator and every other effect to effectCallback,
 * which plays the attack and applies the effect. The flags rivalTurnActive, healing, skipAllowed,
 * pendingBonus and battleFinished coordinate input, powers and these timed scene2d action chains.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.LevelCards;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.BasicBoard;
import com.valretia.dragonscales.boards.BoardQueue;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.CellGrid;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.dynamics.BattleBoardDynamics;
import com.valretia.dragonscales.boards.effects.ActorAnimations;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.effects.BoardFlyAnimator;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.gate.ActionGate;
import com.valretia.dragonscales.boards.rival.Boss;
import com.valretia.dragonscales.boards.rival.BossSpec;
import com.valretia.dragonscales.boards.rival.Effect;
import com.valretia.dragonscales.boards.rival.EffectApplication;
import com.valretia.dragonscales.boards.rival.RivalBase;
import com.valretia.dragonscales.boards.rival.RivalBoard;
import com.valretia.dragonscales.boards.rival.SimpleRival;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.boards.setup.ChainRuleFactory;
import com.valretia.dragonscales.boards.setup.PlayChainType;
import com.valretia.dragonscales.scenes.extra.HeroPower;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.effects.ScaledDrawableActor;
import com.valretia.osiki.extra.Callback;

public class SceneBoardBattle
extends SceneBoard {
	/**
	 * Anchor of the boss portrait. The rival message cloud, boss name plate, energy bar, fly
	 * animator start point, heal target and defeat effects are placed relative to this point.
	 */
	float boardX = 60.0f;
	float boardY = 560.0f;
	/**
	 * Rebuilt by every setupBoard call. The previous instance is disposed and removed from the
	 * stage root first. Its start point is the right edge and vertical middle of the scaled boss
	 * portrait.
	 */
	BoardFlyAnimator enemyFlyView = null;
	final float spawnDelay = 3.0f;
	final float rivalHitDelay = 8.0f;
	final float floatHeight = 3.0f;
	final float shakeDistance = 5.0f;
	final float shakeDelay = 5.0f;
	/**
	 * Holds Boss.NONE until setupBattle loads the spec for the current level.
	 */
	BossSpec battleData = Boss.NONE;
	/**
	 * Null until setupBattle runs. Most callbacks below dereference it without a check, so they
	 * depend on setupBoard having run.
	 */
	RivalBase rivalState = null;
	/**
	 * Clones made by spawnSummonParticles. setupBoard disposes and clears them, and clears
	 * particlePool with them.
	 */
	Array<EditableWidget> tempParticles = new Array<>();
	/**
	 * Set by the first effect of a rival turn and cleared by turnEndCallback. Because of this,
	 * initWellDoneViews runs once per rival turn and not once per effect.
	 */
	protected boolean rivalTurnActive = false;
	protected final float baseDelay = 1.7f;
	/**
	 * Reset by initWellDoneViews to 1.7, plus 2.3 when a hit bonus is pending. actionCallback
	 * waits this plus 0.7 before each effect. For example, after a hit the wait is 1.7 + 2.3 + 0.7
	 * = 4.7 s; without a hit it is 2.4 s.
	 */
	protected float currentDelay = 1.7f;
	/**
	 * Raised by onRivalHit and consumed by the next initWellDoneViews, which lengthens the rival's
	 * turn intro so it does not overlap the hit view.
	 */
	boolean pendingBonus = false;
	/**
	 * Installed as rivalState.onTurnReady in setupBoard, so the next effect after it starts a
	 * fresh turn intro.
	 */
	final Callback turnEndCallback = new Callback(){

		@Override
		public void run(Object object) {
			SceneBoardBattle.this.rivalTurnActive = false;
		}
	};
	/**
	 * The runner of all seven battle effects, set in setupBoard. Each call receives the
	 * EffectApplication and schedules its own delayed action on the stage root. The delay counts
	 * from that call, not from the previous effect.
	 */
	final Callback actionCallback = new Callback(){

		@Override
		public void run(Object object) {
			final EffectApplication application = (EffectApplication)object;
			// initWellDoneViews clears the root's actions. It runs before the addAction below, so
			// the effect queued here is not wiped.
			if (!SceneBoardBattle.this.rivalTurnActive) {
				SceneBoardBattle.this.initWellDoneViews();
				SceneBoardBattle.this.rivalTurnActive = true;
			}
			SceneBoardBattle.this.stages.get("default").stage.getRoot().addAction(Actions.sequence(Actions.delay(SceneBoardBattle.this.currentDelay + 0.7f), Actions.run(new Runnable(){

				@Override
				public void run() {
					// Scale placements are handed to enemyFlyView rather than played here. Every
					// other effect goes straight to effectCallback.
					if (application.effect == Effect.PLACE_SCALE) {
						SceneBoardBattle.this.enemyFlyView.setOnDone(application);
					} else {
						SceneBoardBattle.this.effectCallback.run(application);
					}
				}
			})));
		}
	};
	/**
	 * Plays the visual for one rival effect and applies the effect's event. Some effects apply the
	 * event at once; others apply it on a delayed action on bossImage, so the animation starts
	 * first. It is also enemyFlyView's done callback, set in setupBoard.
	 */
	final Callback effectCallback = new Callback(){

		@Override
		public void run(Object object) {
			final EffectApplication application = (EffectApplication)object;
			switch (application.effect) {
				// Invisibility effects apply the event first and then play the attack on the same
				// hexagon.
				case SET_INVISIBLE: 
				case SET_INVISIBLE_NON_ACCUMULATIVE: {
					application.effect.applyEvent(application);
					SceneBoardBattle.this.battleAttackInvisible(application.hexagon);
					break;
				}
				// A berserk destroy shakes the camera and jitters the chains only when no shake is
				// already running, so shakes do not stack. The explosion starts at once, and the
				// event follows 0.5 s later.
				case DESTROY_BERSERK: {
					if (!SceneBoardBattle.this.cameraShaking) {
						SceneBoardBattle.this.shakeCamera();
						SceneBoardBattle.this.jitterChains();
					}
					SceneBoardBattle.this.explodeHexagon(application.hexagon);
					// These delayed events live on bossImage's action list. tryRecoverRivalEnergy
					// and the defeat path in furyStormEffect call bossImage.clearActions, which
					// drops any that are still waiting.
					SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){

						@Override
						public void run() {
							application.effect.applyEvent(application);
						}
					})));
					break;
				}
				// Slayer destroys apply the event immediately, with their own attack animation.
				case DESTROY_SLAYER: {
					application.effect.applyEvent(application);
					SceneBoardBattle.this.battleAttackDestroySlayer(application.hexagon);
					break;
				}
				// A plain destroy plays the explosion and a ray on the hexagon, then applies the
				// event after 0.5 s.
				case DESTROY: {
					SceneBoardBattle.this.explodeHexagon(application.hexagon);
					SceneBoardBattle.this.battleAttackRay(application.hexagon);
					SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){

						@Override
						public void run() {
							application.effect.applyEvent(application);
						}
					})));
					break;
				}
				// A potion attack waits a full second before its event is applied.
				case POTION: {
					SceneBoardBattle.this.battleAttackPotion(application.hexagon);
					SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable(){

						@Override
						public void run() {
							application.effect.applyEvent(application);
						}
					})));
					break;
				}
				// Every remaining effect, PLACE_SCALE included once its flight is done, is applied
				// immediately and then shown with the scale attack.
				default: {
					application.effect.applyEvent(application);
					SceneBoardBattle.this.battleAttackScale(application.hexagon);
				}
			}
			// If the effect just dispatched left the board stalled, the persistent lose message
			// and the "boardLocked" helper are shown.
			if (SceneBoardBattle.this.board.isStalled()) {
				SceneBoardBattle.this.rivalMessageCallback.run(null);
			}
		}
	};
	/**
	 * Reusable clones of the potion-activated effect. spawnSummonParticles takes the first one
	 * that is not active and clones a new one only when none is idle.
	 */
	final Array<IKIParticles> particlePool = new Array<>();
	/**
	 * Records every clone made by spawnSummonParticles, alongside tempParticles.
	 */
	final Array<EditableWidget> createdParticles = new Array<>();
	/**
	 * These effects are looked up by name in setupBoard and switched to non-looping, so each plays
	 * once per activation.
	 */
	IKIParticles potionActivatedParticles = null;
	IKIParticles battlePotionParticles = null;
	IKIParticles battleDefeatParticles = null;
	IKIParticles battleShatterParticles = null;
	IKIParticles defeatSmokeParticles = null;
	IKIParticles avatarBgParticles = null;
	IKIParticles avatarBgParticles2 = null;
	/**
	 * Message and portrait actors, resolved by name in setupBoard. The boss portrait is chosen by
	 * the battle spec's image name.
	 */
	IKILabel rivalMessageLabel = null;
	IKIImage rivalMessageCloud = null;
	IKIImage avatarImage = null;
	IKIImage bossImage = null;
	IKIImage bossEmptyCircle = null;
	/**
	 * Looked up in setupBoard. createBossImage clones into it, so the unlock callback needs
	 * setupBoard to have run.
	 */
	IKIWindow colosseumUnlockWindow = null;
	IKILabel winDescriptionLabel = null;
	IKIImage bossUnlockImage = null;
	/**
	 * Set when the rival dies in furyStormEffect. After that, further fury storms do nothing.
	 * setupBoard resets it for the next battle.
	 */
	boolean battleFinished = false;
	IKIParticles explosionParticles = null;
	/**
	 * Registered through rivalState.setSkipEnd and ends a silence started by silenceEffect. It
	 * marks the silence power as shown and active, flies the two chains off, shakes the boss,
	 * bursts the break particles and restores the boss from the gray tint to white.
	 */
	final Callback attackAnimation = new Callback(){

		@Override
		public void run(Object object) {
			SceneBoardBattle.this.silenceParticles.setVisible(false);
			SceneBoardBattle.this.silencePower.setShown(true);
			SceneBoardBattle.this.silenceActive = true;
			// The same scaled 200 px diagonal that silenceEffect uses to bring the chains in, so
			// the exit retraces the entry.
			float offset = SceneScaling.scaleY(200.0f);
			SceneBoardBattle.this.chainLeftImage.clearActions();
			// After 0.5 s each chain fades while sliding down and outward over 0.2 s. It is then
			// hidden and its alpha reset to 1, so silenceEffect can show it again fully opaque.
			SceneBoardBattle.this.chainLeftImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.parallel(Actions.fadeOut(0.2f), Actions.moveBy(- offset, - offset, 0.2f)), Actions.hide(), Actions.alpha(1.0f)));
			SceneBoardBattle.this.chainRightImage.clearActions();
			SceneBoardBattle.this.chainRightImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.parallel(Actions.fadeOut(0.2f), Actions.moveBy(offset, - offset, 0.2f)), Actions.hide(), Actions.alpha(1.0f)));
			// The resting position is captured before the shake. Each random hop of up to 10
			// scaled px snaps back here, so five hops never drift the portrait away.
			float bossX = SceneBoardBattle.this.bossImage.getX();
			float bossY = SceneBoardBattle.this.bossImage.getY();
			// shake the boss image before showing the break particles
			SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.moveBy(SceneScaling.scaleX(MathUtils.random(-10.0f, 10.0f)), SceneScaling.scaleY(MathUtils.random(-10.0f, 10.0f)), 0.07f), Actions.moveTo(bossX, bossY), Actions.moveBy(SceneScaling.scaleX(MathUtils.random(-10.0f, 10.0f)), SceneScaling.scaleY(MathUtils.random(-10.0f, 10.0f)), 0.07f), Actions.moveTo(bossX, bossY), Actions.moveBy(SceneScaling.scaleX(MathUtils.random(-10.0f, 10.0f)), SceneScaling.scaleY(MathUtils.random(-10.0f, 10.0f)), 0.07f), Actions.moveTo(bossX, bossY), Actions.moveBy(SceneScaling.scaleX(MathUtils.random(-10.0f, 10.0f)), SceneScaling.scaleY(MathUtils.random(-10.0f, 10.0f)), 0.07f), Actions.moveTo(bossX, bossY), Actions.moveBy(SceneScaling.scaleX(MathUtils.random(-10.0f, 10.0f)), SceneScaling.scaleY(MathUtils.random(-10.0f, 10.0f)), 0.07f), Actions.run(new Runnable(){

				@Override
				public void run() {
					// The burst is placed at a quarter of the portrait's unscaled width and height
					// from its corner, the same point silenceEffect uses for the silence
					// particles.
					SceneBoardBattle.this.silenceBreakParticles.setPosition(SceneBoardBattle.this.bossImage.getX() + SceneBoardBattle.this.bossImage.getWidth() * 0.25f, SceneBoardBattle.this.bossImage.getY() + SceneBoardBattle.this.bossImage.getHeight() * 0.25f);
					SceneBoardBattle.this.silenceBreakParticles.toFront();
					SceneBoardBattle.this.silenceBreakParticles.setVisible(true);
					SceneBoardBattle.this.silenceBreakParticles.setActive(true);
				}
			}), Actions.moveTo(bossX, bossY), Actions.color(Color.WHITE)));
		}
	};
	/**
	 * Created in setupInteraction. It exposes rivalPieces and hasFormedChains, which the heal
	 * logic reads.
	 */
	BattleBoardDynamics battleBoard = null;
	/**
	 * Shows a lose line with no timed hide, so the cloud stays up until hideRivalMessage runs. It
	 * is also the controller's onStalled callback and is fired by effectCallback and
	 * initPowerViews when the board is stalled.
	 */
	final Callback rivalMessageCallback = new Callback(){

		@Override
		public void run(Object object) {
			String message = SceneBoardBattle.this.rivalState.randomLose();
			assert (SceneBoardBattle.this.rivalMessageCloud != null);
			SceneBoardBattle.this.rivalMessageCloud.toFront();
			// The cloud sits at boardX, with its bottom 40 scaled px below the top of the scaled
			// boss portrait.
			SceneBoardBattle.this.rivalMessageCloud.setPosition(SceneBoardBattle.this.boardX, - SceneScaling.scaleY(40.0f) + SceneBoardBattle.this.boardY + SceneBoardBattle.this.bossImage.getHeight() * SceneBoardBattle.this.bossImage.getScaleY());
			SceneBoardBattle.this.rivalMessageCloud.setVisible(true);
			SceneBoardBattle.this.rivalMessageCloud.clearActions();
			SceneBoardBattle.this.rivalMessageCloud.addAction(Actions.sequence(Actions.show()));
			assert (SceneBoardBattle.this.rivalMessageLabel != null);
			SceneBoardBattle.this.rivalMessageLabel.toFront();
			SceneBoardBattle.this.rivalMessageLabel.setText(message);
			// In libGDX, alignment value 8 is Align.left, so wrapped lines start flush left inside
			// the 550 px width.
			SceneBoardBattle.this.rivalMessageLabel.setAlignment(8);
			SceneBoardBattle.this.rivalMessageLabel.setWrap(true);
			SceneBoardBattle.this.rivalMessageLabel.setWidth(550.0f);
			SceneBoardBattle.this.rivalMessageLabel.setPosition(SceneBoardBattle.this.rivalMessageCloud.getX() + SceneScaling.scaleX(30.0f), SceneBoardBattle.this.rivalMessageCloud.getY() + SceneScaling.scaleY(100.0f));
			SceneBoardBattle.this.rivalMessageLabel.clearActions();
			SceneBoardBattle.this.rivalMessageLabel.addAction(Actions.sequence(Actions.show()));
			SceneBoardBattle.this.showHelperMessage("boardLocked");
		}
	};
	/**
	 * Queued by launchMinigame through addPendingCallback. It fills and pops up the colosseum
	 * unlock window with a fresh clone of the boss portrait.
	 */
	final Callback bossUnlockCallback = new Callback(){

		@Override
		public void run(Object object) {
			// The previous clone is removed first, so repeated unlocks leave a single portrait in
			// the window.
			if (SceneBoardBattle.this.bossUnlockImage != null) {
				SceneBoardBattle.this.bossUnlockImage.remove();
			}
			String bossName = SceneBoardBattle.this.getBossNameText();
			SceneBoardBattle.this.bossUnlockImage = SceneBoardBattle.this.createBossImage();
			SceneBoardBattle.this.bossUnlockImage.setPosition(SceneScaling.scaleX(90.0f), SceneScaling.scaleY(400.0f));
			SceneBoardBattle.this.winDescriptionLabel.setAlign(1);
			SceneBoardBattle.this.winDescriptionLabel.setWidth(800.0f);
			SceneBoardBattle.this.winDescriptionLabel.setWrap(true);
			// The colour markup in the text below needs markupEnabled. This flag lives on the
			// font's shared data, so it applies to every label that uses the same font.
			// "[#324F17]" colours the boss name and "[]" returns to the previous colour.
			SceneBoardBattle.this.winDescriptionLabel.getStyle().font.getData().markupEnabled = true;
			SceneBoardBattle.this.winDescriptionLabel.setText(String.format(MessageBase.getMessage(42) + "[#324F17]" + bossName + "[]" + MessageBase.getMessage(43)));
			SceneBoardBattle.this.winDescriptionLabel.setPosition(SceneScaling.scaleX(45.0f), SceneScaling.scaleY(270.0f));
			SceneBoardBattle.this.modalWindow = SceneBoardBattle.this.colosseumUnlockWindow;
			SceneBoardBattle.this.colosseumUnlockWindow.toFront();
			SceneBoardBattle.this.colosseumUnlockWindow.setModal(true);
			SceneBoardBattle.this.colosseumUnlockWindow.clearActions();
			SceneBoardBattle.this.colosseumUnlockWindow.setOrigin(1);
			// With the origin at the centre (Align.center is 1), the window starts at half size,
			// becomes visible, and bounces to full size over 1 s.
			SceneBoardBattle.this.colosseumUnlockWindow.addAction(Actions.sequence(ScaleTo.scaleTo(0.5f, 0.5f), Actions.show(), ScaleTo.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.bounceOut)));
			SceneBoardBattle.this.showHelperMessage("boardBattleBossUnlocked");
		}
	};
	/**
	 * The effects launched by the latest spawnSummonParticles call, cleared on each call.
	 * tryRecoverRivalEnergy flies them toward the boss.
	 */
	private Array<IKIParticles> activeParticles = new Array<>();
	final float idleDelay = 1.0f;
	/**
	 * Assigned in setupBossHeader. updateEnergyDisplay uses both, so it cannot run before the
	 * header has been built.
	 */
	Label energyLabel;
	ScaledDrawableActor energyBarFill;
	/**
	 * True while a potion heal or a hit-triggered summon is playing. isPowerBlocked refuses hero
	 * powers while it is set.
	 */
	protected boolean healing = false;
	/**
	 * True for the 2.3 s hit view after onRivalHit, during which hero powers are blocked.
	 */
	protected boolean skipAllowed = false;

	public SceneBoardBattle(String name, IKIApplicationListener listener) {
		super(name, listener);
	}

	public SceneBoardBattle(String name, IKIApplicationListener listener, String source) {
		super(name, listener, source);
	}

	/**
	 * Uses the spec's reward as the full-energy value. Health is clamped at 0 for the bar and
	 * label, while the log prints the raw value. For example, health 450 with a reward of 1500
	 * gives a fill scale of 0.3 and the label "450/1500".
	 */
	private void updateEnergyDisplay() {
		assert (this.rivalState != null);
		int health = Math.max(0, this.rivalState.health);
		this.energyBarFill.setClampedScaleX(health * 1.0f / this.battleData.getReward());
		this.energyLabel.setText(health + "/" + this.battleData.getReward());
		Gdx.app.log("SceneBoardBattle", "Rival Energy => " + this.rivalState.health + "/" + this.battleData.getReward());
	}

	/**
	 * Pending show and hide sequences are cleared first, so a timed hide from showRivalMessage
	 * cannot fire later against a freshly shown message.
	 */
	private void hideRivalMessage() {
		this.rivalMessageCloud.clearActions();
		this.rivalMessageLabel.clearActions();
		this.rivalMessageCloud.setVisible(false);
		this.rivalMessageLabel.setVisible(false);
	}

	protected static boolean advanceMinigameCounter() {
		return true;
	}

	/**
	 * The stalled state is read before super runs, so the persistent lose message is hidden only
	 * if the board was stalled when the power was used.
	 */
	@Override
	protected final void activateRay() {
		boolean stalled = this.board.isStalled();
		super.activateRay();
		if (stalled) {
			this.hideRivalMessage();
		}
	}

	@Override
	protected final void activateBerserk() {
		boolean stalled = this.board.isStalled();
		super.activateBerserk();
		if (stalled) {
			this.hideRivalMessage();
		}
	}

	/**
	 * Fury storm hides any rival message unconditionally before the base effect runs.
	 */
	@Override
	protected final void activateFuryStorm() {
		this.hideRivalMessage();
		super.activateFuryStorm();
	}

	/**
	 * Opens a rival turn. It blocks touch, saves and clears hero powers, spotlights the boss, then
	 * runs a timeline on the stage root that dims the whole scene and finally hands control back.
	 * The timeline is: taunt after the bonus delay, 1.7 s wait, 1.5 s fade to half alpha, 1.8 s
	 * hold, and 1.0 s fade back. Touch and powers return after 6.0 s, or 8.3 s when a hit bonus
	 * was pending.
	 */
	protected final void initWellDoneViews() {
		this.disableBoardTouch();
		this.saveHeroPowerState();
		this.clearHeroPowers();
		this.showHelperMessage("battleRivalActivated");
		this.avatarBgParticles.toFront();
		this.bossImage.toFront();
		this.effectsGroup.toFront();
		this.battleDefeatParticles.toFront();
		this.battleShatterParticles.toFront();
		// The glow particles are centred on the boss portrait using its current scale.
		this.avatarBgParticles.setPosition(this.bossImage.getX() + this.bossImage.getWidth() * 0.5f * this.bossImage.getScaleX(), this.bossImage.getY() + this.bossImage.getHeight() * 0.5f * this.bossImage.getScaleY());
		this.avatarBgParticles.setActive(true);
		this.avatarBgParticles.show();
		this.gotRivalHitLabel.toFront();
		this.currentDelay = 1.7f;
		// The 2.3 s bonus equals the hit view's length in onRivalHit, so the taunt waits until
		// that animation is over.
		float bonusDelay = this.pendingBonus ? 2.3f : 0.0f;
		this.pendingBonus = false;
		this.currentDelay += bonusDelay;
		Group group = this.stages.get("default").stage.getRoot();
		// Clearing the root's actions cancels any sequence still pending there before the new turn
		// timeline is queued.
		group.clearActions();
		group.addAction(Actions.sequence(Actions.delay(bonusDelay), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.advanceMinigameCounter();
				SceneBoardBattle.this.showRivalMessage(SceneBoardBattle.this.rivalState.randomTaunt(), 3.0f);
			}
		}), Actions.delay(this.currentDelay - bonusDelay), Actions.alpha(0.5f, 1.5f), Actions.delay(1.8f), Actions.alpha(1.0f, 1.0f), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.enableBoardTouch();
				SceneBoardBattle.this.initPowerViews();
				SceneBoardBattle.this.restoreHeroPowerState();
			}
		})));
	}

	/**
	 * Moves the spotlight from the boss to the player's avatar at the end of a rival turn and at
	 * the end of the intro. If the board is stalled by then, the lock message is shown.
	 */
	protected final void initPowerViews() {
		this.showHelperMessage("battleAvatarActivated");
		this.avatarBgParticles.toFront();
		this.avatarImage.toFront();
		this.effectsGroup.toFront();
		this.avatarBgParticles.setPosition(this.avatarImage.getX() + this.avatarImage.getWidth() * 0.5f * this.avatarImage.getScaleX(), this.avatarImage.getY() + this.avatarImage.getHeight() * 0.5f * this.avatarImage.getScaleY());
		this.avatarBgParticles.setActive(true);
		this.avatarBgParticles.show();
		if (this.board.isStalled()) {
			this.rivalMessageCallback.run(null);
		}
	}

	/**
	 * Pops the damage label that showDamageText prepared, offset 140 by 160 scaled px from the
	 * boss portrait's corner, for 2 seconds.
	 */
	protected final void refreshPowers() {
		ActorAnimations.playPopupTimed(this.gotRivalHitLabel, this.bossImage.getX() + SceneScaling.scaleX(140.0f), this.bossImage.getY() + SceneScaling.scaleY(160.0f), 2.0f);
	}

	/**
	 * Runs on the rival's defeat. It unlocks the boss for the colosseum once and queues the unlock
	 * window; Boss.ELF never goes through this.
	 */
	protected void launchMinigame() {
		if (Boss.ELF != this.battleData) {
			User user = (User)this.hub.userManager.getActiveUser();
			assert (user != null);
			// The battle id must be a key of MessageBase.idToIndex; the mapped index selects the
			// boss in the user's locked set.
			int battleId = this.battleData.getBattleId();
			assert (MessageBase.idToIndex.containsKey(battleId));
			int bossIndex = MessageBase.idToIndex.get(battleId);
			// The unlock window is queued only while the boss is still locked, so it appears once
			// per boss across battles.
			if (user.hasLockedBoss(bossIndex)) {
				user.setLockedBoss(bossIndex, false);
				this.addPendingCallback(this.bossUnlockCallback);
			}
		}
	}

	/**
	 * Starts one heal effect on the first view of each rival piece. It reuses idle pool entries
	 * and clones new ones from the potion-activated template as needed. The effects stay in place
	 * until tryRecoverRivalEnergy sends them to the boss.
	 */
	protected final void spawnSummonParticles() {
		this.activeParticles.clear();
		for (Hexagon hexagon : this.battleBoard.rivalPieces) {
			float x = ((HexCellView)hexagon.getViews().first()).getX();
			float y = ((HexCellView)hexagon.getViews().first()).getY();
			// reuse an idle effect from the pool, or clone a new one
			IKIParticles particles = null;
			for (IKIParticles candidate : this.particlePool) {
				if (candidate.isActive()) continue;
				particles = candidate;
				break;
			}
			if (particles == null) {
				// Clones are parented to the default stage root, loop off, hidden and not
				// touchable until shown below.
				particles = (IKIParticles)this.potionActivatedParticles.cloneWidget(this.stages.get("default").stage.getRoot());
				this.tempParticles.add(particles);
				this.createdParticles.add(particles);
				particles.setLoop(false);
				particles.setVisible(false);
				particles.setTouchable(Touchable.disabled);
				this.particlePool.add(particles);
			}
			// Effects shrink with cells narrower than 39.68 px and are capped at full size. For
			// example, a 19.84 px cell gives scale 0.5, so the effect sits 35 by 30 px from the
			// cell view; cells 39.68 px or wider keep scale 1 and a 70 by 60 offset.
			float scale = Math.min(1.0f, HexMetrics.cellWidth / 39.68f);
			particles.setScaleEffect(scale);
			particles.setPosition(x + 70.0f * scale, y + 60.0f * scale);
			particles.toFront();
			particles.setActive(true);
			particles.show();
			particles.clearActions();
			this.activeParticles.add(particles);
		}
	}

	/**
	 * Clones the boss asset actor into the unlock window, so colosseumUnlockWindow must already be
	 * resolved by setupBoard.
	 */
	protected IKIImage createBossImage() {
		assert (this.colosseumUnlockWindow != null);
		return (IKIImage)((IKIImage)this.getActor(this.battleData.getAssetKey())).cloneWidget(this.colosseumUnlockWindow);
	}

	/**
	 * Overridable hook that maps a boss id to its spec. setupBattle and createBoardData both call
	 * it with the current level.
	 */
	protected BossSpec loadBattleData(int id) {
		return Boss.fromId(id);
	}

	/**
	 * Builds the rival from the current spec, passing the reward as the first constructor
	 * argument, and fills in its message lines. The randomTaunt, randomHit, randomLose and similar
	 * calls draw from these lines.
	 */
	protected final RivalBase createRivalState() {
		BossSpec bossSpec = this.battleData;
		SimpleRival simpleRival = new SimpleRival(bossSpec.getReward(), bossSpec.getTurnLimit(), bossSpec.getActions());
		bossSpec.fillMessages(simpleRival);
		return simpleRival;
	}

	@Override
	protected final BasicBoard createBoard(BoardState boardState) {
		RivalBase rivalBase = this.rivalState;
		BoardQueue boardQueue = ChainRuleFactory.createRule(boardState.chainType);
		RivalBoard rivalBoard = new RivalBoard(boardState.grid, BoardTarget.createCopy(boardState.randomSource), boardState.colors, boardState.layout, boardQueue);
		rivalBoard.placeScales(boardState.spareLayout);
		// Spare scales are placed first, then the history triggers, and the main layout
		// restriction comes last.
		rivalBoard.placeTriggers(boardState.history);
		rivalBoard.restrictScales(boardState.layout);
		rivalBoard.ai = rivalBase;
		return rivalBoard;
	}

	/**
	 * The current level is used as the boss id. The grid size comes from the boss's tier and
	 * level; the board starts with empty scale lists, the 3-from-4 chain rule and a three-colour
	 * combination.
	 */
	protected BoardState createBoardData() {
		BoardState boardState = new BoardState();
		int bossId = SceneBoardReset.getCurrentLevel();
		BossSpec bossSpec = this.loadBattleData(bossId);
		int tier = bossSpec.getTier();
		int level = bossSpec.getLevel();
		boardState.grid = new CellGrid(tier, level);
		boardState.randomSource = new BoardTarget();
		boardState.spareLayout = new ScaleList();
		boardState.layout = new ScaleList();
		boardState.chainType = PlayChainType.PLAYCHAIN_3_FROM_4;
		boardState.colors = Combination._3;
		return boardState;
	}

	/**
	 * The index is the boss id handed to loadBattleData.
	 */
	protected void setupBattle(int index) {
		// The spec is loaded first because createRivalState reads battleData.
		this.battleData = this.loadBattleData(index);
		this.rivalState = this.createRivalState();
	}

	@Override
	protected void setupBoard(BoardState boardState) {
		// Sets the power charge amount for battle boards before the base setup runs.
		this.powerChargeAmount = 6.0f;
		int bossId = SceneBoardReset.getCurrentLevel();
		this.setupBattle(bossId);
		// Registers the rival state with BoardRegistry before the board is built.
		BoardRegistry.setBoard(this.rivalState);
		this.rivalState.onTurnReady = this.turnEndCallback;
		this.rivalState.setSkipEnd(this.attackAnimation);
		// The effect runners are fields on the shared Effect constants, so the scene whose
		// setupBoard ran most recently receives every rival effect.
		Effect.PLACE_SCALE.runner = this.actionCallback;
		Effect.SET_INVISIBLE.runner = this.actionCallback;
		Effect.SET_INVISIBLE_NON_ACCUMULATIVE.runner = this.actionCallback;
		Effect.POTION.runner = this.actionCallback;
		Effect.DESTROY.runner = this.actionCallback;
		Effect.DESTROY_SLAYER.runner = this.actionCallback;
		Effect.DESTROY_BERSERK.runner = this.actionCallback;
		this.potionActivatedParticles = (IKIParticles)this.getActor("particles_potion_activated");
		this.potionActivatedParticles.setLoop(false);
		this.battlePotionParticles = (IKIParticles)this.getActor("particles_battle_potion");
		this.battlePotionParticles.setLoop(false);
		this.battleDefeatParticles = (IKIParticles)this.getActor("particles_battle_defeat");
		this.battleDefeatParticles.setLoop(false);
		this.battleShatterParticles = (IKIParticles)this.getActor("particles_battle_shatter");
		this.battleShatterParticles.setLoop(false);
		this.defeatSmokeParticles = (IKIParticles)this.getActor("particles_battle_defeat_smoke");
		this.defeatSmokeParticles.setLoop(false);
		this.rivalMessageLabel = (IKILabel)this.getActor("lblRivalMessage");
		this.rivalMessageCloud = (IKIImage)this.getActor("imgRivalMessageCloud");
		this.bossEmptyCircle = (IKIImage)this.getActor("imgBattleBossEmptyCircle");
		this.avatarImage = (IKIImage)this.getActor("imgBattleAvatar");
		// The avatar's resting spot is set at half scale here. The intro below reads this position
		// back as the target it shrinks into.
		this.avatarImage.setScale(0.5f);
		this.avatarImage.setPosition(1500.0f, 330.0f);
		this.avatarImage.setVisible(true);
		assert (this.battleData != null);
		// The boss portrait is chosen by the spec's image name and reset to white, half scale and
		// boardX, boardY, which is also the intro's final target.
		this.bossImage = (IKIImage)this.getActor(this.battleData.getImageName());
		this.bossImage.setScale(0.5f);
		this.bossImage.setPosition(this.boardX, this.boardY);
		this.bossImage.clearActions();
		this.bossImage.setColor(Color.WHITE);
		this.bossImage.setVisible(true);
		this.avatarBgParticles = (IKIParticles)this.getActor("particles_battle_avatar_bg");
		this.avatarBgParticles2 = (IKIParticles)this.getActor("particles_battle_avatar_bg");
		// The base setup runs only after the battle spec, rival and portraits are ready, because
		// createBoard reads rivalState.
		super.setupBoard(boardState);
		if (this.enemyFlyView != null) {
			this.enemyFlyView.dispose();
			this.stages.get("default").stage.getRoot().removeActor(this.enemyFlyView);
		}
		this.enemyFlyView = new BoardFlyAnimator(this.board, this.boardView, this.boardX + this.bossImage.getWidth() * this.bossImage.getScaleX(), this.boardY + this.bossImage.getHeight() * 0.5f * this.bossImage.getScaleY());
		this.enemyFlyView.setName("enemyFlyView");
		this.enemyFlyView.setOnDone(this.effectCallback);
		this.stages.get("default").stage.addActor(this.enemyFlyView);
		// levelIdShown stays false until the boss finishes its intro and setupBossHeader runs.
		this.levelIdShown = false;
		Group group = this.stages.get("default").stage.getRoot();
		group.clearActions();
		// The root may have been left dimmed by an interrupted rival-turn timeline, so its colour
		// is reset to opaque white after its actions are cleared.
		group.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		group.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.startZoom();
			}
		})));
		IKIParticles collisionLeft = (IKIParticles)this.getActor("particles_battleVSCollisionLeft");
		IKIParticles collisionRight = (IKIParticles)this.getActor("particles_battleVSCollisionRight");
		collisionLeft.setLoop(false);
		collisionLeft.setPosition(SceneScaling.scaleX(100.0f), SceneScaling.scaleY(800.0f));
		collisionLeft.toFront();
		collisionLeft.setActive(true);
		collisionLeft.setVisible(true);
		collisionLeft.clearActions();
		// Both collision effects travel from opposite corners to the same point, scaled offsets 90
		// and 60 px short of (960, 600), in 0.9 s, and then hide.
		collisionLeft.addAction(Actions.sequence(Actions.moveTo(960.0f - SceneScaling.scaleX(90.0f), 600.0f - SceneScaling.scaleY(60.0f), 0.9f), Actions.delay(0.3f), Actions.hide()));
		collisionRight.setLoop(false);
		collisionRight.setPosition(SceneScaling.scaleX(1720.0f), SceneScaling.scaleY(400.0f));
		collisionRight.toFront();
		collisionRight.setActive(true);
		collisionRight.setVisible(true);
		collisionRight.clearActions();
		collisionRight.addAction(Actions.sequence(Actions.moveTo(960.0f - SceneScaling.scaleX(90.0f), 600.0f - SceneScaling.scaleY(60.0f), 0.9f), Actions.delay(0.3f), Actions.hide()));
		// The explosion fires at 1.0 s, just after the collision effects meet, and shakes the
		// camera. It hides 2.5 s later.
		this.explosionParticles = (IKIParticles)this.getActor("particles_battleVSExplosion");
		this.explosionParticles.setLoop(false);
		this.explosionParticles.setPosition(960.0f, 600.0f);
		this.explosionParticles.toFront();
		this.explosionParticles.clearActions();
		this.explosionParticles.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.explosionParticles.setActive(true);
				SceneBoardBattle.this.explosionParticles.setVisible(true);
				SceneBoardBattle.this.shakeCamera();
			}
		}), Actions.delay(2.5f), Actions.hide()));
		// The V and S letters enter from opposite diagonals at 1.0 s, flicker in, hold for 1 s and
		// slide back out. The V sequence also drives the second and third start helper messages.
		IKIImage letterV = (IKIImage)this.getActor("imgBattleBossLetterV");
		IKIImage letterS = (IKIImage)this.getActor("imgBattleBossLetterS");
		letterV.setPosition(SceneScaling.scaleX(800.0f), SceneScaling.scaleY(500.0f));
		letterS.setPosition(SceneScaling.scaleX(890.0f), SceneScaling.scaleY(340.0f));
		letterV.toFront();
		letterV.clearActions();
		letterV.addAction(Actions.sequence(Actions.delay(1.0f), Actions.alpha(0.0f), Actions.moveBy(SceneScaling.scaleX(-100.0f), SceneScaling.scaleY(100.0f)), Actions.show(), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.showHelperMessage("boardBattleStart2");
			}
		}), Actions.parallel(Actions.moveBy(SceneScaling.scaleX(100.0f), SceneScaling.scaleY(-100.0f), 0.2f), Actions.sequence(Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f))), Actions.delay(1.0f), Actions.parallel(Actions.fadeOut(0.09f), Actions.moveBy(SceneScaling.scaleX(-100.0f), SceneScaling.scaleY(100.0f), 0.09f)), Actions.hide(), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.showHelperMessage("boardBattleStart3");
			}
		})));
		letterS.toFront();
		letterS.clearActions();
		letterS.addAction(Actions.sequence(Actions.delay(1.0f), Actions.alpha(0.0f), Actions.moveBy(SceneScaling.scaleX(100.0f), SceneScaling.scaleY(-100.0f)), Actions.show(), Actions.parallel(Actions.moveBy(SceneScaling.scaleX(-100.0f), SceneScaling.scaleY(100.0f), 0.2f), Actions.sequence(Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f), Actions.fadeOut(0.07f), Actions.fadeIn(0.07f))), Actions.delay(1.0f), Actions.parallel(Actions.fadeOut(0.11f), Actions.moveBy(SceneScaling.scaleX(100.0f), SceneScaling.scaleY(-100.0f), 0.11f)), Actions.hide()));
		// These resting positions were set above, before the images are moved off-screen for the
		// intro.
		float avatarX = this.avatarImage.getX();
		float avatarY = this.avatarImage.getY();
		float bossX = this.bossImage.getX();
		float bossY = this.bossImage.getY();
		final IKIParticles heroSetLeft = (IKIParticles)this.getActor("particles_battleHeroSetLeft");
		final IKIParticles heroSetRight = (IKIParticles)this.getActor("particles_battleHeroSetRight");
		heroSetLeft.setLoop(false);
		// The intro runs as follows: portraits appear at 0.9 s, slide in by 1.2 s, hold until 2.4
		// s, then shrink until 2.7 s. These bursts fire at 2.52 s, during the shrink, at 190 by
		// 180 scaled px from each resting spot.
		heroSetLeft.setPosition(SceneScaling.scaleX(190.0f + bossX), SceneScaling.scaleY(180.0f + bossY));
		heroSetLeft.toFront();
		heroSetLeft.clearActions();
		heroSetLeft.addAction(Actions.sequence(Actions.delay(2.52f), Actions.run(new Runnable(){

			@Override
			public void run() {
				heroSetLeft.setActive(true);
				heroSetLeft.setVisible(true);
			}
		}), Actions.delay(2.0f), Actions.hide()));
		heroSetRight.setLoop(false);
		heroSetRight.setPosition(SceneScaling.scaleX(190.0f + avatarX), SceneScaling.scaleY(180.0f + avatarY));
		heroSetRight.toFront();
		heroSetRight.clearActions();
		heroSetRight.addAction(Actions.sequence(Actions.delay(2.52f), Actions.run(new Runnable(){

			@Override
			public void run() {
				heroSetRight.setActive(true);
				heroSetRight.setVisible(true);
			}
		}), Actions.delay(2.0f), Actions.hide()));
		this.avatarImage.clearActions();
		this.avatarImage.setScale(1.0f);
		this.avatarImage.setVisible(false);
		this.avatarImage.toFront();
		// The avatar enters at full size from below the right edge, pauses, then shrinks to half
		// scale while moving into its resting spot.
		this.avatarImage.addAction(Actions.sequence(Actions.moveTo(2520.0f, -600.0f), Actions.delay(0.9f), Actions.show(), Actions.moveTo(1820.0f - this.avatarImage.getWidth(), 50.0f, 0.3f), Actions.delay(1.2f), Actions.parallel(ScaleTo.scaleTo(0.5f, 0.5f, 0.3f), Actions.moveTo(avatarX, avatarY, 0.3f))));
		this.bossImage.clearActions();
		this.bossImage.setScale(1.0f);
		this.bossImage.setVisible(false);
		this.bossImage.toFront();
		// The boss mirrors the avatar from above the left edge. Once it has settled, the header
		// with name, energy bar and first message is built and board touch is enabled.
		this.bossImage.addAction(Actions.sequence(Actions.moveTo(-600.0f, 1800.0f), Actions.delay(0.9f), Actions.show(), Actions.moveTo(100.0f, 400.0f, 0.3f), Actions.delay(1.2f), Actions.parallel(ScaleTo.scaleTo(0.5f, 0.5f, 0.3f), Actions.moveTo(bossX, bossY, 0.3f)), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.levelIdShown = true;
				SceneBoardBattle.this.setupBossHeader();
			}
		})));
		// Clones from an earlier battle are disposed before the pool is emptied, so nothing stale
		// is reused.
		for (EditableWidget editableWidget : this.tempParticles) {
			editableWidget.dispose();
		}
		this.tempParticles.clear();
		this.particlePool.clear();
		// The base scene's goal bar and caption are hidden because the energy bar replaces them.
		this.targetBarImage.setVisible(false);
		this.goalBarCaptionLabel.setVisible(false);
		this.colosseumUnlockWindow = (IKIWindow)this.getActor("winColosseumUnlock");
		this.colosseumUnlockWindow.setVisible(false);
		OverlayActor overlayActor = new OverlayActor(SkinRegistry.getDefaultSkin().getRegion("white"));
		this.colosseumUnlockWindow.setBackgroundActor(overlayActor);
		this.winDescriptionLabel = (IKILabel)this.getActor("lblWinColosseumDescription");
		IKITextButton okButton = (IKITextButton)this.getActor("btnOKWinColosseum");
		// The OK button gets the completion listener through addListenerOnce.
		this.addListenerOnce(okButton, this.completionOkListener);
		this.battleFinished = false;
		// Level 4 additionally hides the imgLineaMar and rippleImage actors.
		if (this.level == 4) {
			this.getActor("imgLineaMar").setVisible(false);
			this.getActor("rippleImage").setVisible(false);
		}
	}

	/**
	 * The timed form of the rival speech bubble. It uses the same placement as
	 * rivalMessageCallback, but both cloud and label hide after the given number of seconds.
	 */
	protected final void showRivalMessage(String message, float duration) {
		assert (this.rivalMessageCloud != null);
		this.rivalMessageCloud.toFront();
		this.rivalMessageCloud.setPosition(this.boardX, - SceneScaling.scaleY(40.0f) + this.boardY + this.bossImage.getHeight() * this.bossImage.getScaleY());
		this.rivalMessageCloud.setVisible(true);
		this.rivalMessageCloud.clearActions();
		this.rivalMessageCloud.addAction(Actions.sequence(Actions.show(), Actions.delay(duration), Actions.hide()));
		assert (this.rivalMessageLabel != null);
		this.rivalMessageLabel.toFront();
		this.rivalMessageLabel.setText(message);
		this.rivalMessageLabel.setAlignment(8);
		this.rivalMessageLabel.setWrap(true);
		this.rivalMessageLabel.setWidth(550.0f);
		this.rivalMessageLabel.setPosition(this.rivalMessageCloud.getX() + SceneScaling.scaleX(30.0f), this.rivalMessageCloud.getY() + SceneScaling.scaleY(100.0f));
		this.rivalMessageLabel.clearActions();
		this.rivalMessageLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(duration), Actions.hide()));
	}

	/**
	 * Heals the rival when it uses a potion. The heal is 60 energy per rival piece on the board,
	 * clamped to maxHealth. For example, three pieces with health 1400 of 1500 give 180 and end at
	 * 1500. A dead rival is not healed. Hero powers stay disabled from the start of the heal until
	 * it completes.
	 */
	protected final void tryRecoverRivalEnergy() {
		if (this.rivalState.isDead()) {
			return;
		}
		// Without formed chains, no hit view spawned the heal effects, so they are launched here.
		if (!this.battleBoard.hasFormedChains) {
			this.spawnSummonParticles();
			this.setPowersEnabled(false);
		}
		this.healing = true;
		// With formed chains, the heal starts 2.3 s later, after the hit view.
		float startDelay = this.battleBoard.hasFormedChains ? 2.3f : 0.0f;
		// the rival recovers 60 energy per rival piece left on the board
		final int recovered = this.battleBoard.rivalPieces.size * 60;
		// Clearing the boss's actions here also drops any delayed effect events still queued on
		// the portrait.
		this.bossImage.clearActions();
		this.bossImage.addAction(Actions.sequence(Actions.delay(startDelay), Actions.run(new Runnable(){

			@Override
			public void run() {
				SceneBoardBattle.this.showHelperMessage("boardBattleRivalHealthRecoveredStart");
				for (IKIParticles particles : SceneBoardBattle.this.activeParticles) {
					// After the start delay, the heal effects fly over 1 s to a point 200 by 130
					// px into the portrait and hide.
					particles.addAction(Actions.sequence(Actions.moveTo(SceneBoardBattle.this.boardX + 200.0f, SceneBoardBattle.this.boardY + 130.0f, 1.0f), Actions.hide()));
				}
			}
		}), Actions.delay(1.0f), Actions.run(new Runnable(){

			@Override
			public void run() {
				// One second later, the boss tints green and back over 2 s while the energy is
				// restored and the bar refreshed. healing is cleared and powers re-enabled.
				SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.color(new Color(0.24f, 0.7f, 0.44f, 1.0f), 1.0f), Actions.color(Color.WHITE, 1.0f)));
				SceneBoardBattle.this.battlePotionParticles.setPosition(SceneBoardBattle.this.boardX, SceneBoardBattle.this.boardY + SceneScaling.scaleY(80.0f));
				SceneBoardBattle.this.battlePotionParticles.toFront();
				SceneBoardBattle.this.battlePotionParticles.setActive(true);
				SceneBoardBattle.this.battlePotionParticles.show();
				RivalBase rivalBase = SceneBoardBattle.this.rivalState;
				rivalBase.health = MathUtils.clamp(recovered + rivalBase.health, 0, rivalBase.maxHealth);
				SceneBoardBattle.this.updateEnergyDisplay();
				SceneBoardBattle.this.showRivalMessage(SceneBoardBattle.this.rivalState.randomIdle(), 5.0f);
				SceneBoardBattle.this.showHelperMessage("boardBattleRivalHealthRecoveredEnd");
				SceneBoardBattle.this.healing = false;
				SceneBoardBattle.this.setPowersEnabled(true);
			}
		})));
	}

	/**
	 * Built when the boss intro ends. It places the boss and avatar name plates and the energy bar
	 * under the half-scale portraits and gives the player control.
	 */
	protected final void setupBossHeader() {
		this.enableBoardTouch();
		this.showRivalMessage(this.rivalState.randomHit(), 5.0f);
		this.initPowerViews();
		Actor bossNameImage = this.getActor("imgBattleBossName");
		IKILabel bossNameLabel = (IKILabel)this.getActor("lblBattleBossName");
		bossNameLabel.setText(MessageBase.getMessage(this.battleData.getBattleId()));
		bossNameLabel.autosize();
		// The plate is centred under the portrait's displayed width. For example, a 400 px
		// portrait shows 200 px, and a 120 px plate is offset (200 - 120) / 2 = 40 px from boardX.
		bossNameImage.setPosition(this.boardX + (this.bossImage.getWidth() * 0.5f - bossNameImage.getWidth()) * 0.5f, this.boardY - SceneScaling.scaleY(60.0f));
		bossNameLabel.setPosition(bossNameImage.getX() + (bossNameImage.getWidth() - bossNameLabel.getPrefWidth()) * 0.5f, bossNameImage.getY() + SceneScaling.scaleY(12.0f));
		bossNameImage.toFront();
		bossNameLabel.toFront();
		bossNameImage.setVisible(true);
		bossNameLabel.setVisible(true);
		Actor energyBarBg = this.getActor("imgBattleEnergyBarBg");
		Actor energyBarHeart = this.getActor("imgBattleEnergyBarHeart");
		energyBarBg.setPosition(this.boardX + (this.bossImage.getWidth() * 0.5f - energyBarBg.getWidth()) * 0.5f, this.boardY - SceneScaling.scaleY(115.0f));
		energyBarHeart.setPosition(energyBarBg.getX() - energyBarHeart.getWidth() + SceneScaling.scaleX(15.0f), energyBarBg.getY() - bossNameLabel.getHeight() * 0.5f);
		energyBarBg.toFront();
		energyBarHeart.toFront();
		energyBarBg.setVisible(true);
		energyBarHeart.setVisible(true);
		IKILabel bossEnergyLabel = (IKILabel)this.getActor("lblBattleBossEnergy");
		// This placeholder text is replaced by updateEnergyDisplay below, before the label is
		// sized and centred.
		bossEnergyLabel.setText("1500 / 1500");
		bossEnergyLabel.toFront();
		bossEnergyLabel.setVisible(true);
		Actor avatarNameImage = this.getActor("imgBattleAvatarName");
		IKILabel avatarNameLabel = (IKILabel)this.getActor("lblBattleAvatarName");
		avatarNameLabel.setText(MessageBase.getMessage(135));
		avatarNameLabel.autosize();
		avatarNameImage.setPosition(this.avatarImage.getX() + (this.bossImage.getWidth() * 0.5f - avatarNameImage.getWidth()) * 0.5f, this.avatarImage.getY() - SceneScaling.scaleY(60.0f));
		avatarNameLabel.setPosition((bossNameImage.getWidth() - avatarNameLabel.getPrefWidth()) * 0.5f + avatarNameImage.getX(), avatarNameImage.getY() + SceneScaling.scaleY(12.0f));
		avatarNameImage.toFront();
		avatarNameLabel.toFront();
		avatarNameImage.setVisible(true);
		avatarNameLabel.setVisible(true);
		ScaledDrawableActor scaledDrawableActor = new ScaledDrawableActor((IKIImage)this.getActor("imgBattleEnergyBarFill"));
		// An energy fill left by an earlier header is found by its name and removed, so repeated
		// setups keep a single fill.
		Actor previousFill = this.getRootGroup().findActor("imgBattleEnergyBarFillPartial");
		if (previousFill != null) {
			previousFill.remove();
		}
		scaledDrawableActor.setName("imgBattleEnergyBarFillPartial");
		this.getDefaultStage().addActor(scaledDrawableActor);
		scaledDrawableActor.setPosition(energyBarBg.getX() + SceneScaling.scaleX(10.0f), energyBarBg.getY() + SceneScaling.scaleY(10.0f));
		scaledDrawableActor.setVisible(true);
		// The fill is added last. The label and heart are then raised again so they draw above it.
		scaledDrawableActor.toFront();
		bossEnergyLabel.toFront();
		energyBarHeart.toFront();
		this.energyLabel = bossEnergyLabel;
		this.energyBarFill = scaledDrawableActor;
		// The fields are assigned first because updateEnergyDisplay reads them.
		this.updateEnergyDisplay();
		bossEnergyLabel.autosize();
		bossEnergyLabel.setPosition(energyBarBg.getX() + (energyBarBg.getWidth() - bossEnergyLabel.getPrefWidth()) * 0.5f, energyBarBg.getY() + SceneScaling.scaleY(7.0f));
	}

	@Override
	protected final String getBackgroundName() {
		return "BoardBgBattle";
	}

	@Override
	public final void dispose2() {
		super.dispose2();
		this.showHelperMessage("boardBattleStart1");
	}

	/**
	 * Only prepares the label, for example "-20" for 20 damage, keeping it hidden and not
	 * touchable. refreshPowers pops it up next to the boss.
	 */
	protected final void showDamageText(int damage) {
		this.gotRivalHitLabel.setText(String.format("-%d", damage));
		this.gotRivalHitLabel.setTouchable(Touchable.disabled);
		this.gotRivalHitLabel.setColor(Color.RED);
		this.gotRivalHitLabel.setVisible(false);
	}

	/**
	 * Battles skip the level id animation. The intro sets levelIdShown instead.
	 */
	@Override
	protected final void setupLevelIdAnimation(int levelId, int subLevelId) {
	}

	@Override
	protected final boolean isPowerBlocked(HeroPower power) {
		// Powers are refused during the post-hit window and during a heal, in addition to the base
		// scene's own checks.
		return this.skipAllowed || this.healing || super.isPowerBlocked(power);
	}

	protected String getBossNameText() {
		return MessageBase.getMessage(this.battleData.getBattleId());
	}

	@Override
	protected boolean isPowerAllowed(HeroPower power) {
		return true;
	}

	@Override
	public final int getMaxCoins() {
		return 100;
	}

	@Override
	public final int addButtonSounds() {
		return 200;
	}

	/**
	 * The grid's rows and columns are read from the board data. The current level and sub-level
	 * are stored, and the active user's coins and score are taken when a user exists. setupBoard
	 * then runs with the same data.
	 */
	@Override
	protected void loadBoard() {
		BoardState boardState = this.createBoardData();
		this.rows = boardState.grid.rows;
		this.cols = boardState.grid.cols;
		this.level = SceneBoardReset.getCurrentLevel();
		this.subLevel = SceneBoardReset.getCurrentSubLevel();
		User user = (User)this.hub.userManager.getActiveUser();
		if (user != null) {
			this.coinsEarned = user.getCoins();
			this.scoreGained = user.getScore();
		}
		Gdx.app.log("SceneBoardBattle", "readBoard/rows x cols:" + this.rows + " x " + this.cols);
		this.setupBoard(boardState);
	}

	@Override
	protected void setupInteraction() {
		// The rival gets the board, and damage reports are routed to the hit label.
		this.rivalState.board = this.board;
		this.rivalState.onDamage = new Callback(){

			@Override
			public void run(Object object) {
				int damage = (Integer)object;
				SceneBoardBattle.this.showDamageText(damage);
			}
		};
		// The battle controller links board, view, chain controller and rival, and becomes the
		// scene's controller. Its callbacks below react to potions, hits and a stalled board.
		BattleBoardDynamics battleBoardDynamics = new BattleBoardDynamics(this.board, this.boardView, this.chainController, this.rivalState);
		this.battleBoard = battleBoardDynamics;
		this.setController(battleBoardDynamics);
		battleBoardDynamics.onRivalPotionUsed = new Callback(){

			@Override
			public void run(Object object) {
				SceneBoardBattle.this.tryRecoverRivalEnergy();
			}
		};
		battleBoardDynamics.onRivalHit = new Callback(){

			@Override
			public void run(Object object) {
				// When the rival survives the hit, powers are blocked, the next rival turn gets
				// its 2.3 s bonus and a miss line is shown. When the hit kills it, a win line
				// stays for 8 s.
				if (!SceneBoardBattle.this.rivalState.isDead()) {
					SceneBoardBattle.this.skipAllowed = true;
					SceneBoardBattle.this.pendingBonus = true;
					SceneBoardBattle.advanceMinigameCounter();
					SceneBoardBattle.this.showRivalMessage(SceneBoardBattle.this.rivalState.randomMiss(), 3.0f);
					// Heal effects spawn only when rival pieces remain on the board, and they keep
					// powers disabled until the heal finishes.
					if (SceneBoardBattle.this.battleBoard.rivalPieces.size > 0) {
						SceneBoardBattle.this.healing = true;
						SceneBoardBattle.this.setPowersEnabled(false);
						SceneBoardBattle.this.spawnSummonParticles();
					}
					// The hit view ends with the 2.3 s hit animation: touch comes back, then the
					// gates BattleBoardDynamics holds for this view open, so the rival's turn and a
					// pending potion heal follow.
					SceneBoardBattle.this.stages.get("default").stage.getRoot().addAction(Actions.sequence(Actions.delay(2.3f), Actions.run(new Runnable(){

						@Override
						public void run() {
							SceneBoardBattle.this.enableBoardTouch();
							SceneBoardBattle.this.skipAllowed = false;
							ActionGate.release(ActionGate.GateType.RIVAL_HIT_VIEW_TERMINATED);
							ActionGate.release(ActionGate.GateType.RIVAL_POTION_VIEW_ALLOWED);
						}
					})));
				} else {
					SceneBoardBattle.this.showRivalMessage(SceneBoardBattle.this.rivalState.randomWin(), 8.0f);
				}
			}
		};
		// A stalled board shows the persistent lock message.
		battleBoardDynamics.onStalled = this.rivalMessageCallback;
	}

	@Override
	protected void onBoardReady() {
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// The chain controller's queued entries run once per frame, after the base render.
		this.chainController.runEntries();
	}

	@Override
	protected final void silenceEffect() {
		this.silenceParticles.setPosition(this.bossImage.getX() + this.bossImage.getWidth() * 0.25f, this.bossImage.getY() + this.bossImage.getHeight() * 0.25f);
		this.silenceParticles.toFront();
		this.silenceParticles.setVisible(true);
		this.silenceParticles.setActive(true);
		this.chainLeftImage.toFront();
		this.chainRightImage.toFront();
		float leftX = this.bossImage.getX() + SceneScaling.scaleX(30.0f);
		float leftY = this.bossImage.getY() + SceneScaling.scaleY(60.0f);
		float rightX = this.bossImage.getX() + SceneScaling.scaleX(42.0f);
		float rightY = this.bossImage.getY() + SceneScaling.scaleY(60.0f);
		float offset = SceneScaling.scaleY(200.0f);
		this.chainLeftImage.clearActions();
		this.chainLeftImage.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.moveTo(leftX, leftY), Actions.moveBy(- offset, - offset), Actions.show(), Actions.moveTo(leftX, leftY, 0.2f)));
		this.chainRightImage.clearActions();
		this.chainRightImage.addAction(Actions.sequence(Actions.alpha(1.0f), Actions.moveTo(rightX, rightY), Actions.moveBy(offset, - offset), Actions.show(), Actions.moveTo(rightX, rightY, 0.2f)));
		this.bossImage.addAction(Actions.color(Color.GRAY, 1.0f));
		this.rivalState.skipTurn();
	}

	@Override
	protected final void furyStormEffect() {
		// After the rival is beaten, further fury storms do nothing.
		if (!this.battleFinished) {
			super.furyStormEffect();
			this.bossImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){

				@Override
				public void run() {
					// The 20 damage lands 0.5 s after the storm starts. For example, 15 remaining
					// energy drops to -5, the rival is dead and the bar shows 0.
					SceneBoardBattle.this.rivalState.takeDamage(20);
					SceneBoardBattle.this.refreshPowers();
					SceneBoardBattle.this.updateEnergyDisplay();
					if (SceneBoardBattle.this.rivalState.isDead()) {
						// rival defeated: play the defeat effects and end the battle
						SceneBoardBattle.this.disableBoardTouch();
						SceneBoardBattle.this.bossEmptyCircle.toFront();
						SceneBoardBattle.this.bossEmptyCircle.setScale(0.5f);
						SceneBoardBattle.this.bossEmptyCircle.setPosition(SceneBoardBattle.this.boardX, SceneBoardBattle.this.boardY);
						SceneBoardBattle.this.bossEmptyCircle.setVisible(true);
						SceneBoardBattle.this.avatarBgParticles.setVisible(false);
						SceneBoardBattle.this.battleDefeatParticles.toFront();
						SceneBoardBattle.this.battleDefeatParticles.setPosition(SceneBoardBattle.this.boardX + 190.0f, SceneBoardBattle.this.boardY + 230.0f);
						SceneBoardBattle.this.battleDefeatParticles.setActive(true);
						SceneBoardBattle.this.battleDefeatParticles.show();
						SceneBoardBattle.this.battleShatterParticles.toFront();
						SceneBoardBattle.this.battleShatterParticles.setPosition(SceneBoardBattle.this.boardX + 190.0f, SceneBoardBattle.this.boardY + 230.0f);
						SceneBoardBattle.this.battleShatterParticles.setActive(true);
						SceneBoardBattle.this.battleShatterParticles.show();
						// The boss's pending actions are cleared before the portrait hides 0.5 s
						// later, while the defeat, shatter and smoke effects play in its place.
						SceneBoardBattle.this.bossImage.clearActions();
						SceneBoardBattle.this.bossImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.hide()));
						SceneBoardBattle.this.defeatSmokeParticles.setPosition(SceneBoardBattle.this.boardX + 120.0f, SceneBoardBattle.this.boardY + 120.0f);
						SceneBoardBattle.this.defeatSmokeParticles.setActive(true);
						SceneBoardBattle.this.defeatSmokeParticles.show();
						SceneBoardBattle.this.defeatSmokeParticles.toFront();
						// The boss unlock is queued and battleFinished is set before the board
						// checks its game state, so the finished state is in place during that
						// check.
						SceneBoardBattle.this.launchMinigame();
						SceneBoardBattle.this.battleFinished = true;
						SceneBoardBattle.this.board.checkGameState();
						SceneBoardBattle.this.showRivalMessage(SceneBoardBattle.this.rivalState.randomWin(), 8.0f);
					}
					SceneBoardBattle.this.gotRivalHitLabel.toFront();
				}
			})));
		}
	}

}
