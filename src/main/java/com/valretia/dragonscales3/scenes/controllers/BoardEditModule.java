/*
 * Builds the keyboard shortcuts and scene2d windows of a level editor for a BasicBoard: an options
 * window for collect and shadow goals, play chain type and combination; a generators window; and
 * listeners for a trigger window that assign a TriggerProgram to the selected hexagon. Most
 * shortcuts send text commands such as row+, level-, read, write and play to the ConsoleTextField,
 * which does the actual work. A BoardDescription snapshot of the board is kept in description.
 * Pressing E refreshes that snapshot and fills the options window from it; Apply & Save edits the
 * snapshot, reloads the board from it, then writes and rereads the current level.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.GoalRock;
import com.valretia.dragonscales.boards.GoalShadow;
import com.valretia.dragonscales.boards.GoalSkull;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription.PlayChainType;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.dragonscales3.boards.ConsoleTextField;
import com.valretia.dragonscales3.boards.builder.BoardDescription;
import com.valretia.dragonscales3.boards.builder.PlayChainDescription;
import com.valretia.osiki.app.scenes.SceneActions;
import com.valretia.osiki.extra.Pair;

import java.util.Iterator;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;

public class BoardEditModule {

	Label sizeLabel = null;
	BasicBoard board = null;
	TextField levelGoalsField = null;
	SelectBox<String> playChainBox = null;
	SelectBox<String> combinationBox = null;
	Window optionsWindow = null;
	Window generatorsWindow = null;
	List<String> generatorList = null;
    List<String> triggerList = null;
	/**
	 * Hexagon the trigger window edits; when it is null, ApplyTriggerListener only hides the
	 * window.
	 */
	Hexagon selectedHex = null;
	Window triggerWindow = null;
	/**
	 * The options window edits this snapshot, not the board; changes reach the board only when
	 * applyOptions calls board.load.
	 */
	BoardDescription description = null;
	SceneActions sceneManager = null;
	/**
	 * Sized to the registry so indices line up with triggerList; ApplyTriggerListener looks a kind up
	 * by the list's selected index.
	 */
	Array<TriggerProgram> triggerKinds = new Array<TriggerProgram>(TriggerProgram.byName.size);
	// Apply and close buttons of the trigger window
	final InputListener applyListener = new ApplyTriggerListener(this);
	final InputListener closeWindowListener = new CancelTriggerListener(this);
	// Editor shortcuts, active while Shift is held and the options window is closed
	final InputListener keyListener = new InputListener(){
		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			// Any key pressed while Shift is held and the options window is hidden starts as
			// handled (true). Some cases then take InputListener's default result instead, which
			// is false.
			boolean ret = false;
			if(UIUtils.shift() && !optionsWindow.isVisible()){
				ret = true;
				switch(keycode){
				// Preselects in generatorList every generator already on the board before showing
				// the window, so Apply starts from the board's current set.
				case 248: {
					generatorList.getSelection().clear();
					for(Generator g : board.getGenerators()){
						assert(g.kind != Generator.Kind.None);
						generatorList.getSelection().add(g.kind.name());
					}
					generatorsWindow.setVisible(true);
				}
					ret = super.keyDown(event, keycode);
					break;
				case Keys.D:
					sceneManager.setScene("SceneMainMenu");
					ret = super.keyDown(event, keycode);
						break;
					// Arrow keys send col or row commands only when Ctrl is also held; without
					// Ctrl they are still reported as handled but do nothing.
					case Keys.RIGHT:
						if(UIUtils.ctrl())
							console.execute("col+");
						break;
					case Keys.LEFT:
						if(UIUtils.ctrl())
							console.execute("col-");
						break;
				
					case Keys.UP:
						if(UIUtils.ctrl())
							console.execute("row+");
						break;
					case Keys.DOWN:
						if(UIUtils.ctrl())
							console.execute("row-");
						break;
					// Page keys step the level when Ctrl is held and the sublevel otherwise.
					case Keys.PAGE_DOWN:
						if(UIUtils.ctrl())
							console.execute("level+");
						else
							console.execute("sublevel+");
						break;
					case Keys.PAGE_UP:
						if(UIUtils.ctrl())
							console.execute("level-");
						else
							console.execute("sublevel-");
						break;
				
					case Keys.PLUS: {
						sceneManager.setScene("SceneBoardReset");
					}
						break;
				
					case Keys.E: {
						// The snapshot is rebuilt first so the window shows the board as it is
						// now, not an older description.
						reloadDescription();
				
						// Goals are written in the same kind:count list that applyOptions parses,
						// each followed by a comma. A collect goal gives its scale kind's string
						// form and a shadow goal gives SHADOW. Goals of other kinds do not appear
						// in the field.
						String levelGoals="";
						for(Goal goal : description.target.getGoals()){
							if(goal.getKind() == Goal.GoalKind.COLLECT){
								GoalCollect goalCollect = (GoalCollect)goal;
								levelGoals += goalCollect.getScaleKind() +":"+goalCollect.getRequiredScaleCount() +",";
							}
							else if(goal.getKind() == Goal.GoalKind.SHADOW){
								GoalShadow goalShadow = (GoalShadow)goal;
								levelGoals +="SHADOW:"+goalShadow.getRequiredScaleCount() +",";
				
							}
				
						}
						levelGoalsField.setText(levelGoals);
						// Maps the play chain type to its position in playChainBox's item list
						// (3_FROM_4 is 0 through 5_FROM_6 is 3); any other type selects 0.
						playChainBox.setSelectedIndex(description.playChainDescription.getType() == PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4 ? 0 : description.playChainDescription.getType() == PlayChainDescription.PlayChainType.PLAYCHAIN_4_FROM_5 ? 1 : description.playChainDescription.getType() == PlayChainDescription.PlayChainType.PLAYCHAIN_4_FROM_6 ? 2 : description.playChainDescription.getType() == PlayChainDescription.PlayChainType.PLAYCHAIN_5_FROM_6 ? 3 : 0);
						// The combination is matched only by array length: the length of
						// Combination._3 selects 0, the length of _4 selects 1, and any other
						// length selects 0.
						combinationBox.setSelectedIndex(description.combination.length == Combination._3.length ? 0 : description.combination.length == Combination._4.length ? 1 : 0);
						optionsWindow.setVisible(true);
					}
						ret = super.keyDown(event, keycode);
						break;
				
					// The read, write and play commands all go through the console; read and write
					// use the current level and stage.
					case Keys.R: {
						readLevel();
					}
						break;
					case 245: {
						writeLevel();
					}
						break;
					case 253: {
						console.execute("play");
					}
						break;
					// Other keys pressed with Shift fall back to the default result, so they are
					// not treated as handled.
					default:
						ret = super.keyDown(event, keycode);
						break;
					}
			}
			return ret;
		}
	};
	final Stage stage;
	ConsoleTextField console;
	CurrentLevel currentLevel;
	public BoardEditModule(BasicBoard board, Stage stage, ConsoleTextField console, CurrentLevel currentLevel, SceneActions sceneManager){
		this.stage = stage;
		this.board = board;
		// Takes an initial snapshot, so description is never null before E is pressed or a trigger
		// is applied.
		description = BoardDescription.create(board);
		this.sceneManager = sceneManager;
		this.console = console;
		this.currentLevel = currentLevel;
		// Copies the registry's values in iteration order. ApplyTriggerListener looks kinds up by
		// triggerList's index, so triggerList must list its items in this same order.
		for(TriggerProgram tp : TriggerProgram.byName.values())
			triggerKinds.add(tp);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = new BitmapFont();
		sizeLabel = new Label("", labelStyle);
		// Sets HexMetrics' static cell width as a side effect of building the editor.
		HexMetrics.setCellWidth(39.68f);
		generatorsWindow = createGeneratorsWindow();
	
	
		Skin skin =  SkinRegistry.getDefaultSkin();
		Window levelOptionsWindow = new Window("Options", skin);
	
	
		levelGoalsField = new TextField("", skin);
	
	
		levelOptionsWindow.row();
		levelOptionsWindow.add(new Label("Collect Goals", skin)).width(100).left();levelOptionsWindow.add(levelGoalsField).width(450);
	
		playChainBox = new SelectBox<String>(skin);
		levelOptionsWindow.row();
		// This item order is the index order that both the E handler and applyOptions decode, so
		// changing it means updating both ternary chains.
		playChainBox
		.setItems(new String[] {
				PlayChainType.PLAYCHAIN_3_FROM_4.toString(),
			PlayChainType.PLAYCHAIN_4_FROM_5.toString(),
			PlayChainType.PLAYCHAIN_4_FROM_6.toString(),
			PlayChainType.PLAYCHAIN_5_FROM_6.toString() });
		levelOptionsWindow.add(new Label("PlayChain", skin)).width(100).left();
		levelOptionsWindow.add(playChainBox).width(450);
		combinationBox = new SelectBox<String>(skin);
		levelOptionsWindow.row();
	
		// Index 0 is _3 and index 1 is _4; the E handler and applyOptions decode the index the
		// same way.
		combinationBox.setItems(new String[] {
					Combination._3.toString(),
					Combination._4.toString()
			});
		levelOptionsWindow.add(new Label("Combination", skin)).width(100).left();
		levelOptionsWindow.add(this.combinationBox).width(450);
	
		final TextButton button1 = new TextButton("Apply & Save", skin);
		final TextButton button2 = new TextButton("Cancel", skin);
		button1.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// An unknown scale kind or a count that is not a number makes applyOptions throw
				// IllegalArgumentException (NumberFormatException is a subclass of it). Parsing
				// happens before any edit, so description is left unchanged and the window stays
				// open for correction.
				try {
					applyOptions();
				} catch (IllegalArgumentException e) {
					return false;
				}
	
				optionsWindow.setVisible(false);
				// Returning false means this listener does not claim the touch, so it receives no
				// later touchUp or touchDragged events.
				return false;
			}
	
		});
		button2.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				optionsWindow.setVisible(false);
				return false;
			}
	
		});
	
	
		levelOptionsWindow.row().padTop(50);
		levelOptionsWindow.add(button1).width(140);
		levelOptionsWindow.add(button2).width(140);
	
		levelOptionsWindow.setWidth(600);
	
		levelOptionsWindow.setHeight(200);
		this.optionsWindow = levelOptionsWindow;
	}
	/**
	 * Parses every goal entry before touching description. It then replaces the collect goals, the
	 * shadow goal, the play chain and the combination, removes the old views, loads the board from
	 * description, and saves and rereads the level.
	 */
	private void applyOptions() {
	
		String[] goalStrings = levelGoalsField.getText().split(",");
		Array<GoalCollect> stageGoals =new Array<GoalCollect>();
		GoalShadow goalShadow =null;
		for(String goalString : goalStrings){
			String[] goalStringItems = goalString.split(":");
			// Pieces without exactly one colon, such as an empty piece between two commas, are
			// skipped without error.
			if(goalStringItems.length != 2 )
				continue;
			// Only the exact text SHADOW is treated specially. If several SHADOW entries are
			// given, the last one wins.
			if(!goalStringItems[0].equals("SHADOW")){
				ScaleKind color = ScaleKind.valueOf(goalStringItems[0]);
				int collectCount = Integer.parseInt(goalStringItems[1]);
				stageGoals.add(new GoalCollect(color, collectCount));
			}else {
				int collectCount = Integer.parseInt(goalStringItems[1]);
				goalShadow = new GoalShadow( collectCount);
			}
	
		}
	
		// All existing collect goals are dropped even when the field lists none, so clearing the
		// field removes every collect goal.
		Iterator<Goal> goalIterator = description.target.getGoals().iterator();
		while(goalIterator.hasNext()){
			if(goalIterator.next().getKind() == Goal.GoalKind.COLLECT ){
				goalIterator.remove();
			}
		}
	
	
		for(GoalCollect goalCollect : stageGoals){
			description.target.addGoal(goalCollect);
		}
		// The old shadow goal is replaced only if a SHADOW entry was given; leaving SHADOW out
		// keeps the old goal.
		if(goalShadow != null){
			Iterator<Goal> shadowIterator = description.target.getGoals().iterator();
			while(shadowIterator.hasNext()){
				if(shadowIterator.next().getKind() == Goal.GoalKind.SHADOW ){
					shadowIterator.remove();
				}
			}
	
			description.target.addGoal(goalShadow);
		}
	
		// The feed is always set to RANDOM here, whatever the snapshot held before.
		description.playChainDescription = new PlayChainDescription(playChainBox.getSelectedIndex() == 0 ? PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4 : playChainBox.getSelectedIndex() == 1 ? PlayChainDescription.PlayChainType.PLAYCHAIN_4_FROM_5 : playChainBox.getSelectedIndex() == 2 ? PlayChainDescription.PlayChainType.PLAYCHAIN_4_FROM_6 : playChainBox.getSelectedIndex() == 3 ? PlayChainDescription.PlayChainType.PLAYCHAIN_5_FROM_6 :PlayChainDescription.PlayChainType.PLAYCHAIN_3_FROM_4,              PlayChainDescription.Feed.RANDOM );
	
	
	
	
		description.combination = combinationBox.getSelectedIndex() == 0 ? Combination._3 : combinationBox.getSelectedIndex() == 1 ? Combination._4:  Combination._3;
	
	
	
	
		// Each play chain view and target view is cleared and removed from the stage tree, then
		// detached from its model. This keeps none of them on screen or attached when the board is
		// loaded from description.
		for(View<BoardModel.BoardEvent> actor : board.getPlayChain().getViews() ){
			((IKIGroup) actor).clear();
			((IKIGroup) actor).remove();
	
		}
		board.getPlayChain().detachAllViews();
		for(View<BoardTarget.Event2> actor : board.getTarget().getViews() ){
	
			((IKIGroup) actor).clear();
			((IKIGroup) actor).remove();
		}
		board.getTarget().detachAllViews();
	
		board.load(description);
		// Saves the edited level through the console and reads it straight back, so the board on
		// screen matches what was written.
		writeLevel();
		readLevel();
	}
	/**
	 * The list shows every Generator.Kind name in enum order. The handler for key code 248 selects
	 * the board's current kinds before showing this window.
	 */
	private Window createGeneratorsWindow() {
		Skin skin =  SkinRegistry.getDefaultSkin();
		Window window = new Window("Generators", skin);
	
	
	
		generatorList = new List<String>(skin);
		window.row();
		Array<String> generatorKinds = new Array<String>();
		for(Generator.Kind kind : Generator.Kind.values()){
			generatorKinds.add(kind.name());
		}
		generatorList.setItems(generatorKinds);
		window.add(generatorList).width(190);
	
	
		final TextButton button1 = new TextButton("Apply", skin);
		final TextButton button2 = new TextButton("Close", skin);
		button1.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// A selected index of 0 (the first kind listed) or -1 (nothing selected) clears
				// all generators. Otherwise each selected name is turned back into a kind with
				// valueOf and passed to addGenerators.
				if(generatorList.getSelectedIndex() <= 0){
					board.clearGenerators();
				}
				else {
	
					Array<Generator.Kind> kinds = new Array<Generator.Kind>();
					for(String item : generatorList.getSelection()){
						kinds.add(Generator.Kind.valueOf(item));
					}
					board.addGenerators(kinds) ;
				}
				generatorsWindow.setVisible(false);
				return false;
			}
	
		});
		button2.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				generatorsWindow.setVisible(false);
				return false;
			}
	
		});
	
	
		window.row().padTop(50);
		window.add(button1).width(80);
		window.add(button2).width(80);
	
		window.setWidth(400);
	
		window.setHeight(700);
		return window;
	}
	/**
	 * Picks a ScaleKind from whichever letter key is held, checked in the order R, P, O, M, G, B,
	 * A, so R wins when several are down. Returns NONE when none of these keys is held.
	 */
	static ScaleKind getKeyColor() {
		ScaleKind keyColor = Gdx.input.isKeyPressed(Keys.R) ? ScaleKind.RED : Gdx.input.isKeyPressed(Keys.P) ? ScaleKind.PINK: Gdx.input.isKeyPressed(Keys.O) ? ScaleKind.ORANGE: Gdx.input.isKeyPressed(Keys.M) ? ScaleKind.MAGENTA : Gdx.input.isKeyPressed(Keys.G) ? ScaleKind.GREEN: Gdx.input.isKeyPressed(Keys.B) ? ScaleKind.BLUE: Gdx.input.isKeyPressed(Keys.A) ? ScaleKind.ANY : ScaleKind.NONE;
		return keyColor;
	}
	private void readLevel(){
		int level = currentLevel.level;
		int stage = currentLevel.stage;
		// For level 3 and stage 2 this sends "read 3 2".
		console.execute("read "+level +" " +stage);
	}
	private void writeLevel(){
		int level = currentLevel.level;
		int stage = currentLevel.stage;
		// Uses the same level and stage format as readLevel, e.g. "write 3 2".
		console.execute("write "+level +" " +stage);
	}
	void reloadDescription() {
		description = BoardDescription.create(board);
	}
	/**
	 * Removes the hexagon's row and column from every capture, cover, rock and skull goal that
	 * lists them. Goals left with no coordinates are collected and removed after the loop, so the
	 * goals array is not changed while it is being iterated.
	 */
	void removeGoalsAt(Hexagon hex){
		Array<Goal> removeGoals = new Array<Goal>();
		for(Goal goal : board.getTarget().getGoals()){
			if(goal.getKind()== Goal.GoalKind.CAPTURE){
				GoalCapture goalCapture = (GoalCapture)goal;
				if(goalCapture.isCaptureCoordinate(hex.getRow(), hex.getCol())){
					// removeValue is called with identity false, so the match uses Pair equality
					// rather than object identity.
					goalCapture.getCoordinates().removeValue(new Pair<Integer, Integer>(hex.getRow(), hex.getCol()), false);
					if(goalCapture.getCoordinates().size == 0)
						removeGoals.add(goalCapture);
				}
			}
			else if(goal.getKind()== Goal.GoalKind.COVER){
				GoalCover goalCover = (GoalCover)goal;
				if(goalCover.isCoverCoordinate(hex.getRow(), hex.getCol())){
					goalCover.getCoordinates().removeValue(new Pair<Integer, Integer>(hex.getRow(), hex.getCol()), false);
					if(goalCover.getCoordinates().size == 0)
						removeGoals.add(goalCover);
				}
			}
			else if(goal.getKind()== Goal.GoalKind.ROCK){
				GoalRock goalRock = (GoalRock)goal;
				if(goalRock.isRockCoordinate(hex.getRow(), hex.getCol())){
					goalRock.getCoordinates().removeValue(new Pair<Integer, Integer>(hex.getRow(), hex.getCol()), false);
					if(goalRock.getCoordinates().size == 0)
						removeGoals.add(goalRock);
				}
			}
			else if(goal.getKind()== Goal.GoalKind.SKULL){
				GoalSkull goalSkull = (GoalSkull)goal;
				if(goalSkull.isSkullCoordinate(hex.getRow(), hex.getCol())){
					goalSkull.getCoordinates().removeValue(new Pair<Integer, Integer>(hex.getRow(), hex.getCol()), false);
					if(goalSkull.getCoordinates().size == 0)
						removeGoals.add(goalSkull);
				}
			}
		}
		board.getTarget().getGoals().removeAll(removeGoals, true);
	}
	/**
	 * Capture goals are kept one per scale kind. The hex joins the first capture goal with the
	 * same kind, or a new goal of that kind is created.
	 */
	void addCaptureGoalAt(Hexagon hex){
		for(Goal goal : board.getTarget().getGoals()){
			if(goal.getKind()== Goal.GoalKind.CAPTURE){
				GoalCapture goalCapture = (GoalCapture)goal;
				if(goalCapture.getScaleKind() == hex.getScaleKind()){
					goalCapture.at(hex.getRow(), hex.getCol());
					return;
				}
			}
		}
		GoalCapture goalCapture = new GoalCapture(hex.getScaleKind());
		goalCapture.at(hex.getRow(), hex.getCol());
		board.getTarget().addGoal(goalCapture);
	}
	/**
	 * Unlike capture goals, cover goals ignore scale kind: the hex joins the first cover goal
	 * found, or a new one is created.
	 */
	void addCoverGoalAt(Hexagon hex){
		for(Goal goal : board.getTarget().getGoals()){
			if(goal.getKind()== Goal.GoalKind.COVER){
				GoalCover goalCover = (GoalCover)goal;
				goalCover.at(hex.getRow(), hex.getCol());
				return;
			}
		}
		GoalCover goal = new GoalCover();
		goal.at(hex.getRow(), hex.getCol());
		board.getTarget().addGoal(goal);
	}
	

	/**
	 * Applies the trigger kind selected in triggerList to selectedHex and updates
	 * description.triggers and the target's goals to match, then hides the trigger window.
	 */
	static class ApplyTriggerListener extends InputListener{

		ApplyTriggerListener(BoardEditModule module) {
			module_ = module;
		}
		final BoardEditModule module_;
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			if(module_.selectedHex != null){
				Hexagon hex = module_.selectedHex;
				int index = module_.triggerList.getSelectedIndex();
				// The list index is used directly as a position in triggerKinds, so both must list
				// the kinds in the same order.
				TriggerProgram kind = module_.triggerKinds.get(index);
				// DEFAULT resets the cell: it removes the cell's trigger from description,
				// restores the default program and strips any goals at the cell.
				if(kind.getName().equals("DEFAULT")){
					hex.removeSelf();

					module_.description.triggers.clear(hex.getCol(), hex.getRow());
					hex.setProgram(ProgramKind.defaultProgram);
					module_.removeGoalsAt(hex);
				}
				else {
					// Goals at this cell are removed before the new program is set. Otherwise
					// switching a cell from, say, capture to rock would leave it in both goals.
					module_.removeGoalsAt(hex);
					hex.setProgram(
						ProgramKind.forTrigger(
						new Trigger(kind, hex.getCol(), hex.getRow())));
					module_.description.triggers.clear(hex.getCol(), hex.getRow());
					module_.description.triggers.add(kind, hex.getCol(), hex.getRow());
					{
						// Goal updates follow the program actually set on the hex; programs other
						// than the four goal programs add no goal.
						if(hex.getProgramKind().getProgram() == TriggerProgram.captureGoal){

							module_.addCaptureGoalAt(hex);
						}
						else if(hex.getProgramKind().getProgram() == TriggerProgram.coverGoal){
							module_.addCoverGoalAt(hex);
						}
						else if(hex.getProgramKind().getProgram() == TriggerProgram.skullGoal){
							// Skull and rock goals are each kept as a single goal. The cell joins
							// the first existing one and the listener returns early after hiding
							// the window; otherwise a new goal is created.
							for(Goal goal : module_.board.getTarget().getGoals()){
								if(goal.getKind() == Goal.GoalKind.SKULL){
									GoalSkull skullGoal = (GoalSkull)goal;
									skullGoal.at(hex.getRow(), hex.getCol());
									module_.triggerWindow.setVisible(false);
									return false;
								}
							}
							GoalSkull skullGoal = new GoalSkull();
							skullGoal.at(hex.getRow(), hex.getCol());
							module_.board.getTarget().addGoal(skullGoal);
						}
						else if(hex.getProgramKind().getProgram() == TriggerProgram.rockGoal){
							for(Goal goal : module_.board.getTarget().getGoals()){
								if(goal.getKind() == Goal.GoalKind.ROCK){
									GoalRock rockGoal = (GoalRock)goal;
									rockGoal.at(hex.getRow(), hex.getCol());
									module_.triggerWindow.setVisible(false);
									return false;
								}
							}
							GoalRock rockGoal = new GoalRock();
							rockGoal.at(hex.getRow(), hex.getCol());
							module_.board.getTarget().addGoal(rockGoal);
						}
					}
				}
			}
			module_.triggerWindow.setVisible(false);
			return false;
		}

	}

	/**
	 * Only hides the trigger window; it changes no hex, description or goal state.
	 */
	static class CancelTriggerListener extends InputListener{

		CancelTriggerListener(BoardEditModule module) {
			module_ = module;
		}
		final BoardEditModule module_;
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			module_.triggerWindow.setVisible(false);
			return false;
		}

	}
}
