/*
 * Chooses and holds the per-level setup for a board scene. create maps the scene's type, or for
 * other scenes its level number, to a subclass. Each subclass constructor first sets the
 * background through setDefaultBackground, and configureBoard later applies goals, callbacks and
 * star tiles. Shared helpers let a subclass place a hidden star on one tile or, once the active
 * user has captured the level's star, remove star programs from every tile.
 */
package com.valretia.dragonscales3.scenes.specifics;

import com.valretia.dragonscales.User;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.SceneBoardPractice;
import com.valretia.dragonscales.scenes.SceneBoardPracticeFalling;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_1;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_2;
import com.valretia.dragonscales.scenes.SceneBoardTutorial1_3;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.controllers.CurrentLevel;

public abstract class SceneSpecifics
{
  protected final SceneBoardBasic board;
  protected final CurrentLevel level;

  /**
   * Calls the overridable setDefaultBackground while the subclass is still under construction.
   * Overrides may therefore rely only on board, which is assigned just before, because subclass
   * fields are not yet set.
   */
  protected SceneSpecifics(SceneBoardBasic board)
  {
    this.board = board;
    this.level = board.currentLevel;
    setDefaultBackground();
  }

  /**
   * Used only by noop: board and level stay null and no background is switched.
   */
  private SceneSpecifics()
  {
    this.board = null;
    this.level = null;
  }

  /**
   * The instanceof checks run in order and the first match wins. All three tutorial scenes share
   * one class and differ only by the stage number passed in. Other scenes go by
   * currentLevel.level: 1 to 20 pick the numbered class, and any other value returns the shared
   * noop instance.
   */
  public static SceneSpecifics create(SceneBoardBasic board) {

    final SceneSpecifics spec;
    if (board instanceof SceneBoardTutorial1_1) {
      spec = new SceneSpecifics_Tutorial1_1(board, 1);
    }
    else if (board instanceof SceneBoardTutorial1_2) {
      spec = new SceneSpecifics_Tutorial1_1(board, 2);
    }
    else if (board instanceof SceneBoardTutorial1_3) {
      spec = new SceneSpecifics_Tutorial1_1(board, 3);
    }
    else if (board instanceof SceneBoardPractice) {
      spec = new SceneSpecifics_Classic(board);
    }
    else if (board instanceof SceneBoardPracticeFalling) {
      spec = new SceneSpecifics_Falling(board);
    }
    else {
      switch (board.currentLevel.level) {
      case 1:
        spec = new SceneSpecifics_1(board);
        break;
      case 2:
        spec = new SceneSpecifics_2(board);
        break;
      case 3:
        spec = new SceneSpecifics_3(board);
        break;
      case 4:
        spec = new SceneSpecifics_4(board);
        break;
      case 5:
        spec = new SceneSpecifics_5(board);
        break;
      case 6:
        spec = new SceneSpecifics_6(board);
        break;
      case 7:
        spec = new SceneSpecifics_7(board);
        break;
      case 8:
        spec = new SceneSpecifics_8(board);
        break;
      case 9:
        spec = new SceneSpecifics_9(board);
        break;
      case 10:
        spec = new SceneSpecifics_10(board);
        break;

      case 11:
        spec = new SceneSpecifics_11(board);
        break;

      case 12:
        spec = new SceneSpecifics_12(board);
        break;

      case 13:
        spec = new SceneSpecifics_13(board);
        break;
      case 14:
        spec = new SceneSpecifics_14(board);
        break;
      case 15:
        spec = new SceneSpecifics_15(board);
        break;
      case 16:
        spec = new SceneSpecifics_16(board);
        break;
      case 17:
        spec = new SceneSpecifics_17(board);
        break;
      case 18:
        spec = new SceneSpecifics_18(board);
        break;
      case 19:
        spec = new SceneSpecifics_19(board);
        break;
      case 20:
        spec = new SceneSpecifics_20(board);
        break;
      default:
        spec = noop;
        break;

      }
    }
    return spec;
  }

  public static void initialize() {
  }

  /**
   * Fails when assertions are enabled; otherwise returns 0.
   */
  public int getMaxTurns() {
    assert false;
    return 0;
  }

  public abstract void configureBoard();

  /**
   * One shared instance whose configureBoard does nothing.
   */
  public static SceneSpecifics noop = new SceneSpecifics() { @Override public final void configureBoard() { } };

  public boolean isSkippable() {
    return true;
  }

  protected void setDefaultBackground()
  {
    board.switchScene("BoardBgTraveler");
  }

  /**
   * Builds message 30 followed by chapter and stage; for example, chapter 2 and stage 5 give that
   * text followed by "2-5".
   */
  public String getLevelTitle(int chapter, int stage)
  {
    return String.format("%s %d-%d", MessageBase.getMessage(30), chapter, stage);
  }

  /**
   * Turns a plain tile into a hidden star by setting its kind to starHidden. The asserts require
   * the cell to exist, not be EMPTY and still hold the default program, and they are checked only
   * when assertions are enabled.
   */
  protected final void markTile(int row, int col) {
    final Hexagon hexagon = board.board.getHexagon(row, col);
    assert hexagon != null;
    assert hexagon != Hexagon.EMPTY;
    assert hexagon.getProgramKind() == ProgramKind.defaultProgram;
    hexagon.programKind = ProgramKind.starHidden;
  }

  public void onStart()
  {
  }

  protected final void setBackground(String backgroundId)
  {
    board.switchScene(backgroundId);
  }

  /**
   * Asks the active user whether the star for this level and stage has been captured.
   */
  public final boolean isStarCaptured() {
    User user = (User)board.getUserProfile().getActiveUser();
    return user.isCapturedStar(board.currentLevel.level, board.currentLevel.stage);
  }

  /**
   * Does nothing until the star is captured. After that, every tile whose program is star or
   * starHidden gets the default program, so no star tile remains.
   */
  protected final void resetCapturedTiles()
  {
    if (isStarCaptured()) {
      // The tile count is read once, before the loop.
      for (int i = 0, n = board.board.getHexagonList().tiles.size; i < n; ++i)
      {
        Hexagon item = board.board.getHexagonList().getTile(i);
        if (item.getProgramKind().getProgram() == TriggerProgram.star ||
          item.programKind.getProgram() == TriggerProgram.starHidden) {
          item.setProgram(ProgramKind.defaultProgram);
        }
      }
    }
  }

  public boolean usesCustomGoals()
  {
    return false;
  }
}
