/*
 * Handles hex clicks in the board editor, where the held modifier key chooses the edit. Hex cells
 * can be toggled, locked, given a scale kind, or given a program together with its trigger entry
 * and goal. setupPanel adds the editor's windows, label and key listener to the stage, and
 * teardown removes them. It also builds the trigger window and list that a click with key code 131
 * later opens for the clicked cell.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.builder.BoardDescription;

public class HexagonClickControllerEdit extends HexagonClickController {

    /**
     * Holds the stage, windows, listeners and board that the panel and click handling work with.
     */
    final BoardEditModule editModule;

    public HexagonClickControllerEdit(BasicBoard board, BoardEditModule editModule) {
        super(board);
        this.editModule = editModule;
    }

    @Override
    public final void onResume() {
        // do nothing
    }

    @Override
    public final void onPause() {
        // do nothing
    }

    /**
     * Must run before teardown and before any key 131 click, because it creates the trigger window
     * and list that those use. The options, trigger and generators windows start hidden.
     */
    @Override
    public final void setupPanel() {
        BoardEditModule m = editModule;
        m.stage.addActor(m.optionsWindow);
        m.optionsWindow.setVisible(false);
        m.optionsWindow.setY(150);
        Skin skin = SkinRegistry.getDefaultSkin();

        Window triggerWindow = new Window("Triggers", skin);
        m.triggerList = new List<String>(skin);
        triggerWindow.row();
        Array<String> list = new Array<String>();
        // The list's names follow the order of triggerKinds.
        for (TriggerProgram trigger : m.triggerKinds) list.add(trigger.getName());
        m.triggerList.setItems(list);
        triggerWindow.add(m.triggerList).width(190);
        TextButton ok = new TextButton("Apply", skin);
        ok.addListener(m.applyListener);
        TextButton close = new TextButton("Close", skin);
        close.addListener(m.closeWindowListener);
        triggerWindow.row().padTop(50);
        triggerWindow.add(ok).width(80);
        triggerWindow.add(close).width(80);
        triggerWindow.setWidth(400);
        triggerWindow.setHeight(700);
        m.triggerWindow = triggerWindow;
        m.stage.addActor(m.triggerWindow);
        m.triggerWindow.setVisible(false);

        m.stage.addActor(m.generatorsWindow);
        m.generatorsWindow.setVisible(false);
        m.generatorsWindow.setY(150);

        m.stage.addActor(m.sizeLabel);
        m.sizeLabel.setPosition(100, 150);
        m.stage.addListener(m.keyListener);
    }

    /**
     * Removes what setupPanel added except the generators window, and relies on the trigger window
     * that setupPanel assigned.
     */
    @Override
    public final void teardown() {
        BoardEditModule m = editModule;
        m.optionsWindow.remove();
        m.triggerWindow.remove();
        m.sizeLabel.remove();
        m.stage.removeListener(m.keyListener);
    }


    @Override
    public final void onHexClicked(Hexagon hex) {
        BoardEditModule m = editModule;
        BoardDescription descr = BoardDescription.create(m.board);
        if (Gdx.input.isKeyPressed(Input.Keys.V)) {
            hex.setEnabled(!hex.isEnabled());
        } else if (Gdx.input.isKeyPressed(Input.Keys.X)) {
            // Toggles locking: a frozen cell is unlocked, and any other cell is locked.
            if (hex.isFrozen()) hex.clearLocked(false); else hex.markLocked();
        } else if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            descr.triggers.clear(hex.getRow(), hex.getCol());
            hex.setProgram(ProgramKind.defaultProgram);
        } else if (Gdx.input.isKeyPressed(Input.Keys.C)) {
            hex.setProgram(ProgramKind.coverGoal);
            descr.triggers.clear(hex.getRow(), hex.getCol());
            descr.triggers.add(TriggerProgram.coverGoal, hex.getRow(), hex.getCol());
            m.addCoverGoalAt(hex);
        } else if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
            ScaleKind kind = BoardEditModule.getKeyColor();
            if (ScaleKind.NONE == kind) {
                hex.setScaleKind(ScaleKind.NONE);
                descr.triggers.clear(hex.getRow(), hex.getCol());
                hex.setProgram(ProgramKind.defaultProgram);
                m.removeGoalsAt(hex);
            } else {
                m.removeGoalsAt(hex);
                hex.setProgram(ProgramKind.captureGoal);
                descr.triggers.clear(hex.getRow(), hex.getCol());
                descr.triggers.add(TriggerProgram.captureGoal, hex.getRow(), hex.getCol());
                hex.setScaleKind(kind);
                m.addCaptureGoalAt(hex);
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
            ScaleKind kind = BoardEditModule.getKeyColor();
            if (ScaleKind.NONE == kind) {
                hex.setScaleKind(ScaleKind.NONE);
                descr.triggers.clear(hex.getRow(), hex.getCol());
                hex.setProgram(ProgramKind.defaultProgram);
            } else {
                hex.setProgram(ProgramKind.defaultProgram);
                hex.setScaleKind(kind);
            }
        } else if (Gdx.input.isKeyPressed(131)) {
            m.selectedHex = hex;
            m.reloadDescription();
            if (m.selectedHex != null) {
                m.triggerList.setSelected(m.selectedHex.getProgramKind().getProgram().getName());
                m.triggerWindow.setVisible(true);
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT)) {
            ScaleKind kind = BoardEditModule.getKeyColor();
            hex.setScaleKind(kind);
            m.board.getScaleRestrictions().add(hex.getRow(), hex.getCol(), kind);
        }
    }
}
