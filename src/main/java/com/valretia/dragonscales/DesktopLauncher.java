package com.valretia.dragonscales;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.valretia.osiki.app.GameHub;

/**
 * Desktop start: the same settings and listener as AndroidLauncher, on the LWJGL3 backend. Run it
 * with the working directory at the asset root (assets/), which is the internal file root here.
 */
public class DesktopLauncher {
	/**
	 * Settings come first because the window title is read from them.
	 */
	public static void main (String[] args) {
		DragonScalesSettings settings = DragonScalesSettings.createGameSettings();

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(settings.getProjectName());
		// onConfigure has set the 1920x1200 window size.
		config.setWindowedMode(GameHub.windowWidth, GameHub.windowHeight);
		// The listener gets the same settings object that named the window.
		new Lwjgl3Application(new DragonScalesListener(settings), config);
	}
}
