package com.lorrera.app.recording;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

/**
 * Data class containing audio buffer and the timestamp as microseconds elapsed since start of recording.
 * This class is intended to be used through {@link android.support.v4.util.Pools} for speed
 * and memory efficiency.
 */
class AudioSample {
  /**
   * Samples are handed between the recorder thread and the muxer thread, so instances are reused
   * through this pool rather than allocated per read.
   */
  private static final Pools.SynchronizedPool<AudioSample>
      POOL = new Pools.SynchronizedPool<AudioSample>(10);

  private byte[] data;
  private long timestamp;
  private int size;

  @NonNull static AudioSample obtain() {
    AudioSample data = POOL.acquire();
    // When the pool gives back null, a fresh instance is created, so callers never see null.
    return data == null ? new AudioSample() : data;
  }

  void recycle() {
    POOL.release(this);
  }

  void setData(byte[] data) {
    // The copy target is allocated on first use only, with the length of that first array, and is
    // kept across recycles.
    if (this.data == null) {
      this.data = new byte[data.length];
    }
    System.arraycopy(data, 0, this.data, 0, data.length);
  }

  /**
   * Number of valid bytes at the start of data; the rest of the array is stale.
   */
  void setSize(int size) {
    this.size = size;
  }

  void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  long getTimestamp() {
    return timestamp;
  }

  int getSize() {
    return size;
  }

  byte[] getData() {
    return data;
  }
}
