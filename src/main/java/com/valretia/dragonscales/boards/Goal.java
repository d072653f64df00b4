/*
 * Declares what every board goal must supply: its kind, a scale count and progress, updates when a
 * cell or a whole chain is played or a cell is conquered, a check for fitting targets, and a way
 * to follow a target cell that moves.
 */
package com.valretia.dragonscales.boards;

public interface Goal {
    public enum GoalKind {
        CAPTURE,
        COLLECT,
        COVER,
        ROCK,
        SHADOW,
        SKULL,
        CLEAR_BOARD,
        COVER_BOARD;
    }

    public Goal cloneFrom(Goal aGoal);
    public void copy(Goal aGoal);
    @Override
    public boolean equals(Object obj);

    public int getCollectedScales();
    
    public String getFormatedProgress();
    public GoalKind getKind();
    public float getProgress();

    public void hexagonConquered(Hexagon hex);

    public boolean isCompatibleTarget(Hexagon hex);
    public void play(BoardChainState chain);
    public void play(Hexagon hex);
    public boolean reached();

    //The goal's target changed.
    public void targetChanged(int oldRow, int oldCol, int row, int col);
}
