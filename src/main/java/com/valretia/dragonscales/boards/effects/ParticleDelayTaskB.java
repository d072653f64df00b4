/*
 * Pairs a FlightLayer with one particle widget so the step can be handed on as a Runnable. When
 * run, it adds a scene2d sequence to that widget that ends in a FlyParticleReleaseTask for the
 * same pair; the delay advances only while the widget is acted.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valretia.PUIG2.actors.widgets.IKIParticles;

// Schedules the follow-up task on the particles after a four-second delay.
final class ParticleDelayTaskB implements Runnable {
   private final FlightLayer owner;
   private final IKIParticles sparks;

      ParticleDelayTaskB(FlightLayer owner, IKIParticles sparks) {
         this.owner = owner;
         this.sparks = sparks;
      }

      @Override
      public final void run() {
         FlightLayer owner = this.owner;
         IKIParticles sparks = this.sparks;
         sparks.addAction(Actions.sequence(Actions.delay(4.0F), Actions.run(new FlyParticleReleaseTask(owner, sparks))));
      }
   }
