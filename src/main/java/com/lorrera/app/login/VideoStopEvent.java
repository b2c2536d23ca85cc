/*
 * Marker event with no data; SignInVideoView releases its player when one arrives.
 */
package com.lorrera.app.login;

import com.lorrera.app.events.BaseEvent;

public class VideoStopEvent extends BaseEvent {
}
