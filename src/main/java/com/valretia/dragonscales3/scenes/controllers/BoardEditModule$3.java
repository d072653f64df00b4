package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Cancel handler of the trigger window: closes it without changes.
 */
class BoardEditModule$3 extends InputListener{

				BoardEditModule$3(BoardEditModule module) {
					module_ = module;
				}
				final BoardEditModule module_;
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					module_.triggerWindow.setVisible(false);
					return false;
				}
	
			}
