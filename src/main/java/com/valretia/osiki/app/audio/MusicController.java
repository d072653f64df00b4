/*
 * Defines the controls for a music track: choosing its registry, starting, stopping, playing and
 * setting volume.
 */
package com.valretia.osiki.app.audio;

import com.valretia.osiki.assets.registry.MusicRegistry;

public interface MusicController {
    void setMusicStore(MusicRegistry musicStore);

    void start(String path);

    void stop();

    float getVolume();

    void setVolume(float volume);

    void play(String path);
}
