/*
 * Plays one looping music track at a time, fetched by name from a MusicRegistry that starts out
 * empty. play replaces the current track unless that track is already playing, and stop drops the
 * reference. The stored volume is applied both to the current track and to each new one.
 */
package com.valretia.osiki.app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.valretia.osiki.assets.registry.MusicRegistry;

public class MusicPlayer implements MusicController {
    public String currentTrack = "";
    final String name;
    private float volume = 1.0F;
    private boolean enabled = true;
    private boolean playing = false;
    private Music music;
    private MusicRegistry musicStore = MusicRegistry.EMPTY;

    public MusicPlayer(String name) {
        this.name = name;
    }

    @Override
    public void setMusicStore(MusicRegistry musicStore) {
        // This is checked only when assertions are enabled.
        assert musicStore != null;
        this.musicStore = musicStore;
    }

    @Override
    public void start(String musicTrack) {
        this.play(musicTrack);
    }

    @Override
    public void stop() {
        if (this.music != null) {
            Gdx.app.log("MusicPlayer", "Stopping current music");
            this.music.stop();
        }

        this.music = null;
        this.playing = false;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public void setVolume(float volume) {
        // An out-of-range value throws and leaves the stored volume unchanged.
        if (volume < 0.0F || volume > 1.0F) {
            throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
        } else {
            this.volume = volume;
            if (this.music != null) {
                this.music.setVolume(volume);
            }

        }
    }

    @Override
    public void play(String musicTrack) {
        // The call is skipped only when the requested track is the current one and is still
        // playing. For example, play("b") while "a" plays stops a and starts b, but repeating
        // play("a") does nothing.
        if (this.enabled && (this.music == null || !this.music.isPlaying() || !musicTrack.equals(this.currentTrack))) {
            Gdx.app.log("MusicPlayer", "Playing music: " + musicTrack);
            this.stop();
            this.music = this.musicStore.get(musicTrack);
            this.music.setVolume(this.volume);
            this.music.setLooping(true);
            this.music.play();
            this.playing = true;
            this.currentTrack = musicTrack;
        }

    }
}
