/*
 * Shows a BasicBoard as a scene2d Group of pooled HexCellView actors, one per hexagon. onAttached
 * stores the host board and calls populate, which returns old views to their pools, attaches fresh
 * views to each hexagon, adds the shared touch listener and lays out the board; a RESIZE event
 * repeats this. layoutBoard centers the board, and the overridden setPosition keeps the group at
 * the origin while pushing the offset into every cell. A touch on a cell passes its Hexagon to
 * hexClickedCallback.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.TileList;
import com.valretia.dragonscales3.scenes.controllers.SceneBoardFX;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.LoggingCallback;

public class BoardView extends Group implements View {

	/**
	 * The checks below use this flag, so they only throw when the JVM runs with assertions enabled
	 * for this class.
	 */
	private static final boolean assertionsOff =
	        !BoardView.class.desiredAssertionStatus();

	public BasicBoard board;

	public boolean useFastPool = false;

	final Array<HexCellView> actors = new Array<>();

	float boardX = 0;
	public float boardY = 0;

	float boardWidth = 0;
	public float boardHeight = 0;

	protected Callback hexClickedCallback =
			new LoggingCallback("BoardView", "hexagonClickedCallback");

	final InputListener hexTouchListener = new InputListener() {
		@Override
		public final boolean touchDown(InputEvent e, float x, float y, int point,
		                               int button) {

			// Returning true while input is off marks the touch as handled and skips the callback.
			if (!SceneBoardFX.inputEnabled)
			{
				return true;
			}

			// The cast holds because populate adds this listener only to HexCellView actors.
			final Hexagon hexagon =
					((HexCellView) e.getListenerActor())
							.cell;

			hexClickedCallback.run(hexagon);

			return false;
		}
	};

	public boolean layoutPending = false;

	// Vertical band in which the board is centered
	final float boardTop;
	final float boardBottom;

	public BoardView() {
		boardTop = 290.0f;
		boardBottom = 970.0f;
	}

	@SuppressWarnings("unchecked")
	private void clearActors() {

		// Each view goes back to the pool that matches its runtime type, not the current
		// useFastPool value, so changing the flag between rebuilds does not mix the pools.
		for (HexCellView hexView : actors) {
			hexView.clearActions();
			hexView.clearListeners();

			if (hexView instanceof HexCellDebugView) {
				HexCellDebugView.getDebugPool().free(
						(HexCellDebugView)hexView);
			}
			else
			{
				HexCellView.getPool().free(hexView);
			}

		}
		// The list is emptied so that later setPosition calls do not move views that were freed.
		actors.clear();
	}

	private void populate() {

		clearActors();

		TileList tiles = board.getHexagonList();

		// Detach all views of the hexagons.
		TileList hexes = tiles;
		for (Hexagon hex : hexes) {
			hex.detachAllViews();
		}

		// get all hexagons
		hexes = tiles;

		for (Hexagon hex : hexes) {

			if (!assertionsOff && (hex == null)) {
				throw new AssertionError();
			}

			if (!assertionsOff && (hex.getRow() < 0)) {
				throw new AssertionError();
			}

			if (!assertionsOff && (hex.getCol() < 0)) {
				throw new AssertionError();
			}

			HexCellView hexView;
			if (useFastPool) {
				hexView = (HexCellView)HexCellDebugView.getDebugPool().obtain();
			}
			else
			{
				hexView = (HexCellView)HexCellView.getPool().obtain();
			}
			// The contains check below then adds the shared listener exactly once per view.
			hexView.clearActions();
			hexView.clearListeners();

			// link hexagon and view
			hex.attachView(hexView);

			actors.add(hexView);
			addActor(hexView);

			// view handles clicks on passed hexagon model
			if (!hexView.getListeners().contains(hexTouchListener, true)) {
				hexView.addListener(hexTouchListener);
			}
		}

		// The layout must run after the views are added, because setPosition only positions views
		// already in actors.
		layoutBoard(0, 0);

		layoutPending = false;
	}

	public final Callback getHexClickedCallback() {
		return hexClickedCallback;
	}

	@Override
	public final void onDetached() {
		clearActors();
		// populate and layoutBoard need board again, so onAttached must come before any relayout.
		this.board = null;
	}

	/**
	 * Example: with 7 rows the height is (7+1)*0.5 = 4 padded heights, and boardY is 290 +
	 * 0.5*(970-290) = 630 minus half that height. The band center is 630 and the horizontal center
	 * is x 960.
	 */
	public final void layoutBoard(float marginX, float marginY) {

		// Return # of rows
		float bRows =
				1.0f * board
				.getRows();

		// Return # of cols.
		float bCols =
				1.0f * board
				.getCols();

		// Compute width of hexBoard

		// Width of cells
		float boardWidth = HexMetrics.cellWidth * bCols;

		// Width of inset
		boardWidth += HexMetrics.sideInset * (bCols + 1);

		// Height of hexBoard
		// Half a padded height per row, plus half a padded height for the edge
		float boardHeight = (bRows + 1.0f) * 0.5f * HexMetrics.paddedHeight;

		// x, y position of Board
		float boardX = 960.0f;
		boardX -= 0.5f * boardWidth;

		float boardY = boardTop;
		float boardMid = 0.5f * (boardBottom - boardTop);
		boardY += boardMid;
		boardY -= 0.5f * boardHeight;

		// Always redetermine board position
		this.setPosition((boardX + marginX), (boardY + marginY));

		this.boardX = boardX;
		this.boardY = boardY;

		this.boardWidth = boardWidth;
		this.boardHeight = boardHeight;

	}

	@Override
	public final void onAttached(ViewHost host) {
		// The host must be a BasicBoard, or the cast throws ClassCastException.
		this.board =
				(BasicBoard)host;

		populate();
	}

	public final void setHexClickedCallback(Callback hexClickedCallback) {
		this.hexClickedCallback = hexClickedCallback;
	}

	@Override
	public final void onNotify(Enum event, Object[] args) {

		BasicBoard.BoardEvent bEvent = (BasicBoard.BoardEvent)event;
		// Only RESIZE rebuilds the views. Other board events are ignored here.
		switch (bEvent) {
		case RESIZE:
			populate();
			break;
		default:
			break;
		}
	}

	public final void enableTouch() {

		if (!assertionsOff) {
			// populate clears layoutPending, so touch may only be toggled once no layout is
			// outstanding.
			if (layoutPending) {
				throw new AssertionError();
			}
		}

		setTouchable(Touchable.enabled);
	}

	public final void disableTouch() {

		if (!assertionsOff) {
			if (layoutPending) {
				throw new AssertionError();
			}
		}

		setTouchable(Touchable.disabled);
	}

	@Override
	public void setPosition(float x, float y) {
		// The group stays at 0,0. Each cell gets the offset and the fixed cell size, then
		// updatePosition recomputes where it sits.
		super.setPosition(0f, 0f);
		for (HexCellView hex : actors) {
			hex.setOffsetX(x);
			hex.setOffsetY(y);
			hex.setWidth(HexMetrics.cellWidth);
			hex.setHeight(HexMetrics.cellHeight);
			hex.updatePosition();
		}
	}

	@Override
	public void setX(float x) {
		// Same as setPosition, but for the horizontal axis only.
		super.setX(0f);
		for (HexCellView hex : actors) {
			hex.setOffsetX(x);
			hex.setWidth(HexMetrics.cellWidth);
			hex.setHeight(HexMetrics.cellHeight);
			hex.updatePosition();
		}
	}

	@Override
	public void setY(float y) {
		// Same as setPosition, but for the vertical axis only.
		super.setY(0f);
		for (HexCellView hex : actors) {
			hex.setOffsetY(y);
			hex.setWidth(HexMetrics.cellWidth);
			hex.setHeight(HexMetrics.cellHeight);
			hex.updatePosition();
		}
	}

}
