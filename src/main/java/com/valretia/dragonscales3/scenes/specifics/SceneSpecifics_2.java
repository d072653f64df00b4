/*
 * Configures this world's classic boards in a cave backdrop and picks the callback handler by
 * stage. Every stage runs the talk triggers and resets captured tiles. From stage 4 on, a
 * non-falling rock generator is expected to exist already. Stage 7 also gets a chain-star
 * generator and its own handler while its star is still uncaptured.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.Generator;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_2 extends SceneSpecifics {
	protected SceneSpecifics_2(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgCave");
	}

	@Override
	public final void configureBoard() {
		// classic
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);
		resetCapturedTiles();

		// This default is replaced only on stage 7 with an uncaptured star. For example, stage 5
		// keeps Classic, and so does stage 7 once its star has been captured.
		BoardCallbackHandler.Kind kind = BoardCallbackHandler.Kind.Classic;
		if (level.stage >= 4) {
			// This check runs only when assertions are enabled, and nothing in this method adds
			// the rock generator.
			assert board.board.hasGenerator(Generator.Kind.RockNonFalling);
			// Star in stage 7
			// only if the star hasn't been captured yet
			if (level.stage == 7 && !isStarCaptured()) {
			// The guard makes repeated configureBoard calls add at most one star generator.
			if (!board.board.hasGenerator(Generator.Kind.PlayChainStar)) {
				Generator star = Generator.Kind.PlayChainStar.createGenerator(board.board);
				board.board.addGenerator(star);
			}
			kind = BoardCallbackHandler.Kind.Classic_2_7;
			}
		}
		board.setCallbackHandler(kind);
	};
}
