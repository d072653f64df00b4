/*
 * Runs the trigger program attached to a board tile and turns each operation it yields into board
 * changes, awards and effects. run rewinds the program captured at construction and feeds every
 * operation to executeOp until NONE comes back. If the tile still reports a program after that,
 * run does the same with the program of the tile's current kind. executeOp dispatches on the
 * operation, and COLUMN_MOVE reads extra parameters from currentProgram, so that field must point
 * at the running program before any operation executes. GOT_STAR resets the tile's program kind,
 * which changes what the second pass finds.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.effects.FadingImageSwarm;
import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.trigger.Operation;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.ImageEffect;
import com.valretia.dragonscales3.boards.effects.BoardParticleEffects;

public class TriggerProgramEvaluator implements Runnable
{
  final BasicBoard board;
  final BoardChainState scene;
  final Hexagon tile;
  /**
   * Fixed at construction from the tile's program kind, so later changes to the kind do not affect
   * it.
   */
  final TriggerProgram program;
  /**
   * The program whose parameter stream executeOp reads; run and runHiddenProgram set it before
   * their loops.
   */
  private TriggerProgram currentProgram;

  public TriggerProgramEvaluator(BasicBoard board, BoardChainState scene, Hexagon tile)
  {
    this.board = board;
    this.scene = scene;
    this.tile = tile;
    this.program = tile.getProgramKind().getProgram();
  }

  /**
   * Builds an evaluator without scene state, leaving scene null.
   */
  public TriggerProgramEvaluator(BasicBoard board, Hexagon tile)
  {
    this(board, null, tile);
  }

  /**
   * Reads the tile's program kind again instead of using the field, so it picks up any kind set
   * while the main program ran. The assert checks the precondition only when assertions are
   * enabled.
   */
  private void runHiddenProgram()
  {
    Gdx.app.log("TriggerProgramEvaluator (Hidden Program)", tile.getRow() + "," + tile.getCol());
    assert tile.hasProgram();
    final TriggerProgram program;
    program = tile.programKind.getProgram();
    currentProgram = program;
    program.rewind();
    for (;;) {
      Operation op = program.nextOperation();
      if (op == Operation.NONE) {
        break;
      }
      executeOp(op);
    }
  }

  /**
   * Performs one operation against this tile. Operations the switch does not list are logged as
   * errors and skipped, and the calling loop carries on.
   */
  private void executeOp(Operation op)
  {
    Gdx.app.log("TriggerProgramEvaluator", "op: " + op);
    switch (op) {
    case AWARD_GOLD:
      BoardRegistry.getCallbackHandler().showGoldAward(tile);
      break;
    case GOT_STAR:
      // drop the hidden program so it runs only once
      if (tile.hasProgram()) {
        tile.programKind = ProgramKind.defaultProgram;
      }
      BoardRegistry.getCallbackHandler().showStarAward(tile);
      break;
    case LIGHTBRINGER:
      BoardRegistry.getItemHandler().applyItem(tile, BoardItem.Lightbringer);
      break;
    case UPDATE_TARGET:
      board.playOnTarget(tile);
      break;
    case ROCK_CONQUERED:
    case CAPTURE_CONQUERED:
    case COVER_CONQUERED:
      // no-op
      break;
    case RELEASE_HEXAGON:
      tile.release();
      break;
    case SELF_REMOVE:
      tile.removeSelf();
      break;
    case SHADOW_CONQUERED:
      BoardRegistry.getScaleKind().flyToTarget(tile, (HexCellView) tile.getViews().first());
      break;
    case EXPLODE_BOMB:
      board.useItem(tile, BoardItem.Bomb);
      break;
    case COLUMN_MOVE: {
      // Reads two parameters in order: first the column, where any negative value means the tile's
      // own column, then the shift count. For example, parameters -1 and 3 on a tile in column 5
      // shift column 5 by 3 and play upward arrows; a count of 0 or below takes the downward
      // branch.
      final int firstParam = currentProgram.nextParameter();
      final int col = firstParam < 0 ? tile.getCol() : firstParam;
      final int numHex = currentProgram.nextParameter();
      if (numHex > 0) {
        SceneBoardFX fx = BoardRegistry.getBoardFx();
        // Both branches play the trigger effect and the same sound. Only the arrow particles and
        // the image direction differ, and each image gets a duration argument of 1.5 (0.6 × 2.5).
        fx.effects.playTriggerActivated(tile);
        ((BoardParticleEffects)fx.effects.effectsByType.get(EffectType.ArrowUp)).playFromBottom(tile);
        ((ImageEffect)fx.effects.effectsByType.get(EffectType.ArrowUpImage)).floatUp(tile, 0.6f * 2.5f, 0.0f);
        fx.playSfx("boardArrowActivated");
      }
      else {
        SceneBoardFX fx = BoardRegistry.getBoardFx();
        fx.effects.playTriggerActivated(tile);
        ((BoardParticleEffects)fx.effects.effectsByType.get(EffectType.ArrowDown)).playBelowBoard(tile);
        ((ImageEffect)fx.effects.effectsByType.get(EffectType.ArrowDownImage)).floatDown(tile, 0.6f * 2.5f, 0.0f);
        fx.playSfx("boardArrowActivated");
      }
      // The shift runs after the effects start, whichever branch was taken.
      board.shiftHexagons(col, numHex);
    }
      break;
    case SKULL_CONQUERED:
      Gdx.app.log(TriggerProgramEvaluator.class.getSimpleName(), "SKULL CONQUERED <----");
      FlightLayer flightLayer = BoardRegistry.getScaleKind();
      Hexagon hex = tile;
      HexCellView currentCell = (HexCellView) hex.getViews().first();
      // With no compatible goal nothing flies, and the operation ends here.
      Goal target = flightLayer.boardModel.getCompatibleTarget(hex);
      if (target != null) {
        // flightCoords is shared state on the flight layer and is overwritten here. Entries 0–1
        // hold the cell position, 2–3 a point left of targetX at a fixed height, and 4–7 random
        // values chosen below.
        float targetX = flightLayer.targetX.get(target) - SceneScaling.scaleX(42);
        FadingImageSwarm swarm = flightLayer.targetSwarms.get(target);
        flightLayer.flightCoords[0] = currentCell.getX();
        flightLayer.flightCoords[1] = currentCell.getY();
        flightLayer.flightCoords[2] = targetX - SceneScaling.scaleX(84);
        flightLayer.flightCoords[3] = 260.0f - SceneScaling.scaleY(29);
        GoalsPanel goals = (GoalsPanel)flightLayer.boardModel.getViews().first();
        goals.pulseGoalImage(target);
        // Picks the random x ranges by side: when the cell's x plus 50 exceeds targetX, low x
        // values are drawn, otherwise high ones. For example, a cell at x 900 with targetX 800
        // gives 950 > 800, so it takes the low ranges; the y ranges are the same in both branches.
        if (currentCell.getX() + 50.0f > targetX) {
          flightLayer.flightCoords[4] = MathUtils.random(10.0f, 250.0f);
          flightLayer.flightCoords[5] = MathUtils.random(600.0f, 900.0f);
          flightLayer.flightCoords[6] = MathUtils.random(270.0f, 470.0f);
          flightLayer.flightCoords[7] = MathUtils.random(100.0f, 400.0f);
        }
        else {
          flightLayer.flightCoords[4] = MathUtils.random(1670.0f, 1910.0f);
          flightLayer.flightCoords[5] = MathUtils.random(600.0f, 900.0f);
          flightLayer.flightCoords[6] = MathUtils.random(1450.0f, 1650.0f);
          flightLayer.flightCoords[7] = MathUtils.random(100.0f, 400.0f);
        }
        // Starts the flight from a point offset from the cell and just below the board view's
        // boardY, passing 0.3 as the last argument.
        flightLayer.startFlight(hex, flightLayer.flightCoords,
                                swarm, currentCell.getX() + SceneScaling.scaleX(45),
                                ((BoardView)flightLayer.board.getViews().first()).boardY - SceneScaling.scaleY(90),
                                0.3f);
      }
      break;
    default:
      Gdx.app.error("TriggerProgramEvaluator", "Unknown op: " + op);
      break;
    }
  }

  /**
   * Runs the captured program to completion, then gives the tile's own program a pass if the tile
   * still has one.
   */
  @Override public void run()
  {
    Gdx.app.log("TriggerProgramEvaluator", tile.getRow() + "," + tile.getCol());
    // Must be set before the loop so that COLUMN_MOVE reads its parameters from this program.
    currentProgram = program;

    program.rewind();
    for (;;) {
      final Operation op = program.nextOperation();
      if (op == Operation.NONE) break;
      executeOp(op);
    }

    if (tile.hasProgram()) {
      runHiddenProgram();
    }
  }
}
