/*
 * Defines sound-effect playback by ID: one-shot and looping sounds, stopping a loop by its handle,
 * volume, and pausing, resuming or stopping all sounds.
 */
package com.valretia.osiki.app.audio;

import com.valretia.osiki.assets.registry.SoundRegistry;

public interface SoundController {
    void setVolume(float volume);

    void play(String id);

    void setSoundStore(SoundRegistry soundStore);

    void stop(String id, long soundId);

    float getVolume();

    void playTest();

    void resumeAll();

    void stopAll();

    long playLoop(String id);

    void pauseAll();
}
