/*
 * Carries one GiphyGif; GiphyListLayout posts it when a grid cell is tapped.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.video.giphy.GiphyGif;

public class GifEvent extends BaseEvent {
    private GiphyGif gif;

    public GiphyGif getGif() {
        return gif;
    }

    public GifEvent(GiphyGif gif2) {
        gif = gif2;
    }
}
