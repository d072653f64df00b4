/*
 * Shows the scene's ray power indicator and marks the ray as active.
 */
package com.valretia.dragonscales.scenes;

class RayPowerShowRunnable
        implements Runnable {

    RayPowerShowRunnable(SceneBoard board) {
        scene = board;
    }
    final SceneBoard scene;

	@Override
    public void run() {
        // The rayActive check makes later runs do nothing until something clears the flag again.
        if (!scene.rayActive) {
            scene.rayPower.setShown(true);
            scene.rayActive = true;
        }
    }
}
