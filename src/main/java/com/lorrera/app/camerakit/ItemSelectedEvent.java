/*
 * Event carrying the GalleryItem tapped in the library grid, posted by the adapter.
 */
package com.lorrera.app.camerakit;

import com.lorrera.app.events.BaseEvent;

public class ItemSelectedEvent extends BaseEvent {

    private GalleryItem item;

    public GalleryItem getItem() {
        return item;
    }

    public ItemSelectedEvent(GalleryItem item) {

        this.item = item;
    }
}
