package com.lorrera.app.sticker;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted when a sticker is touched (dragging starts) or released.
 */
public class StickerTouchEvent extends BaseEvent {

    public enum TouchAction {
        TOUCH_DOWN,
        TOUCH_UP
    }

    private final TouchAction touchAction;

    public StickerTouchEvent(TouchAction touchAction) {
        this.touchAction = touchAction;
    }

    public TouchAction getTouchAction() {
        return touchAction;
    }
}
