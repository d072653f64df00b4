/*
 * Plays the effects for a breaking hexagon through the scene's boardFX: a tiny explosion, a shard
 * animation tinted by the hex's scale kind, and the boardHexagonBreak sound. It changes no board
 * state; the board field is read once from the scene and never used.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales3.boards.BasicBoard;
import com.valretia.dragonscales3.boards.effects.EffectType;
import com.valretia.dragonscales3.boards.effects.TintedAnimationEffect;

public class BoardHexagonDestroyer
{
	final SceneBoardBasic scene;
	final BasicBoard board;

	public BoardHexagonDestroyer(SceneBoardBasic scene)
	{
		this.scene = scene;
		this.board = this.scene.board;
	}

	final public void destroy(Hexagon hex)
	{
		SceneBoardFX boardFX = this.scene.boardFX;
		boardFX.effects.playTinyExplosion(hex);
		
		TintedAnimationEffect sprite = (TintedAnimationEffect) boardFX.effects.effectsByType.get(EffectType.AnimationHexagonShards);
		sprite.playWithColor(hex, sprite.colorByType.get(hex.getScaleKind()));
		
		boardFX.playSfx("boardHexagonBreak");
	}
}
