/*
 * Links each reward to a ProgramKind, with None using the default program. fromKind goes through
 * the constants in declaration order and returns the first whose program equals the given kind's
 * program under ==. It falls back to None when no constant matches.
 */
package com.valretia.dragonscales3.boards;

import com.valretia.dragonscales.boards.trigger.ProgramKind;

public enum RewardKind {
  None,
  Ligthbringer(ProgramKind.lightBringer),
  DragonSlayer(ProgramKind.dragonSlayer),
  CoinsBag(ProgramKind.chest),
  Star(ProgramKind.star);

  public ProgramKind goalKind;

  RewardKind() {
    goalKind = ProgramKind.defaultProgram;
  }

  ;

  RewardKind(ProgramKind e) {
    goalKind = e;
  }

  public static RewardKind fromKind(ProgramKind e) {
    for (RewardKind r : RewardKind.values()) {
      // The first match wins, so None is returned whenever the default program matches the given
      // kind's program.
      if (r.goalKind.getProgram() == e.getProgram()) {
        return r;
      }
    }

    return RewardKind.None;
  }
}
