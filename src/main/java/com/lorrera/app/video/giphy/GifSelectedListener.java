/*
 * Callback through which a selected GiphyGif is handed to a listener.
 */
package com.lorrera.app.video.giphy;

public interface GifSelectedListener {
  void onGifSelected(GiphyGif gif);
}
