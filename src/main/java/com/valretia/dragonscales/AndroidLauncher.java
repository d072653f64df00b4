/*
 * Android entry point: creates a default application configuration and the game settings from
 * their factory, then starts the application with a DragonScalesListener built from those
 * settings.
 */
package com.valretia.dragonscales;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		DragonScalesSettings settings = DragonScalesSettings.createGameSettings();
		initialize(new DragonScalesListener(settings), config);
	}
}
