/*
 * Holds the GIF list under data; GiphyListLayout reads it directly and ignores a null list.
 */
package com.lorrera.app.video.giphy;

import java.util.List;

public class GiphyGifListResponse {
    List<GiphyGif> data;
}
