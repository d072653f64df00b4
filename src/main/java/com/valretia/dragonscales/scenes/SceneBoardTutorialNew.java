/*
 * Sets up a tutorial board whose arrow and three cell-index labels are made non-touchable before
 * the base board setup, so they never catch taps. It then reuses or creates a "boardViewClicker"
 * actor with the bounds of scalesBase, gives it one click listener, raises it to the front and
 * leaves it untouchable. Hero power is off and hint refresh does nothing.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.boards.setup.BoardState;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Pair;

public class SceneBoardTutorialNew extends SceneBoard {
	public SceneBoardTutorialNew(String name, IKIApplicationListener hub) {
		super(name, hub);
	} //SceneBoardTutorialNew

	public SceneBoardTutorialNew(String name, IKIApplicationListener hub, String path) {
		super(name, hub, path);
	} //SceneBoardTutorialNew


	protected Actor clickerActor;
	protected IKIImage arrowImage;

	/**
	 * labelCount sizes cellLabels and bounds the loop in setupBoard, which fills exactly three
	 * named labels.
	 */
	protected final int labelCount = 3;
	protected final IKILabel[] cellLabels = new IKILabel[labelCount];

	protected final float tutorialX = SceneScaling.scaleX(700.f);
	protected final float tutorialY = SceneScaling.scaleY(195.f);

	protected final String nextSceneName = "SceneModeSelect";
	protected boolean enabled = true;


	@Override protected final void setupBoard(BoardState state) {
		arrowImage = (IKIImage)getActor("imgFlechaTut");
		arrowImage.setTouchable(Touchable.disabled);
		cellLabels[0] = (IKILabel)getActor("lblTutorialCellIndex1");
		cellLabels[1] = (IKILabel)getActor("lblTutorialCellIndex2");
		cellLabels[2] = (IKILabel)getActor("lblTutorialCellIndex3");
		for (int i = 0; i < labelCount; ++i) cellLabels[i].setTouchable(Touchable.disabled);
		super.setupBoard(state);
		
		// findActor searches the whole stage tree by name, so an existing clicker is reused and
		// only the first setup creates one sized to scalesBase.
		clickerActor = stages.get("default").stage.getRoot().findActor("boardViewClicker");
		if (clickerActor == null) {
			clickerActor = new Actor();
			clickerActor.setName("boardViewClicker");
			stages.get("default").stage.addActor(clickerActor);
			clickerActor.setWidth(scalesBase.getWidth());
			clickerActor.setHeight(scalesBase.getHeight());
			clickerActor.setPosition(scalesBase.getX(), scalesBase.getY());
		} //if
		// Old listeners go first so repeated setups leave just boardClickListener. Touch is
		// disabled at the end, so the clicker sits on top but receives no taps and its listener
		// does not fire.
		clickerActor.clearListeners();
		addListenerOnce(clickerActor, boardClickListener);
		clickerActor.toFront();
		clickerActor.setTouchable(Touchable.disabled);
	} //setupBoard


	final InputListener boardClickListener = new ClickListener() {
		@Override public void clicked(InputEvent event, float x, float y) {
			initWellDoneViews();
		}
	};

	protected static void initWellDoneViews() {
	}


	@Override protected final boolean canUseHeroPower() { return false; }


	@Override public final void refreshHints() {
	} //refreshHints


	private final Array<Pair<Integer, Integer>> cellPairs = new Array<Pair<Integer, Integer>>();



} //SceneBoardTutorialNew
