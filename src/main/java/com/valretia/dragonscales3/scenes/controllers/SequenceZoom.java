/*
 * Animates the board growing from tiny hexagon cells to the largest cell width that still fits.
 * executeAfterDelay computes that target, resets the width to 5 and queues zoomAction. Each frame
 * of that one-second action calls updateZoom, which sets HexMetrics' shared cell width and lays
 * the board out again. After the action and the given delay, the callback runs. Subclasses change
 * the fit area through zoomLevel and the board's offset by overriding updateZoom.
 */
package com.valretia.dragonscales3.scenes.controllers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.effects.BoardView;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.osiki.extra.Callback;

public class SequenceZoom extends Sequence
{
	final float 	 maxZoom = 5f;

	float 		 currentZoom 	= maxZoom;
	float 		 targetZoom  	= 1f;
	
	boolean zooming     = false;
	float progress      = 0f;

	/**
	 * Tenths of the 1920 by 1200 area the board must fit into: 5 means half of it, 960 by 600.
	 */
	float zoomLevel = maxZoom;
	
	BoardView boardScaler;

	/**
	 * Ignores percent: updateZoom keeps its own progress from the frame time, and this action only
	 * supplies one second of per-frame calls.
	 */
	Action 			   zoomAction = new TemporalAction(1f)
	{
		@Override
		protected void update(final float percent)
		{
			updateZoom();
		}
	};

	IKIParticles 		   zoomParticles;
	
	public SequenceZoom(SceneBoardBasic s)
	{
		super(s);
		boardScaler = scene.boardView;
		zoomParticles     = (IKIParticles) findActor("particles_board_zoom");
		zoomParticles.setLoop(false);
		zoomParticles.toBack();
	}

	@Override
	public final void execute()
	{
	}
	
	
	@Override
	public final void executeAfterDelay(final Callback callback, final float delay)
	{
		assert(boardScaler!=null);
		
		zooming     = true;

		float factor = zoomLevel / 10f;
		
		float w     = (1920f * factor);
		float h     = (1200f * factor);

		// largest cell width that fits the board into w x h, capped at 62
		float columns = boardScaler.board.getCols() * 1f;
		assert((columns + 1f) * 0.5645f + columns > 0f);
		float widthZoom = w / (columns + (columns + 1f) * 0.5645f);
		float rows = boardScaler.board.getRows() * 1f;
		assert(rows > 0f);
		// Example with zoomLevel 5, 12 columns and 10 rows: widthZoom = 960 / (12 + 13 × 0.5645) ≈
		// 49.6 and the height bound is 1200 / 11 × 0.5439 ≈ 59.3, so the target is about 49.6.
		targetZoom = Math.min(widthZoom, Math.min(h * 2f / (rows + 1f) * 0.5439f, 62f));
		
		// Always restarts from width 5 and progress 0, so a repeated call replays the full zoom.
		currentZoom = 5f; 
		progress    = 0f;
		
		HexMetrics.setCellWidth(currentZoom);

		boardScaler.layoutBoard(0f, 0f);
		
		zoomParticles.setVisible(true);
		zoomParticles.setActive(true);
		zoomParticles.show();
		boardScaler.setVisible(true);
		
		boardScaler.addAction(
				 sequence(
						 zoomAction,
						 delay(delay),
							run( new Runnable()
							{				
				                public void run()
				                {
				                	zooming = false;
		                   			callback.run(null);
				                }
							})			  				                   
				                
				 )
				 );
	}
	
	protected void updateZoom()
	{
		// Progress grows at twice real time, at most 0.5 per frame, so it passes 1 after about
		// half a second of the one-second action. From then on each call snaps to targetZoom and
		// turns on the cell glow.
		progress    += Math.min(Gdx.graphics.getDeltaTime() * 2f, 0.5f);

		currentZoom = Interpolation.exp10In.apply(5f, targetZoom, progress);
		
		if (progress > 1.0f)
		{
			currentZoom = targetZoom;
			zooming     = false;
			HexCellView.setShowGlow(true);
		}

		HexMetrics.setCellWidth(currentZoom);
		
		boardScaler.layoutBoard(0f, 0f);
	}
}
