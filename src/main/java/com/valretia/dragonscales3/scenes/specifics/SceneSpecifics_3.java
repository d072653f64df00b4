/*
 * Sets up this world's falling boards in a cave backdrop. configureBoard runs the talk triggers
 * and, on stages 2, 3 and 6 while the star is uncaptured, marks one fixed tile; otherwise it
 * resets the captured tiles. It then installs the falling handler and layers a falling-rock
 * particle effect and the background image at the back. onStart refreshes the falling pieces and
 * the board.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.controllers.BoardCallbackHandler;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterDragonTalk;
import com.valretia.dragonscales3.scenes.controllers.SequenceCharacterEnemyTalk;

public class SceneSpecifics_3 extends SceneSpecifics {
	protected SceneSpecifics_3(SceneBoardBasic scene) {
		super(scene);
	}
	
	@Override
	public final void onStart() {
		// we can refresh the falling stuff
		board.refreshFallingAndBoard();
	}

	@Override
	final protected void setDefaultBackground() {
		board.switchScene("BoardBgCave");
	}

	@Override
	public final void configureBoard() {
		// falling
		SequenceCharacterDragonTalk.tryTrigger(board);
		SequenceCharacterEnemyTalk.tryTrigger(board);

		// These zero defaults never reach markTile, because every branch that marks a tile assigns
		// both coordinates first.
		int capturedTileX = 0;
		int capturedTileY = 0;

		// Stage 2 marks (0, 4), stage 3 marks (3, 3) and stage 6 marks (12, 10). Any other stage,
		// or one of these stages with a captured star, takes the reset branch.
		if (level.stage == 2 && !isStarCaptured()) {
			capturedTileX = 0;
			capturedTileY = 4;
			markTile(capturedTileX, capturedTileY);
		}
		else if (level.stage == 3 && !isStarCaptured()) {
			capturedTileX = 3;
			capturedTileY = 3;
			markTile(capturedTileX, capturedTileY);
		}
		else if (level.stage == 6 && !isStarCaptured()) {
			capturedTileX = 12;
			capturedTileY = 10;
			markTile(capturedTileX, capturedTileY);
		}
		else {
			resetCapturedTiles();
		}

		board.setCallbackHandler(BoardCallbackHandler.Kind.Falling);

		// The cast throws ClassCastException if the actor with this name is not a particle widget.
		IKIParticles fallingRocks = (IKIParticles)board.getActor("particles_bg_falling_rocks");
		fallingRocks.toBack();
		// The fixed y of 1200 places the emitter high on the screen regardless of the stage.
		fallingRocks.setPosition(0, 1200);
		fallingRocks.setActive(true);
		fallingRocks.show();

		IKIImage background = (IKIImage)board.getActor("imgBackground");
		// This runs after the particles' toBack call, so the image ends up below the falling rocks
		// in draw order.
		background.toBack();
	}

}
