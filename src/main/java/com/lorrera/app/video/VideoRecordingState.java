/*
 * Names six phases of camera opening, animation and recording.
 */
package com.lorrera.app.video;

public enum VideoRecordingState {
    PRE_RECORDING_ANIMATION,
    RECORDING_CANCELLED,
    RECORDING,
    CAMERA_CLOSED,
    CAMERA_ANIMATING,
    CAMERA_OPEN_NOT_RECORDING,
}
