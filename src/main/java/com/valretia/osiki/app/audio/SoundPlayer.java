/*
 * Plays sound effects looked up by ID in a SoundRegistry, which stays empty until setSoundStore
 * replaces it. One-shot and looped playback both use the shared volume. playLoop returns the
 * handle that stop later needs to end that instance. The bulk methods walk every Sound that the
 * registry's getNames returns and apply stop, pause or resume to each.
 */
package com.valretia.osiki.app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valretia.osiki.assets.registry.SoundRegistry;

import java.util.Iterator;

public class SoundPlayer implements SoundController {
    /**
     * Kept in the range 0 to 1 and passed to each play or loop call; changing it does not affect
     * sounds that are already playing.
     */
    private float volume = 1.0F;
    private boolean enabled = true;
    private final String testSoundId = "sound_test";
    private SoundRegistry soundStore;

    public SoundPlayer() {
        this.soundStore = SoundRegistry.EMPTY;
    }

    @Override
    public void setVolume(float volume) {
        // While disabled the call is ignored entirely, and the range check is skipped too.
        if (this.enabled) {
            Gdx.app.log("SoundPlayer", "Adjusting sound volume to: " + volume);
            if (volume < 0.0F || volume > 1.0F) {
                throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
            } else {
                this.volume = volume;
            }
        }
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public void play(String soundID) {
        if (this.enabled) {
            Sound sound = this.soundStore.get(soundID);
            // A missing ID is logged instead of thrown, so callers need not check the registry
            // first.
            if (sound == null) {
                Gdx.app.log("SoundPlayer", "No sound file loaded with ID: " + soundID);
            } else {
                sound.play(this.volume);
            }
        }

    }

    @Override
    public void stop(String soundID, long handle) {
        // Any exception from the lookup or from stopping is printed and swallowed, so stop never
        // passes an error on.
        try {
            Sound sound = this.soundStore.get(soundID);
            if (sound != null) {
                Gdx.app.log("SoundPlayer", "Stop sound: " + soundID + ", ID: " + handle);
                sound.stop(handle);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public long playLoop(String soundID) {
        // -1 is returned when playback is disabled or the ID has no sound. Otherwise the value
        // comes from Sound.loop and identifies this looping instance for stop.
        long handle = -1L;
        if (!this.enabled) {
            return handle;
        } else {
            Sound sound = this.soundStore.get(soundID);
            if (sound == null) {
                Gdx.app.log("SoundPlayer", "No sound file loaded with ID: " + soundID);
                return handle;
            } else {
                Gdx.app.log("SoundPlayer", "Playing sound in loop: " + soundID);
                handle = sound.loop(this.volume);
                return handle;
            }
        }
    }

    @Override
    public void setSoundStore(SoundRegistry soundStore) {
        // This is checked only when assertions are enabled.
        assert soundStore != null;
        this.soundStore = soundStore;
    }

    @Override
    public void playTest() {
        this.play("sound_test");
    }

    @Override
    public void stopAll() {
        Array<Sound> localSounds = this.soundStore.getNames();
        // A null array from the registry means there is nothing to act on.
        if (localSounds != null) {
            Iterator iterator = localSounds.iterator();

            while (iterator.hasNext()) {
                Sound sound = (Sound) iterator.next();
                sound.stop();
            }
        }

    }

    @Override
    public void pauseAll() {
        Array<Sound> localSounds = this.soundStore.getNames();
        if (localSounds != null) {
            Iterator iterator = localSounds.iterator();

            while (iterator.hasNext()) {
                Sound sound = (Sound) iterator.next();
                sound.pause();
            }
        }

    }

    @Override
    public void resumeAll() {
        Array<Sound> localSounds = this.soundStore.getNames();
        if (localSounds != null) {
            Iterator iterator = localSounds.iterator();

            while (iterator.hasNext()) {
                Sound sound = (Sound) iterator.next();
                sound.resume();
            }
        }

    }
}
