/*
 * Drives this world's battle boards, which combine falling rules with a flood. configureBoard adds
 * the flood generator in a paused state, installs the falling-flood callback handler and builds
 * the battle UI. onStart casts the registry's current handler to the fall-flood type to show the
 * remaining flood count, which relies on that handler having been installed beforehand. The stage
 * number also sets the turn limit and the level title.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandlerFallFlood;
import com.valretia.dragonscales3.scenes.controllers.Generator;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardBattleUI;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_20 extends SceneSpecifics {
	/**
	 * Created together with the scene in the constructor and set up at the end of configureBoard.
	 */
	SceneBoardBattleUI battleUI;

	protected SceneSpecifics_20(SceneBoardBasic scene) {
		super(scene);
		battleUI = new SceneBoardBattleUI(scene);
	}

	@Override
	public final int getMaxTurns() {
		// Turn limits shrink as the stages advance: stage 1 allows 6 turns, stages 2 and 3 allow
		// 5, and stages 4 and 5 allow 4. Any other stage falls back to the base class limit.
		switch(board.currentLevel.stage) {
		case 1:
			return 6;
		case 2:
			return 5;
		case 3:
			return 5;
		case 4:
			return 4;
		case 5:
			return 4;
		default:
			return super.getMaxTurns();
		}
	}

	@Override
	public final String getLevelTitle(int world, int stage) {
		// Stages below 5 format message 160 with the stage number, so stage 3 fills in 3. Stage 5
		// and later use message 161 unchanged.
		return stage < 5 ? String.format(MessageBase.getMessage(160), stage) : MessageBase.getMessage(161);
	}

	@Override
	public final void onStart() {
		board.boardUI.showNextWaveInfo();

		// The cast throws ClassCastException if a different kind of handler is registered at this
		// point.
		BoardCallbackHandlerFallFlood handler = (BoardCallbackHandlerFallFlood)BoardRegistry.getCallbackHandler();
		board.boardUI.updateFloodCount(handler.getFloodRemaining());
		
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgBattle");
	}

	@Override
	public final void configureBoard() {
		// falling flood
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		if (!board.board.hasGenerator(Generator.Kind.Flood)) {
			// the flood generator starts paused
			board.board.addGenerator(Generator.Kind.Flood.createGenerator(board.board));
			// The generator is looked up again after adding it so that the pause lands on the
			// instance now on the board. A flood generator that already existed keeps whatever
			// paused state it had.
			board.board.findGenerator(Generator.Kind.Flood).paused = true;
		}

		board.setCallbackHandler(BoardCallbackHandler.Kind.FallingFlood);
		// set up the battle UI
		battleUI.setupUI();
	};
}
