/*
 * Adds nothing to the app-wide BaseEvent it extends.
 */
package com.lorrera.app.video.info;

class BaseEvent extends com.lorrera.app.events.BaseEvent {
}
