/*
 * Drives the visual and sound effects of a board scene. The constructor loads a vignette shader,
 * and initEffects wires named scene actors into an EffectManager, clones axe images and attaches a
 * flood overlay and the effect group to the default stage. Gameplay code calls runFlood,
 * animateFloodTiles, showBattleAttack, playBerserk and the hero-power methods, which spawn images
 * and chain scene2d actions on the effect group or on cell views. Then update must run every frame
 * to follow the pointer while aiming and to advance the camera shake. Spawned actors and delayed
 * actions are tracked so that reset can undo them, release every effect and rebuild the registry
 * by running initEffects again.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.effects.AnimationEffect;
import com.valretia.dragonscales3.boards.effects.BoardEffect;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;
import com.valretia.dragonscales3.boards.effects.EffectManager;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.ImageEffect;
import com.valretia.dragonscales3.boards.effects.TintedAnimationEffect;
import com.valretia.osiki.effects.ShaderRegionActor;
import com.valretia.osiki.extra.Callback;

public class SceneBoardFX {

	final float        boardZoom = 1.5625f;
	public final SceneBoardBasic board;
	public final EffectManager effects;
	
	/**
	 * While true, update moves the bandit visuals to the pointer each frame; it is checked before
	 * aimingDragonSlayer, so if both are set only the bandit visuals follow.
	 */
	public boolean   aimingBandit       = false;
	public boolean   aimingDragonSlayer = false;
	/**
	 * Full-stage quad drawn with vignetteShader over the skin's white region; sized to the default
	 * stage in initEffects and hidden by both deactivate methods.
	 */
	public  ShaderRegionActor floodOverlay;
	 
	public IKIParticles banditBladeSelection;
	public IKIParticles dragonSlayerSelection;
	public  IKIImage banditBladeOnBoard;
	/**
	 * Half the on-board blade width, read in initEffects; update subtracts it so the blade image
	 * is centred horizontally on the pointer.
	 */
	float                    bladeHalfWidth;
	
	/**
	 * Parent of every effect actor, attached to the default stage root in front of the actors
	 * already there; reset empties it completely.
	 */
	public final Group effectGroup;
	
 	/**
 	 * Static, so shared by every instance; HexagonBreakRunnable clears it when a break finishes.
 	 */
 	public static boolean isBusy         = false;
	/**
	 * Also static; HexagonResetRunnable sets it back to true.
	 */
	public static boolean inputEnabled   = true;
	
	/**
	 * Four hidden clones of imgAxe parented to effectGroup; the child loop in reset leaves them in
	 * place, but the group clear that follows detaches them and initEffects clones four new ones.
	 */
	IKIImage axeImage0, axeImage1, axeImage2, axeImage3;

	final String vertexShaderSource;
	final String fragmentShaderSource;

	// Vignette shader used by the flood overlay.
	public final ShaderProgram vignetteShader;
	
	// Runnables
	public final Runnable noOpAction = new Runnable() { public void run() { } };

	// Actors spawned here. We can call clear actions + remove on them to dispose them.
	public final Array<Actor> spawnedActors = new Array<>();
	
	// Record of the last time an sfx was played.
	ArrayMap<String, Long> lastPlayedTimes = new ArrayMap<>();
	
	// Used by flood. 
	final Array<Actor> flashedActors = new Array<>(); // Tracks all actors affected by the flood.
	/**
	 * Only runFlood adds here, and only when isFirst is false.
	 */
	final Array<Action> floodActions = new Array<>(); // Delayed flood actions that reset() removes.
	
	/**
	 * Order matters: effects and effectGroup must exist before initEffects registers into them,
	 * and the shader must be built first because initEffects hands it to the flood overlay.
	 */
	public SceneBoardFX(SceneBoardBasic board) {
		this.board = board;
		
		effects = new EffectManager();
		effectGroup = new Group();
		effectGroup.setName("sfxGroup");
		
		// Both sources are read from internal files; a missing file throws here, before any shader
		// is built.
		vertexShaderSource   = Gdx.files.internal("shaders/default.vertex").readString();
		fragmentShaderSource = Gdx.files.internal("shaders/vignette.fragment").readString();
		vignetteShader       = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
		// A shader that fails to compile prints its log to stderr and ends the process with exit
		// status 0.
		if (!vignetteShader.isCompiled()) {
			System.err.println(vignetteShader.getLog());
			System.exit(0);
		}
		
		// A compiled shader can still report warnings; a non-empty log is echoed to stdout.
		if (vignetteShader.getLog().length()!=0) {
			System.out.println(vignetteShader.getLog());
		}
		
		initEffects();
	}
	
	/**
	 * Delegates to the board's findActor3; callers cast the result, so a missing actor shows up as
	 * a NullPointerException at first use and a wrongly typed one as a ClassCastException.
	 */
	private Actor findActor(String name) {
		return board.findActor3(name);
	}
	
	/**
	 * Runs from the constructor and again at the end of reset, so each step must survive
	 * repetition: it re-registers every effect into the emptied registry, makes new axe clones and
	 * a new flood overlay, and re-adds effectGroup to the stage root.
	 */
	private void initEffects() {
		
		IKIAnimation animRay            = (IKIAnimation) findActor("animItemRay1");
		IKIAnimation animBerserkBig     = (IKIAnimation) findActor("animItemBerserkBig");
		IKIAnimation animSFXExplode     = (IKIAnimation) findActor("animSFXExplode");
		IKIAnimation animSFXShards      = (IKIAnimation) findActor("animSFXShards");
		
		// Only the berserk animation loops; the ray, explosion and shard animations play once.
		animRay.setLoop(false);
		animBerserkBig.setLoop(true);
		animSFXExplode.setLoop(false);
		animSFXShards.setLoop(false);
		
		// Per-frame offsets of the animations.
		animRay.setOffsetX( new float[]{  0, 0,  0,    52,     34,  0,   } );
		animRay.setOffsetY( new float[]{ 35, 12, 0,    41,     16,  5,   } );
		// Each X array pairs index by index with its Y array; the lengths are 6 for the ray, 2 for
		// berserk, 7 for the explosion and 40 for the shards.
		animBerserkBig.setOffsetX  ( new float[]{ 0,   0, } );
		animBerserkBig.setOffsetY  ( new float[]{ 0,   5, } );
		animSFXExplode.setOffsetX( new float[]{ 45,   0,   28,  53,    47,  40,  37, } );
		animSFXExplode.setOffsetY( new float[]{ 70,   0,   17,  34,    39,  47,  55, } );
		animSFXShards.setOffsetX( new float[] {
												154, 154, 147, 135, 120, 104, 89, 75, 61, 49,
												38, 29, 21, 14, 7, 0, -7, -15, -24, -34,
												-42, -51, -57, -67, -73, -81, -87, -93, 2, -13,
												114, 149, 150, 148, 147, 146, 144, 143, 141, 141
										 } );
		animSFXShards.setOffsetY( new float[] { 
												218, 218, 212, 209, 204, 194, 168, 154, 132, 110, 
												88, 67, 47, 28, 10, 1, 41,  16, 0, 1, 
												0, 0, 0, 28, 0, 8, 0, 0, 0, 0,
												0, 41,  22, 0, 0,  37, 25, 4, 0, 0 
										 } );	

		// Scale relative to the default hexagon width.
		float  hexScale         = HexMetrics.cellWidth / ( 39.68f );
		
		// Largest explosion frame size scaled to the current board: maximum frame width and height
		// times hexScale.
		float  deBoneAnimW      = hexScale * animSFXExplode.getMaxFrameWidth() ;
		float  deBoneAnimH      = hexScale * animSFXExplode.getMaxFrameHeight();
		// The shard animation is shifted by 55 % of how much the scaled explosion exceeds the
		// padded cell horizontally and 30 % vertically; e.g. a 100-wide frame at hexScale 1 over a
		// 60-wide padded cell gives 0.55 * 40 = 22.
		float  sfxExtraOffsetX  = 0.55f * (deBoneAnimW - HexMetrics.paddedWidth );
		float  sfxExtraOffsetY  = 0.30f * (deBoneAnimH - HexMetrics.paddedHeight);
		
		// Java asserts run only when enabled with -ea, so in a normal run these checks are
		// skipped.
		assert(null != effects);
		assert(null != effectGroup);
		// Several types share one source actor: imgItemSlash serves both slashes and
		// particles_trigger_activated serves TriggerActivated and GoldLight, each under its own
		// key.
		effects.register( EffectType.TinyExplosion,        effectGroup, findActor("animSFXExplode")            );
		effects.register( EffectType.BlockReadyToExplode,  effectGroup, findActor("block_small")               );	
		effects.register( EffectType.ItemSlashHorizontal,   effectGroup, findActor("imgItemSlash")               );
		effects.register( EffectType.ItemSlashVertical,     effectGroup, findActor("imgItemSlash")               );
		effects.register( EffectType.Potion,                effectGroup, findActor("potion")                     );
		effects.register( EffectType.PotionFall,            effectGroup, findActor("particles_potion_fall")      );
		effects.register( EffectType.PotionLanding,         effectGroup, findActor("particles_potion_landing")   );
		effects.register( EffectType.SkullFall,             effectGroup, findActor("particles_skull_fall")       );
		effects.register( EffectType.SkullLanding,          effectGroup, findActor("particles_skull_landing")    );
		effects.register( EffectType.Rock1,                 effectGroup, findActor("imgBoardRock1")              );
		effects.register( EffectType.Rock2,                 effectGroup, findActor("imgBoardRock2")              );
		effects.register( EffectType.RockFall,              effectGroup, findActor("particles_rock_fall")        );
		effects.register( EffectType.RockExplode,           effectGroup, findActor("particles_rock_explode")     );
		effects.register( EffectType.RivalAttack,           effectGroup, findActor("particles_rival_attack")     );
		effects.register( EffectType.RivalAttackInvisible,  effectGroup, findActor("particles_rival_attack_invisible")     );
		effects.register( EffectType.BigExplosion,          effectGroup, findActor("particles_explosion")        );
		effects.register( EffectType.LavaSplash,            effectGroup, findActor("particles_lava_splash")      );
		effects.register( EffectType.ItemBombExplosion,     effectGroup, findActor("particles_itembomb")         );
		effects.register( EffectType.ScaleStorm,            effectGroup, findActor("particles_scalestorm")       );
		effects.register( EffectType.Ray1,                  effectGroup, findActor("particles_itemRay1")         );
		effects.register( EffectType.Ray2,                  effectGroup, findActor("particles_itemRay2")         );
		effects.register( EffectType.BattleRay,             effectGroup, findActor("particles_battle_ray")       );
		effects.register( EffectType.ArrowUp,               effectGroup, findActor("particles_arrow_up")         );
		effects.register( EffectType.ArrowDown,             effectGroup, findActor("particles_arrow_down")       );
		effects.register( EffectType.ArrowUpImage,          effectGroup, findActor("arrowup_small")              );
		effects.register( EffectType.ArrowDownImage,        effectGroup, findActor("arrowdown_small")            );
		effects.register( EffectType.TriggerActivated,      effectGroup, findActor("particles_trigger_activated"));
		effects.register( EffectType.AnimationRay,          effectGroup, findActor("animItemRay1")               );
		effects.register( EffectType.AnimationBerserk,      effectGroup, findActor("animItemBerserkBig")         );
		effects.register( EffectType.AnimationHexagonShards,effectGroup, findActor("animSFXShards")              );
		effects.register( EffectType.CircleHighlight,       effectGroup, findActor("imgCircleHighlight")         );
		effects.register( EffectType.GoldLight,             effectGroup, findActor("particles_trigger_activated"));
		effects.register( EffectType.GoldBag,               effectGroup, findActor("treasurechest_small")        );
		effects.register( EffectType.GoldBagCoins,          effectGroup, findActor("particlesCoinBag")           );
		effects.register( EffectType.GoldBagCoinsTrail,     effectGroup, findActor("particlesCoinBagTrail")      );
		effects.register( EffectType.AxeTrail,              effectGroup, findActor("particlesAxeTrail")          );
		effects.register( EffectType.ShadowExplode,         effectGroup, findActor("particlesShadowExplode")     );
		effects.register( EffectType.BanditBladeAct,        effectGroup, findActor("particlesBanditBladeAct")    );
		effects.register( EffectType.DragonSlayerAct,       effectGroup, findActor("particlesDragonSlayerAct")   );
		effects.register( EffectType.NormalTileExplosion,   effectGroup, findActor("particlesTileExplosion")     );
		
		// Offset the positional anims
		((TintedAnimationEffect) effects.effectsByType.get(EffectType.AnimationHexagonShards)).offsetX = sfxExtraOffsetX;
		((TintedAnimationEffect) effects.effectsByType.get(EffectType.AnimationHexagonShards)).offsetY = sfxExtraOffsetY;
		
		// The imgAxe template stays where it is; four clones are created in effectGroup and start
		// hidden.
		IKIImage tmpAxe        = (IKIImage) findActor("imgAxe");
		axeImage0  = (IKIImage) tmpAxe.cloneWidget(effectGroup);
		axeImage1  = (IKIImage) tmpAxe.cloneWidget(effectGroup);
		axeImage2  = (IKIImage) tmpAxe.cloneWidget(effectGroup);
		axeImage3  = (IKIImage) tmpAxe.cloneWidget(effectGroup);
		axeImage0.setVisible(false);
		axeImage1.setVisible(false);
		axeImage2.setVisible(false);
		axeImage3.setVisible(false);
		
		banditBladeSelection = (IKIParticles) findActor("particlesBanditBladeSelection");
		banditBladeOnBoard   = (IKIImage)     findActor("imgBanditBladeOnBoard");
		// The aiming visuals sit under the pointer while update moves them, so they must not take
		// touches meant for the board.
		banditBladeSelection.setTouchable(Touchable.disabled);
		banditBladeOnBoard.setTouchable(Touchable.disabled);
		bladeHalfWidth = banditBladeOnBoard.getWidth() * 0.5f;
		
		dragonSlayerSelection = (IKIParticles) findActor("particlesDragonSlayerSelection");
		dragonSlayerSelection.setTouchable(Touchable.disabled);
		
		// A new overlay is created on every initEffects call, covering the default stage at its
		// current size, hidden and untouchable.
		floodOverlay = new ShaderRegionActor(vignetteShader, SkinRegistry.getDefaultSkin().getRegion("white"));
		floodOverlay.setVisible(false);
		floodOverlay.setTouchable(Touchable.disabled);
		effectGroup.addActor(floodOverlay);
		floodOverlay.setWidth(board.getStages().get("default").stage.getWidth());
		floodOverlay.setHeight(board.getStages().get("default").stage.getHeight());
		
		// Adding the group to the stage root and calling toFront puts effects above the actors
		// already on the stage; actors added to the root later draw over it.
		board.getStages().get("default").stage.getRoot().addActor(effectGroup);
		effectGroup.setVisible(true);
		effectGroup.toFront();
		
		// Registers blockBrokenCallback with BoardRegistry; the callback casts its argument to
		// HexCellView, so whatever invokes it must pass one.
		BoardRegistry.setPreviousLayoutMode(blockBrokenCallback);
	}
	
	/**
	 * Places the hero-power particles 50 scaled units right of and above the hero-power button's
	 * origin, shows and activates them and plays the prescience sound.
	 */
	public final void activatePrescience() {	
		IKIParticles prescience = board.boardUI.heroPowerParticles;
		assert(prescience != null);
		prescience.setPosition(board.boardUI.getHeroPowerButton().getX()+SceneScaling.scaleX(50),board.boardUI.getHeroPowerButton().getY()+SceneScaling.scaleY(50));
		prescience.setVisible(true);
		prescience.setActive(true);
		playSfx("heroPowerPrescience");
	}	
	
	/**
	 * Must be called once per frame with the frame time in seconds: it tracks the pointer for the
	 * active aiming mode and advances the camera shake.
	 */
	public final void update(float dt) {
		if (aimingBandit) {
			assert(banditBladeSelection!=null);
			assert(banditBladeSelection.isVisible());
			// Gdx.input reports screen pixels with y pointing down; unprojecting through the stage
			// camera turns them into stage coordinates.
			float mouseX = Gdx.input.getX();
			float mouseY = Gdx.input.getY();
			Vector3  tileSpace = board.getStages().get("default").stage.getCamera().unproject(new Vector3(mouseX,mouseY,0));
			banditBladeSelection.setPosition(tileSpace.x,tileSpace.y);
			banditBladeOnBoard.setPosition(tileSpace.x-bladeHalfWidth, tileSpace.y);
		}
		   else if (aimingDragonSlayer) {
			assert(dragonSlayerSelection!=null);
			assert(dragonSlayerSelection.isVisible());
			float mouseX = Gdx.input.getX();	
			float mouseY = Gdx.input.getY();
			Vector3 tileSpace = board.getStages().get("default").stage.getCamera().unproject(new Vector3(mouseX,mouseY,0));
			dragonSlayerSelection.setPosition(tileSpace.x,tileSpace.y);
		}
		
		// Each frame the camera moves by a random step of up to 4.5 units per axis, so the offsets
		// add up; once the remaining time drops below zero it snaps back to shakeOrigin. At 60 fps
		// a 0.5 s shake lasts 31 frames.
		if (isShaking) {
			Camera camera = board.getStages().get("default").stage.getCamera();
			camera.translate(MathUtils.random(-4.5f, 4.5f), MathUtils.random(-4.5f, 4.5f), 0);
			shakeTimeLeft -= dt;
			if (shakeTimeLeft < 0) {
				camera.position.set(shakeOrigin);
				isShaking = false;
			}
		}
	}

	/**
	 * Expects parallel arrays: places.get(i) is the view where flooded.get(i) is drawn. Each cell
	 * gets an image of its scale or piece that rises 50 scaled units in 0.7 s, waits 2.7 s and
	 * then blinks forever until reset removes it. After that it lands skulls, blinks each involved
	 * column, brings overlays to front, runs the flooded sequence and plays two sounds.
	 */
	public final void animateFloodTiles(Array<Hexagon> flooded, Array<HexCellView> places) {
		
		// Gather all involved rows
		assert (flooded.size == places.size);
		// Collects each distinct getCol() value once; contains(..., true) compares by identity,
		// which matches equal boxed values only inside the Integer cache range of -128 to 127.
		final Array<Integer> rows = new Array<Integer>();	
		for (int i=0; i < flooded.size; i++) {
			Hexagon hexFlooded = flooded.get(i);
			if (!rows.contains(hexFlooded.getCol(),true)) {
				rows.add(hexFlooded.getCol());
			}
			HexCellView  hexPlace   = places.get(i);
			assert(null != hexFlooded);
			assert(Hexagon.EMPTY != hexFlooded);
			assert(      hexFlooded.isOccupied() 
				  || hexFlooded.getProgramKind() != ProgramKind.defaultProgram
				  );
			assert(hexFlooded.isEnabled());
			
			// Ratio of the current cell width to the 39.68 reference, so spawned images match the
			// board's scale.
			float modScale = (HexMetrics.cellWidth / (39.68f));
			
			float  sourceX;
			float  sourceY;
			// Occupied cells show their owner's scale texture at the view's corner; other cells
			// show their program's piece texture centred in the padded cell.
			if (hexFlooded.isOccupied()) {
				sourceX = hexPlace.getX();
				sourceY = hexPlace.getY();
				TextureRegion r = ((TextureRegion)  HexCellView.ownerTextures.get(hexFlooded.getScaleKind()));
				Image  imgFlowing  = new Image(r);
				imgFlowing.setScale(modScale);
				imgFlowing.setPosition(sourceX, sourceY);
				effectGroup.addActor(imgFlowing);
				spawnedActors.add(imgFlowing);
				imgFlowing.toFront();
				
				// The forever blink never finishes on its own; only reset, which clears actions
				// and removes every actor in spawnedActors, stops it.
				final float floodHeight = SceneScaling.scaleY(50);
				imgFlowing.addAction( Actions.sequence(
						Actions.moveTo(sourceX, sourceY+floodHeight, 0.7f),
						Actions.delay(2.7f),
						Actions.forever(Actions.sequence(
							Actions.fadeOut(0.7f), 
							Actions.fadeIn(0.7f)
						) )
				) );
			}
			else {
				
				assert(hexFlooded.getProgramKind() != ProgramKind.defaultProgram);
				assert(HexCellView.pieceTextures.containsKey(hexFlooded.getProgramKind().getProgram().getName()));
				TextureRegion r = HexCellView.pieceTextures.get(hexFlooded.getProgramKind().getProgram().getName());
				
				float   texWidth  = ((float) r.getRegionWidth()) * modScale;
				float   texHeight = ((float) r.getRegionHeight()) * modScale;
				// Centring offset is half the gap between padded cell size and scaled texture;
				// e.g. padded width 60 and a 40-wide scaled texture give offX = 10.
				float   offX = 0.5f * ( HexMetrics.paddedWidth  -  texWidth ); // h
				float   offY = 0.5f * ( HexMetrics.paddedHeight -  texHeight); //v
				
				sourceX = offX + hexPlace.getX();
				sourceY = offY + hexPlace.getY();
				
				Image  imgFlowing  = new Image(r);
				imgFlowing.setScale(modScale);
				imgFlowing.setPosition(sourceX,sourceY);
				effectGroup.addActor(imgFlowing);
				spawnedActors.add(imgFlowing);
				imgFlowing.toFront();
				
				final float floodHeight = SceneScaling.scaleY(50);
				imgFlowing.addAction( Actions.sequence(
					Actions.moveTo(sourceX,sourceY+floodHeight,0.7f),
					Actions.delay(2.7f),
					Actions.forever(Actions.sequence(
							   Actions.fadeOut(0.7f), 
							   Actions.fadeIn(0.7f)
							) )
					) );
			}	
		}
		
		// Skull landings go to the cell read back from the board by row and column, not to the
		// passed instance.
		for (int i=0; i < flooded.size; i++) {
			Hexagon  hex       = flooded.get(i);
			Hexagon  target    = board.board.getHexagon(hex.getRow(), hex.getCol());
			effects.playSkullLanding(target,0);
		}
		
		// Record changes made by flood
		flashedActors.clear();
		// Clearing first means reset restores alpha only on the cells flashed by the latest call.
		for (Integer floodedRow : rows) {
			// Flash every cell of each involved column and record it.
			for (int col=0; col < board.board.getRows(); col++) {
				// getHexagon takes row then column, as in the lookup above, so this walks every
				// row of column floodedRow.
				Hexagon hext = board.board.getHexagon(col, floodedRow);
				if (null == hext || Hexagon.EMPTY == hext ) {
					continue;
				}
				HexCellView hextV = (HexCellView) hext.getViews().first();
				flashedActors.add(hextV);
				// Eight fade-out and fade-in pairs of 0.3 s each, 4.8 s in all, ending at full
				// alpha.
				hextV.addAction(Actions.repeat(8, Actions.sequence(
						Actions.fadeOut(0.3f), 
						Actions.fadeIn(0.3f)
				) ) );
			}
		}
		
		// Overlays are raised only after the flood images were added, so they stay above them; the
		// named flooded sequence and both sounds start in the same frame.
		board.boardUI.bringOverlaysToFront();
		board.operations.runSequence("flooded");
		playSfx("specktrLaugh");
		playSfx("floodOverflow");
	}

	/**
	 * Plays Ray1 at a point offset from the attacked view by 80 and 55 scaled units times modScale
	 * and hands callback to playAndNotify. It also shows BattleRay above the hexagon and starts a
	 * shake, and adds a sound when defenderWillBeDead. When callback fires is up to playAndNotify;
	 * this method returns at once.
	 */
	public final void showBattleAttack(Hexagon hexAttacked, boolean defenderWillBeDead, Callback callback) {
		
		assert(hexAttacked != null);
		
		HexCellView attackedCellView = (HexCellView) hexAttacked.getViews().first();
		float       modScale         = (HexMetrics.cellWidth / (39.68f));

		((BoardParticleEffects) effects.effectsByType.get(EffectType.Ray1)).playAndNotify(
				attackedCellView.getX()+SceneScaling.scaleX(80)*modScale, 
				modScale*SceneScaling.scaleY(55)+attackedCellView.getY(),
				callback); 
		
		((BoardParticleEffects) effects.effectsByType.get(EffectType.BattleRay)).showAboveBoard(hexAttacked);
		
		// Ignored while a shake is already running, so back-to-back attacks do not extend it.
		triggerImpact();
		
		if (defenderWillBeDead) {
			this.playSfx("boardBattleAttackDestroySlayer");
		}
	}

	/**
	 * Centres Ray2 and the berserk animation at stage point (960, 600); the runnable given to
	 * showCentered shakes the camera and then calls callback with null. Meanwhile every hexagon
	 * view waits 0.3 s, is thrown up to 200 scaled units per axis over 0.1 to 0.5 s, and bounces
	 * back in 0.5 s.
	 */
	public final void playBerserk(Callback callback) {
		playSfx("heroPowerBerserk");
		((BoardParticleEffects) effects.effectsByType.get(EffectType.Ray2)).showCentered( 960f, 600f );
		((AnimationEffect) effects.effectsByType.get(EffectType.AnimationBerserk)).showCentered(960f, 600f,new Runnable() { public void run() {
					triggerImpact();
					callback.run(null);
			}
		} );
		
		// Scatter every hexagon and bounce it back into place.
		for(Hexagon hex : board.board.getHexagonList() ) {
			HexCellView  hexView = (HexCellView) hex.getViews().first();
			// The return point is captured now, so a view already moving returns to wherever it
			// stood at this call.
			float        initX   = hexView.getX();
			float        initY   = hexView.getY();
			float        offsX   = MathUtils.random(SceneScaling.scaleX(-200), SceneScaling.scaleX(200));
			float        offsY   = MathUtils.random(SceneScaling.scaleY(-200), SceneScaling.scaleY(200));
			float        timeOut = MathUtils.random( 0.1f,  0.5f);
			float        timeIn  = 0.5f;
			hexView.addAction( Actions.sequence( 
							Actions.delay(0.3f),
							Actions.moveBy(offsX, -offsY, timeOut, Interpolation.pow2In ), 
							Actions.moveTo(initX, initY,  timeIn , Interpolation.bounceOut)
					) );
		}
	}

	/**
	 * Plays on every call; playSfxThrottled is the variant for tags that may fire in bursts.
	 */
	public final void playSfx(String tag) {
		board.playSound(tag);
	}
	
	/**
	 * Field initialisers run before the constructor body, so this callback already exists when
	 * initEffects passes it to BoardRegistry.
	 */
	final Callback blockBrokenCallback = new Callback() {
		@Override
		public void run(Object o) {
			onBlockBroken((HexCellView) o);
		}
	};

	/**
	 * Pulses the block marker on the cell at once, then after 2.4 s plays the tiny explosion,
	 * dark-grey shards and break sound on the same cell. The delay is on effectGroup rather than
	 * in floodActions, so reset cancels it only through the group clear.
	 */
	private void onBlockBroken(final HexCellView cell) {
		((ImageEffect) effects.effectsByType.get(EffectType.BlockReadyToExplode)).pulse(cell.getCell(),0.3f,0.0f);
		effectGroup.addAction(
				Actions.sequence( 
					Actions.delay(2.4f),
					Actions.run( new Runnable() { public void run() {
						effects.playTinyExplosion(cell.getCell());
						((TintedAnimationEffect) effects.effectsByType.get(EffectType.AnimationHexagonShards)).playWithColor(cell.getCell(),Color.DARK_GRAY);
						playSfx("boardBlockBroken");
					}}) ) );
	}

	/**
	 * Animates every floodable cell's piece sliding up from the cell below it. Cells in rows 0
	 * and 1 (the refilled bottom) get skull drops staggered by 0.05 s, starting at 0.7 s.
	 */
	public final void runFlood(boolean isFirst) {
		
		// First pass: each enabled cell from row 2 up gets an image that travels in 0.7 s from the
		// cell two rows below in its column, then hides. The target view is selected or hidden
		// until the image arrives.
		for( Hexagon hex : board.board.getHexagonList() ) { 
			// Ignore empty cells and the sentinel.
			if (hex == null || hex==Hexagon.EMPTY){
				continue;
			}
			// Not a flood target
			if (!hex.isEnabled()){
				continue;
			}
			// The bottom cells (rows 0 and 1) have no source cell below them.
			if (hex.getRow() < 2) {
				continue;
			}
			
			// Slide the piece up from the cell below it in its column, where the flood took it from.
			Hexagon leftLeft = board.board.getHexagon(hex.getRow()-2, hex.getCol());
			// A missing or disabled source cell means this cell gets no slide.
			if (leftLeft == null || leftLeft==Hexagon.EMPTY) {
				continue;
			}
			if (!leftLeft.isEnabled()) {
				continue;
			}
			
			float  modScale = (HexMetrics.cellWidth / (39.68f));
			// Empty default-program cells get no slide; only occupied ones animate their scale
			// texture.
			if (hex.getProgramKind()==ProgramKind.defaultProgram) {
				if (hex.isOccupied()) {
					assert(hex.getScaleKind()!=ScaleKind.NONE);
					assert(HexCellView.ownerTextures.containsKey(hex.getScaleKind()));
					
					float             sourceX = ((HexCellView) leftLeft.getViews().first()).getX();
					float             sourceY = ((HexCellView) leftLeft.getViews().first()).getY();
					float             finalX  = ((HexCellView) hex.getViews().first()).getX();
					float             finalY  = ((HexCellView) hex.getViews().first()).getY();
					TextureRegion     r       = HexCellView.ownerTextures.get(hex.getScaleKind());
					Image             imgFlowing  = new Image(r);
					imgFlowing.setScale(modScale);
					imgFlowing.setPosition( sourceX, sourceY );
					effectGroup.addActor(imgFlowing);
					spawnedActors.add(imgFlowing);
					((HexCellView) hex.getViews().first()).selected = true;
					imgFlowing.toFront();
					// After the move the image is hidden but stays in effectGroup and
					// spawnedActors until reset removes it.
					imgFlowing.addAction( Actions.sequence(
							Actions.moveTo(finalX, finalY, 0.7f),
							Actions.run(new Runnable() { public void run() { 
								((HexCellView) hex.getViews().first()).selected = false;
							}}),
							Actions.hide()
					) );
				}
			} else {
				
				assert(hex.getScaleKind()==ScaleKind.NONE);
				assert(hex.getProgramKind() != ProgramKind.defaultProgram);
				assert(HexCellView.pieceTextures.containsKey(hex.getProgramKind().getProgram().getName()));
				
				TextureRegion region = HexCellView.pieceTextures.get(hex.getProgramKind().getProgram().getName());
				
				float   modScaleExtra = (HexMetrics.cellWidth / (39.68f));
				float   texWidth      = ((float) region.getRegionWidth()) * modScaleExtra;
				float   texHeight     = ((float) region.getRegionHeight()) * modScaleExtra;
				// Same centring as in animateFloodTiles, applied to both the start and the end
				// position.
				float   offX          = 0.5f * ( HexMetrics.paddedWidth  - texWidth  ); // h
				float   offY          = 0.5f * ( HexMetrics.paddedHeight - texHeight); // v
				
				float   sourceX  = offX + ((HexCellView) leftLeft.getViews().first()).getX();
				float   sourceY  = offY + ((HexCellView) leftLeft.getViews().first()).getY();
				float   finalX   = offX + ((HexCellView) hex.getViews().first()).getX();
				float   finalY   = offY + ((HexCellView) hex.getViews().first()).getY();
				Image          imgFlowing = new Image(region);
				
				imgFlowing.setScale(modScale);
				imgFlowing.setPosition( sourceX, sourceY );
				effectGroup.addActor(imgFlowing);
				spawnedActors.add(imgFlowing);
				((HexCellView) hex.getViews().first()).hidden = true;
				imgFlowing.toFront();
				imgFlowing.addAction( Actions.sequence(
						Actions.moveTo(finalX, finalY, 0.7f),
						Actions.run(new Runnable() { public void run() { 
							((HexCellView) hex.getViews().first()).hidden = false;
						}}),
						Actions.hide()
				) );
			}
		}
		
		// Second pass: each enabled cell in rows 0 and 1, in list order, is selected now and gets
		// its skull landing at 0.7 s, 0.75 s, 0.8 s and so on, which also deselects it.
		final float skullDrop = 0.05f;
		final float skDropT = 0.7f;
		float tNextDrop = skDropT;
		for(Hexagon hex : board.board.getHexagonList() ) {
			if (hex == null || hex==Hexagon.EMPTY){
				continue;
			}
			if (!hex.isEnabled()){
				continue;
			}
			if (hex.getRow() < 2) {
				HexCellView  hexView = (HexCellView) hex.getViews().first(); 
				hexView.selected = true;
				effectGroup.addAction( Actions.sequence(
							Actions.delay(tNextDrop),
							Actions.run( new Runnable(){  public void run() { 
								effects.playSkullLanding(hex, 0);
								((HexCellView) hex.getViews().first()).selected = false;
							}} )
					) );
				tNextDrop += skullDrop;
			}
		}
		
		// The overflow check runs after the last skull drop. With 3 cells in the bottom rows
		// this is 0.7 + 3 * 0.05 = 0.85 s.
		final float tFloodEnd = tNextDrop;
		// Updates the flood counter, then flags every column whose top cell holds a scale or a
		// non-default program and blinks those columns red. The registered callback handler must
		// be a BoardCallbackHandlerFallFlood or the cast throws.
		final Runnable floodEndCB = new Runnable() {
			public void run() {
				final SceneBoardFX  fx = SceneBoardFX.this;
				fx.board.boardUI.updateFloodCount(((BoardCallbackHandlerFallFlood) BoardRegistry.getCallbackHandler()).getFloodRemaining());
				// W holds the row count and H the column count; getHexagon below takes row first.
				int W = fx.board.board.getRows();
				int H = fx.board.board.getCols();

				// Collect the columns whose top cell is occupied.
				Array<Integer> overflow = new Array<Integer>();
				for (int i=0; i < H; i++) {
					// The top row alternates by column parity: even columns end at W-2, odd
					// columns at W-1.
					int     hx = ((i%2) == 0) ? W-2 : W-1;
					// E.g. with W = 9 rows, column 0 checks row 7 and column 1 checks row 8.
					Hexagon hH = fx.board.board.getHexagon(hx, i);
					if (null == hH || Hexagon.EMPTY == hH) {
						continue;
					}
					if (hH.isOccupied()) {
						overflow.add(i);
					} else if (hH.getProgramKind() != ProgramKind.defaultProgram) {
						overflow.add(i);
					}
				}
		
				// Flash every cell of those columns in red.
				for (Integer ln : overflow) {
					for (int i=0; i < W; i++) {
						Hexagon hH    = fx.board.board.getHexagon(i,ln);
						if (hH == null || Hexagon.EMPTY == hH) {
							continue;
						}
						HexCellView    viewCell = (HexCellView) hH.getViews().first();
						// Clearing first cancels any running blink; the cell is then forced
						// opaque, tinted red, blinked 4 times over 1.2 s and set back to white.
						viewCell.clearActions();
						viewCell.addAction( Actions.sequence(
								Actions.alpha(1),
								Actions.color(Color.RED),  
								Actions.repeat(4,
			            		      Actions.sequence(
			            			   	  Actions.fadeOut(0.15f), 
			            			      Actions.fadeIn(0.15f)
			            			      ) 
			            		  ) ,
			            		  Actions.color(Color.WHITE)
				            )		
						 );
					}
				}
				if (overflow.size > 0) {
					// Play sound
					fx.playSfx("floodAlert");
				}
			}
		};
		
		// On the first flood the overflow check is skipped; otherwise the delayed action is
		// recorded so reset can remove it before it fires.
		if (!isFirst) {
			SequenceAction action = Actions.sequence( Actions.delay(tFloodEnd), Actions.run(floodEndCB)); 
			floodActions.add(action);
			effectGroup.addAction(action);
		}
		playSfx("floodNormal");
	}

	// UI stuff when deactivating a hero power
	public final void deactivateDragonSlayer() {
		// Clearing the flag first stops update from moving the particles on the next frame.
		aimingDragonSlayer=false;
		dragonSlayerSelection.setActive(false);
		dragonSlayerSelection.setVisible(false);
		floodOverlay.setVisible(false);
		playSfx("heroPowerDeactivated");
	}	
	
	/**
	 * The first call for a tag plays at once. Later calls play only if more than 1000 ms passed
	 * since the previous call for that tag, and each call, played or not, resets the timestamp.
	 * Calls every 500 ms therefore play only the first time; reset clears the map.
	 */
	public final void playSfxThrottled(String tag) {
		if (!lastPlayedTimes.containsKey(tag)) {
			long tick = (long) System.currentTimeMillis();
			lastPlayedTimes.put(tag, tick);
			board.playSound(tag);
		} else {
			Long last  = lastPlayedTimes.get(tag);
			Long now   = (long) System.currentTimeMillis();
			lastPlayedTimes.put(tag, now);
			long tMulti = 1000;
			if (now-last > tMulti) {
				board.playSound(tag);
			} 
		}		
	}
	
	/**
	 * Calls the callback with null.
	 */
	static final void runCallback(Callback callback) {
		callback.run(null);
	}
	
	/**
	 * Provides UI automation for bandit's blade
	 */
	public final void deactivateBandit(boolean showAxeToss) {
		
		// Both branches clear the blade's pending actions first, so a toss already under way is
		// replaced.
		aimingBandit     = false;
		banditBladeSelection.setActive(false);
		banditBladeSelection.setVisible(false);
		if (!showAxeToss) {
			banditBladeOnBoard.clearActions();
			banditBladeOnBoard.setVisible(false);
		}
		else {
			// Toss: up 20 units in 0.05 s, down 45 in 0.1 s accelerating, a 0.1 s pause, then
			// hidden; 0.25 s in all, ending 25 units below the start.
			banditBladeOnBoard.clearActions();
			banditBladeOnBoard.addAction(Actions.sequence(
					Actions.moveBy(0, 20, 0.05f),
					Actions.moveBy(0,-45, 0.10f, Interpolation.pow2In),
					Actions.delay(0.1f),
					Actions.hide()
					));
		}
		
		floodOverlay.setVisible(false);
		
		playSfx("heroPowerDeactivated");
	}

	/**
	 * Shake state read by update; shakeOrigin is where the camera returns when the shake ends.
	 */
	protected boolean  isShaking       = false;
	protected Vector3  shakeOrigin     = new Vector3();
	protected float    shakeTimeLeft   = 0.0f;
		
	/**
	 * Starts a 0.5 s shake unless one is running. The return point is fixed at (960, 600), not the
	 * camera's position at the call, so a camera placed elsewhere ends there after the shake.
	 */
	public final void triggerImpact() {
		
		if (isShaking) {
			return;
		}
		
		shakeOrigin.set(
				960f, 
				600f,
				0.0f);
		
		isShaking       = true;
		shakeTimeLeft   = 0.5f;
		
		playSfx("impact");		
	}

	/**
	 * Undoes what this class set up or spawned: forget throttle times, stop aiming, cancel pending
	 * flood checks, remove spawned images, restore alpha on flashed cells, empty effectGroup,
	 * release and drop every effect, then run initEffects as at construction.
	 */
	public final void reset() {
		
		lastPlayedTimes.clear();
		
		aimingBandit        = false;
		aimingDragonSlayer  = false;
		
		// Pending flood checks go first so none fires against the group being torn down.
		for (Action action : floodActions ) {
			effectGroup.removeAction(action);
		}
		floodActions.clear();
		
		for( Actor actor : spawnedActors ) {
			actor.clearActions();
			actor.remove();
		}
		spawnedActors.clear();
		
		for (Actor actor : flashedActors ) {
			actor.clearActions();
			// clearActions leaves an interrupted blink at whatever alpha it reached, so alpha is
			// forced back to fully opaque.
			actor.getColor().a = 1.0f;
		}
		flashedActors.clear();
		
		for (Actor actor : effectGroup.getChildren() ) {
			actor.clearActions();
			if (actor == axeImage0 ||
				actor == axeImage1 ||
				actor == axeImage2 ||
				actor == axeImage3) {
				continue;
			}
			actor.remove();
		}

		// Detaches whatever the loop left, the axe clones included, and drops the group's own
		// actions; initEffects below creates fresh ones.
		effectGroup.clear();
		// Every registered effect releases its pooled actors before the registry is cleared and
		// rebuilt by initEffects().
		for( ObjectMap.Entry e : effects.effectsByType ) {
			BoardEffect effect = (BoardEffect) e.value;
			effect.releaseAll();
		}
		effects.effectsByType.clear();
		initEffects();
	}
}
