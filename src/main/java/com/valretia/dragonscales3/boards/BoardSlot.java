/*
 * Plain holder for one slot's goals, placed tile and reward; the constructor, reset and setGoals
 * each leave the tile as Hexagon.EMPTY.
 */
package com.valretia.dragonscales3.boards;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;

final class BoardSlot {

  Hexagon tile;
  ScaleKind goals;
  RewardKind reward;

  public BoardSlot() {
    this.tile = Hexagon.EMPTY;
    reset();
  }

  public final void reset() {
    this.goals = ScaleKind.NONE;
    this.tile = Hexagon.EMPTY;
    this.reward = RewardKind.None;
  }

  /**
   * New goals drop the tile and reward, so a refilled slot starts empty and unrewarded.
   */
  public final void setGoals(final ScaleKind goals) {
    this.goals = goals;
    tile = Hexagon.EMPTY;
    reward = RewardKind.None;
  }
}
