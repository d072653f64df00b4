/*
 * Shared base for the board tutorials: it points the player at cells in groups of three. The
 * subclass fills cellPositions with grid coordinates before onLevelReady runs. placeLabels then
 * pins three numbered labels over three of those cells and starts a blinking arrow on the first
 * one. Each hideLabel call moves the arrow on to the cell of the next label, and after the last
 * label the arrow goes away. A full-board clicker actor sits in front of the board and sends
 * clicks to onBoardClicked. It starts untouchable.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales3.scenes.controllers.HexagonClickControllerPlayTutorial;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class SceneBoardTutorial extends SceneBoardBasic {
    /**
     * Each entry is an (x, y) hexagon coordinate. The step arguments of placeLabels and showArrow
     * are indexes into this list.
     */
    public final Array<Pair<Integer,Integer>> cellPositions = new Array<Pair<Integer, Integer>>();
    protected Actor boardViewClicker;
    protected final int labelCount = 3;
    protected final IKILabel[] cellLabels = new IKILabel[labelCount];
    /** The cell index (into cellPositions) that each label was placed at. */
    private final int[] labelCells = new int[labelCount];
    protected IKIImage tutorialArrow;
    protected final float hintX = SceneScaling.scaleX(700);
    protected final float hintY = SceneScaling.scaleY(195);
    protected final String nextSceneName = "SceneModeSelect";

    public SceneBoardTutorial(String id, IKIApplicationListener appContext) {
        super(id, appContext);
    }
    public SceneBoardTutorial(String id, IKIApplicationListener appContext, String scene_board_variant) {
        super(id, appContext, scene_board_variant);
    }

    @Override
    public final boolean hasHeroPower(){
        return false;
    }
    @Override
    public final boolean isTutorialMode() {
        return true;
    }

    @Override
    protected void onLevelReady() {
        // The arrow and the three labels are looked up before super.onLevelReady runs. They are
        // made untouchable so clicks pass through to the hexagons under them.
        tutorialArrow = (IKIImage)getActor("imgFlechaTut");
        tutorialArrow.setTouchable(Touchable.disabled);
        cellLabels[0] = (IKILabel)getActor("lblTutorialCellIndex1");
        cellLabels[1] = (IKILabel)getActor("lblTutorialCellIndex2");
        cellLabels[2] = (IKILabel)getActor("lblTutorialCellIndex3");
        for (int i = 0; i < labelCount; ++i) {
            cellLabels[i].setTouchable(Touchable.disabled);
        }

        super.onLevelReady();

        IKIImage board_image = boardUI.getScalesBaseImage();
        // The clicker is reused if the stage already has one. Otherwise it is created with the
        // size and position of the board's base image, so it covers the whole board.
        boardViewClicker = stages.get("default").stage.getRoot().findActor("boardViewClicker");
        if(null == boardViewClicker){
            boardViewClicker = new Actor();
            boardViewClicker.setName("boardViewClicker");
            stages.get("default").stage.addActor(boardViewClicker);
            boardViewClicker.setWidth(board_image.getWidth());
            boardViewClicker.setHeight(board_image.getHeight());
            boardViewClicker.setPosition(board_image.getX(),board_image.getY());
        }
        // Old listeners are cleared before the click listener is added, so a repeated onLevelReady
        // does not stack listeners.
        boardViewClicker.clearListeners();
        addListenerOnce(boardViewClicker, boardClickListener);
        boardViewClicker.toFront();
        boardViewClicker.setTouchable(Touchable.disabled); //Deshabilitado por defecto en tutoriales
    }

    @Override
    protected void setupCallbacks(){
        // HACK - Keep tutorial callback
        Callback tutorialCallback = board.getClosePlayCallback();

        super.setupCallbacks();

        Callback playCallback = board.getClosePlayCallback();
        board.setClosePlayCallback(tutorialCallback);
        // The cast needs the Normal controller to be a HexagonClickControllerPlayTutorial, or it
        // throws ClassCastException. That controller receives the regular play callback as
        // previousCallback.
        HexagonClickControllerPlayTutorial tutorialController = (HexagonClickControllerPlayTutorial) hexagonControllers.get(HexagonClickControllerType.Normal);
        tutorialController.previousCallback = playCallback;
    }
    @Override
    public final void refreshBoardView(){
        //Do nothing
    }

    protected final void deactivateTutorial(){
        // Once this is false, showArrow does nothing. Labels can still be placed and hidden.
        tutorialActive = false;
    }

    private void placeLabel(int labelIndex, int textIdx) {
        assert labelIndex < cellLabels.length;
        IKILabel label = cellLabels[labelIndex];
        labelCells[labelIndex] = textIdx;

        int x = cellPositions.get(textIdx).getFirst();
        int y = cellPositions.get(textIdx).getSecond();
        // The label is placed relative to the first view of the hexagon at that coordinate.
        float offsetX = ((Actor)board.getHexagon(x, y).getViews().first()).getX();
        float offsetY = ((Actor)board.getHexagon(x, y).getViews().first()).getY();

        // The label is centred across the padded hexagon, plus one scaled unit, and its baseline
        // is lowered by a quarter of its height. For example, with paddedWidth 80, a hexagon x of
        // 100 and a label width of 20, x is 40 + 100 − 10 + scaleX(1).
        label.setPosition(0.5f * HexMetrics.paddedWidth + offsetX - label.getPrefWidth() * 0.5f + SceneScaling.scaleX(1),
                          offsetY + 0.5f * HexMetrics.paddedHeight  - label.getPrefHeight() * 0.25f);

        cellLabels[labelIndex].toFront();
        cellLabels[labelIndex].setVisible(true);
    }

    /**
     * Despite its name, the parameter is an index into cellPositions, not a label slot.
     */
    private void showArrow(final int labelIndex) {
        if(tutorialActive){
            int x = cellPositions.get(labelIndex).getFirst();
            int y = cellPositions.get(labelIndex).getSecond();
            float offsetX = ((Actor)board.getHexagon(x, y).getViews().first()).getX();
            float offsetY = ((Actor)board.getHexagon(x, y).getViews().first()).getY();
            // The arrow's scale grows in proportion to HexMetrics.cellWidth.
            float scale   = HexMetrics.cellWidth / 39.68f;

            // The arrow is centred over the cell and drawn above it, with its scaled height
            // measured down from 15% of the padded hexagon height.
            tutorialArrow.setPosition(offsetX + 0.5f * HexMetrics.paddedWidth  - (0.5f * tutorialArrow.getWidth()) * scale,
                                      offsetY - tutorialArrow.getHeight() * scale + 0.15f * HexMetrics.paddedHeight);
            tutorialArrow.setScale(scale);

            // Clearing old actions stops the previous blink loop before a new one starts.
            tutorialArrow.clearActions();

            tutorialArrow.toFront();
            tutorialArrow.setVisible(true);
            tutorialArrow.getColor().a = 1.f;
            float time = 0.2f;
            // One loop is three 0.4-second fade-out-and-in blinks, then a 3-second pause: 4.2
            // seconds per cycle, repeated until the actions are cleared.
            tutorialArrow.addAction(
                Actions.forever(
                    Actions.sequence(
                               Actions.fadeOut(time),
                               Actions.fadeIn(time),
                               Actions.fadeOut(time),
                               Actions.fadeIn(time),
                               Actions.fadeOut(time),
                               Actions.fadeIn(time),
                               Actions.delay(3f)
                    )
                )
            );
        }
    }

    public final void hideLabel(int labelIndex){
        assert labelIndex < cellLabels.length;

        cellLabels[labelIndex].setVisible( false );

        // With three labels, hiding label 0 or 1 moves the arrow to the cell of label 1 or 2.
        // Hiding label 2 stops and hides the arrow.
        if(labelIndex + 1 < labelCount)
            showArrow(labelCells[labelIndex + 1]);
        else {
            tutorialArrow.clearActions();
            tutorialArrow.setVisible(false);
        }
    }

    public final void placeLabels(int step1,int step2,int step3){
        // All three labels must be placed before the arrow is shown, because hideLabel later reads
        // labelCells for the next slot.
        placeLabel(0,step1);
        placeLabel(1,step2);
        placeLabel(2,step3);
        // The arrow starts at label 0's cell, step1.
        showArrow(step1);
    }

    public void startSequence(){
    }
    public void onStep1(){}
    public void onStep2(){}
    public void onStep3(){}

    protected void onBoardClicked(){}

    /**
     * Read by showArrow and cleared by deactivateTutorial.
     */
    protected boolean tutorialActive = true;
    final InputListener boardClickListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            onBoardClicked();
        }
    };

    @Override
    protected final void returnToLevelSelection(){
        // The tutorial does not go back to level selection. It opens the scene named by
        // nextSceneName.
        hub.mainScene.setScene(nextSceneName);
    }
    protected final void refreshSpecifics(){
        // Hides every cell label. Each needs an actor from onLevelReady first.
        for (IKILabel cellLabel : cellLabels) {
            cellLabel.setVisible(false);
        }
    }

    @Override
    public final boolean isCurrentLevelUnlocked() {
        return false;
    }
}
