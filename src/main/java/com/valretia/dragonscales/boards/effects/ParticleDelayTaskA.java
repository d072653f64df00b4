/*
 * Pairs a FlightLayer with one particle widget so the step can be handed on as a Runnable. When
 * run, it adds a scene2d sequence to that widget that ends in a ColorParticleReleaseTask for the
 * same pair; the delay advances only while the widget is acted.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

// Schedules the follow-up task on the particles after a four-second delay.
final class ParticleDelayTaskA implements Runnable {
   private final FlightLayer owner;
   private final IKIParticles bursts;

      ParticleDelayTaskA(FlightLayer owner, IKIParticles bursts) {
         this.owner = owner;
         this.bursts = bursts;
      }

      @Override
      public final void run() {
         FlightLayer owner = this.owner;
         IKIParticles bursts = this.bursts;
         bursts.addAction(Actions.sequence(Actions.delay(4.0F), Actions.run(new ColorParticleReleaseTask(owner, bursts))));
      }
   }
