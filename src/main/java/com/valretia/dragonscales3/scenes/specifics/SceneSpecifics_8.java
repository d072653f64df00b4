/*
 * Sets up this world's falling boards against a deep backdrop. configureBoard runs the talk
 * triggers and, on stages 3, 5 and 7 while the star is uncaptured, marks one fixed tile; otherwise
 * it resets the captured tiles. It then installs the falling handler, and onStart refreshes the
 * falling pieces and the board.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_8 extends SceneSpecifics {
	protected SceneSpecifics_8(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	public final void onStart() {
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgDeep");
	}

	@Override
	public final void configureBoard() {
		// falling
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);

		int capturedTileX = 0;
		int capturedTileY = 0;

		// Stage 3 marks (8, 8), stage 5 marks (10, 2) and stage 7 marks (14, 0). isStarCaptured is
		// checked in each branch, so a captured star on stage 5 ends in the reset branch.
		if (level.stage == 3 && !isStarCaptured()) {
			capturedTileX = 8;
			capturedTileY = 8;
			markTile(capturedTileX, capturedTileY);
		} else if (level.stage == 5 && !isStarCaptured()) {
			capturedTileX = 10;
			capturedTileY = 2;
			markTile(capturedTileX, capturedTileY);
		} else if (level.stage == 7 && !isStarCaptured()) {
			capturedTileX = 14;
			capturedTileY = 0;
			markTile(capturedTileX, capturedTileY);
		} else {
			resetCapturedTiles();
		}

		board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
	};
}
