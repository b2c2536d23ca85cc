package com.lorrera.app.events;

/**
 * Carries the playback speed the user picked; players apply it as given.
 */
public class PlaybackSpeedEvent extends BaseEvent {
    public final float value;

    public PlaybackSpeedEvent(float value) {
        this.value = value;
    }
}
