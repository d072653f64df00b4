/*
 * Victory window whose results give no best time: the elapsed time is still shown, the best-time
 * label reads "-" and the new-record marker stays hidden.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.boards.effects.StopWatch;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.scenes.LevelRewards;

public class SequenceVictoryWindowNoTime extends SequenceVictoryWindow
{
	public SequenceVictoryWindowNoTime(SceneBoardBasic s, LevelRewards rewards)
	{
		super(s, rewards);
	}

	@Override
	protected final void showResults(IKILabel timeLabel)
	{
		// Same elapsed-time output as the parent, but the label passed in, the best-time label,
		// gets a dash instead of a time.
		String s     = String.valueOf(StopWatch.formatClock(rewards.elapsedTime));	
		this.timeLabel.setText( s );
		this.timeLabel.setVisible(true);		
		newRecordLabel.setVisible(false);
		timeLabel.setText( "-" );
		timeLabel.setVisible(true);
		
	}
}
