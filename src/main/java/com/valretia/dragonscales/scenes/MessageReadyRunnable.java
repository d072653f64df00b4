/*
 * Raises and shows the ending scene's message label, then flags clicks as accepted.
 */
package com.valretia.dragonscales.scenes;

class MessageReadyRunnable implements Runnable{
	SceneColosseumEnding scene;
	
	@Override
	public void run() {
		// Display message label
		scene.messageLabel.toFront();
		scene.messageLabel.setVisible(true);
		scene.messageReady = true;
	}
}
