/*
 * Event with no fields, so only its type carries meaning.
 */
package com.lorrera.app.video.info;

class InfoEvent extends com.lorrera.app.events.BaseEvent {
}
