/*
 * Contract for anything whose playback can be started and stopped.
 */
package com.lorrera.app.views;

public interface PlaybackControl {

    void start();

    void stop();
}
