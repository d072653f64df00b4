/*
 * Lists the board items, each with a fixed cost read through the public cost field; Lightbringer
 * and Bomb cost 0.
 */
package com.valretia.dragonscales3.scenes.controllers;

public enum BoardItem
{
	Prescience (100),
	ImprovedPrescience (250),
	DragonSlayer (700),
	Ray (300),
	Berserk (5000),
	BanditBlade (800),
	Confusion (200),
	DistortedConfusion (500),
	ElDorado (1000),
	CorruptedInvocator (250), 
	Lightbringer(0),
	Bomb(0);

	final public int cost;

	BoardItem(int cost)
	{
		this.cost = cost;
	}
}
