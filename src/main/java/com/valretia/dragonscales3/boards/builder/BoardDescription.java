/*
 * Holds a plain, JSON-serializable snapshot of a board. The snapshot covers its size, hidden and
 * non-playable cells, starting scales, triggers, generator kinds, target, combination, scale
 * restrictions and play-chain setup. create(BasicBoard) fills it by walking every hexagon of a
 * live board, and read and write move it to and from a file through one shared libGDX Json
 * instance. BoardFactory.buildBoard turns it back into a board. Equality compares the layout
 * fields but leaves out generators and nonPlayable.
 */
package com.valretia.dragonscales3.boards.builder;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.valretia.dragonscales.boards.Combination;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.ScaleList;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerList;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.PairSet;
import com.valretia.dragonscales3.scenes.controllers.Generator;

public class BoardDescription {
    public int rows, cols;
    public PairSet hidden;
    public ScaleList initialScaleSet;
    public ScaleList restriction;
    public Combination combination;
    public BoardTarget target;
    public PlayChainDescription playChainDescription;
    public TriggerList triggers = new TriggerList();
    public Array<Generator.Kind> generators = new Array<Generator.Kind>();
    public PairSet nonPlayable;

    /**
     * Private, so callers go through create(). A bare instance has zero rows and cols, and every
     * reference field is null except triggers and generators.
     */
    private BoardDescription() {}

    public static BoardDescription create() {
        return new BoardDescription();
    }

    public static BoardDescription create(BasicBoard board) {
        BoardDescription description = new BoardDescription();

        description.rows = board.getRows();
        description.cols = board.getCols();
        description.hidden = new PairSet();
        description.initialScaleSet = new ScaleList();
        description.nonPlayable = new PairSet();
        description.triggers = new TriggerList();
        // Each hexagon lands in the lists its state calls for. The disabled and marked checks are
        // independent, so one cell can be in both hidden and nonPlayable.
        for (Hexagon hex : board.getHexagonList()) {
            // Hidden (disabled) cells and marked (non-playable) cells.
            if (!hex.isEnabled()) description.hidden.add(hex.getRow(), hex.getCol());
            if (hex.marked) description.nonPlayable.add(hex.getRow(), hex.getCol());
            // Only occupied cells running the default program count as starting scales; a cell
            // with any other program is handled by the trigger check below instead.
            if (hex.isOccupied() && hex.getProgramKind() == ProgramKind.defaultProgram) description.initialScaleSet.add(hex.getRow(), hex.getCol(), hex.getScaleKind());
            // Non-default programs become triggers, except on rocks, chests, dragon slayers and
            // stars. Such a cell with a non-default program therefore ends up in neither starting
            // scales nor triggers.
            if (hex.getProgramKind() != ProgramKind.defaultProgram && !hex.isRock() && !hex.isChest() && !hex.isDragonSlayer() && !hex.isStar()) {
                description.triggers.add(hex.getProgramKind().getProgram(), hex.getRow(), hex.getCol());
            }
        }
        for (Generator gen : board.getGenerators())
            description.generators.add(gen.kind);
        description.target = BoardTarget.createCopy(board.getTarget());
        description.combination = board.getCombination();
        description.restriction = board.getScaleRestrictions();
        description.playChainDescription = PlayChainDescription.create(board.getPlayChain());
        return description;
    }

    /**
     * Shared by read and write, so every description goes through the same serializer settings.
     */
    static Json json = new Json();

    /** Reads a board description from the file; a missing file is first written with an empty description. */
    public static BoardDescription read(FileHandle file) {
        BoardDescription description;
        if (!file.exists()) {
            description = new BoardDescription();
            write(description, file);
        } else
            description = json.fromJson(BoardDescription.class, file);
        return description;
    }

    public static void write(BoardDescription description, FileHandle file) {
        json.toJson(description, file);
    }

    public boolean equals(Object o) {
        BoardDescription other = (BoardDescription) o;
        return this.rows == other.rows &&
                this.cols == other.cols &&
                this.hidden.equals(other.hidden) &&
                this.initialScaleSet.equals(other.initialScaleSet) &&
                this.restriction.equals(other.restriction) &&
                this.combination.equals(other.combination) &&
                this.target.equals(other.target) &&
                this.playChainDescription.equals(other.playChainDescription) &&
                this.triggers.equals(other.triggers);
    }
}
