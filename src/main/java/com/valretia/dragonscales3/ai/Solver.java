package com.valretia.dragonscales3.ai;

/**Plays a board by itself, one move at a time.*/
public interface Solver {

	/**Collect all the possible plays for the current board*/
	public abstract void indexPlans();

	/**Analyze the play set to find the most desirable play.*/
	public abstract void choosePlan();

	/**Play the available piece down the most desirable path*/
	public abstract void applyPlan();
}
