package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalRock;
import com.valretia.dragonscales.boards.GoalSkull;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.boards.trigger.ProgramKind;
import com.valretia.dragonscales.boards.trigger.Trigger;
import com.valretia.dragonscales.boards.trigger.TriggerProgram;

/**
 * Apply handler of the trigger window: sets the selected cell's trigger and keeps the matching
 * goal in sync.
 */
class BoardEditModule$2 extends InputListener{

				BoardEditModule$2(BoardEditModule module) {
					module_ = module;
				}
				final BoardEditModule module_;
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					if(module_.selectedHex != null){
						Hexagon hex = module_.selectedHex;
						// Assumes triggerList is in the same order as triggerKinds.
						int index = module_.triggerList.getSelectedIndex();
						TriggerProgram kind = module_.triggerKinds.get(index);
						if(kind.getName().equals("DEFAULT")){
							hex.removeSelf();
	
							// DEFAULT removes the cell's trigger and any goals tied to that cell.
							module_.description.triggers.clear(hex.getCol(), hex.getRow());
							hex.setProgram(ProgramKind.defaultProgram);
							module_.removeGoalsAt(hex);
						}
						else {
							// Old goals for this cell are dropped first so changing a trigger does
							// not leave it in a previous goal.
							module_.removeGoalsAt(hex);
							hex.setProgram(
								ProgramKind.forTrigger(
								new Trigger(kind, hex.getCol(), hex.getRow())));
							module_.description.triggers.clear(hex.getCol(), hex.getRow());
							module_.description.triggers.add(kind, hex.getCol(), hex.getRow());
							{
								if(hex.getProgramKind().getProgram() == TriggerProgram.captureGoal){
	
									module_.addCaptureGoalAt(hex);
								}
								else if(hex.getProgramKind().getProgram() == TriggerProgram.coverGoal){
									module_.addCoverGoalAt(hex);
								}
								else if(hex.getProgramKind().getProgram() == TriggerProgram.skullGoal){
									// Skull and rock cells join the first goal of that kind; a new
									// goal is made only when none exists.
									for(Goal goal : module_.board.getTarget().getGoals()){
										if(goal.getKind() == Goal.GoalKind.SKULL){
											GoalSkull skullGoal = (GoalSkull)goal;
											skullGoal.at(hex.getRow(), hex.getCol());
											module_.triggerWindow.setVisible(false);
											return false;
										}
									}
									GoalSkull skullGoal = new GoalSkull();
									skullGoal.at(hex.getRow(), hex.getCol());
									module_.board.getTarget().addGoal(skullGoal);
								}
								else if(hex.getProgramKind().getProgram() == TriggerProgram.rockGoal){
									for(Goal goal : module_.board.getTarget().getGoals()){
										if(goal.getKind() == Goal.GoalKind.ROCK){
											GoalRock rockGoal = (GoalRock)goal;
											rockGoal.at(hex.getRow(), hex.getCol());
											module_.triggerWindow.setVisible(false);
											return false;
										}
									}
									GoalRock rockGoal = new GoalRock();
									rockGoal.at(hex.getRow(), hex.getCol());
									module_.board.getTarget().addGoal(rockGoal);
								}
							}
						}
					}
					module_.triggerWindow.setVisible(false);
					return false;
				}
	
			}
