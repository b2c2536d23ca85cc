package com.lorrera.app.recording;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted on the event bus each time a chunk of recorded audio data is ready.
 */
public class AudioChunk extends BaseEvent {
  public final byte[] data;
  /**
   * Counts chunks from 0 in posting order.
   */
  public final int index;
  /**
   * True only for the single chunk posted after the recording loop ends.
   */
  public final boolean isLast;

  AudioChunk(byte[] data, int index, boolean isLast) {
    this.data = data;
    this.index = index;
    this.isLast = isLast;
  }
}
