/*
 * Starts and shows the assigned particle effect when run, doing nothing if none is set.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKIParticles;

class ParticlesActivator implements Runnable {
	IKIParticles particles;
	
	@Override
	public void run() {
		if(particles!=null){
			particles.setActive(true);
			particles.setVisible(true);
		}
	}
}
