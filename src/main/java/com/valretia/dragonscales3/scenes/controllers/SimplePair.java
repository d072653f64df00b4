/*
 * Holds two values of independent types in package-visible fields with no accessors; the private
 * no-argument constructor makes callers supply both.
 */
package com.valretia.dragonscales3.scenes.controllers;

public class SimplePair<F, S>
{
	F 					first;
	S 					second;
		
	@SuppressWarnings("unused")
	private SimplePair() {}
	
	public SimplePair(final 	F 	 	  first,
					  final 	S 	 	  second)
	{
		this.first    = first;
		this.second   = second;
	}
}
