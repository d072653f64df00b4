/*
 * Same zoom-in as its parent, but it fits the board into 40 percent of the area, 768 by 480, and
 * lays it out shifted vertically by the given offset; the horizontal offset stays 0.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.valretia.dragonscales.boards.effects.HexCellView;
import com.valretia.dragonscales.boards.effects.HexMetrics;
import com.valretia.dragonscales.scenes.SceneBoardBasic;

public class SequenceZoomOffset extends SequenceZoom
{
	final float offsetX;
	final float offsetY;
	
	public SequenceZoomOffset(SceneBoardBasic s, float offsetY)
	{
		super(s);
		zoomLevel 	= 4f;
		offsetX 	= 0;
		this.offsetY 	= offsetY;
	}

	/**
	 * Repeats the parent's progress and interpolation steps; only the layout call differs, passing
	 * the offsets.
	 */
	@Override
	protected final void updateZoom()
	{
		progress    += Math.min(Gdx.graphics.getDeltaTime() * 2f, 0.5f);

		currentZoom = Interpolation.exp10In.apply(5f, targetZoom, progress);
		
		if (progress > 1.0f)
		{
			currentZoom = targetZoom;
			zooming     = false;
			HexCellView.setShowGlow(true);
		}

		HexMetrics.setCellWidth(currentZoom);
		
		boardScaler.layoutBoard(offsetX, offsetY);
		
		
	}	
}
