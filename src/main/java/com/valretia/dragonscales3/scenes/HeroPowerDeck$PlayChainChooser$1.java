package com.valretia.dragonscales3.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.dragonscales3.boards.BoardModel;
import com.valretia.osiki.extra.Callback;

/**
 * Click handler for one candidate chain: the chosen model is passed to the callback, for example
 * the one that copies it into the live play chain.
 */
class HeroPowerDeck$PlayChainChooser$1 extends ClickListener{
final HeroPowerDeck.PlayChainChooser chooser;
final Callback callback;
final BoardModel model;


HeroPowerDeck$PlayChainChooser$1(HeroPowerDeck.PlayChainChooser chooser,Callback callback,BoardModel model){
	super();
	this.chooser=chooser;
	this.callback=callback;
	this.model=model;
}

@Override
public void clicked(InputEvent event,float x,float y){
	callback.run(model);
}
}
