/*
 * Sets up this world's falling boards with the inherited background. configureBoard runs the talk
 * triggers and, on stages 2, 4 and 8 while the star is uncaptured, marks one fixed tile; otherwise
 * it resets the captured tiles. It then installs the falling handler, and onStart refreshes the
 * falling pieces and the board.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_6 extends SceneSpecifics {
	protected SceneSpecifics_6(SceneBoardBasic scene) {
		super(scene);
	}

	@Override
	public final void onStart() {
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	public final void configureBoard() {
		// falling
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);

		int capturedTileX = 0;
		int capturedTileY = 0;
		// Stage 2 marks (5, 5), stage 4 marks (11, 1) and stage 8 marks (9, 5). Once the star is
		// captured, even these stages fall through to the reset.
		if (level.stage == 2 && !isStarCaptured()) {
			capturedTileX = 5;
			capturedTileY = 5;
			markTile(capturedTileX, capturedTileY);
		}
		else if (level.stage == 4 && !isStarCaptured()) {
			capturedTileX = 11;
			capturedTileY = 1;
			markTile(capturedTileX, capturedTileY);
		}
		else if (level.stage == 8 && !isStarCaptured()) {
			capturedTileX = 9;
			capturedTileY = 5;
			markTile(capturedTileX, capturedTileY);
		}
		else {
			resetCapturedTiles();
		}

		board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);
	};
}
