package com.lorrera.app.recording;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

/**
 * Data class containing video frame and the timestamp as microseconds elapsed since start of recording.
 * This class is intended to be used through {@link android.support.v4.util.Pools} for speed
 * and memory efficiency.
 */
class VideoFrame {
  private static final Pools.SynchronizedPool<VideoFrame> voVF = new Pools.SynchronizedPool<VideoFrame>(10);
  private byte[] data;
  private long timestamp;

  /**
   * When the pool gives back null, a fresh instance is created.
   */
  @NonNull static VideoFrame obtain() {
    VideoFrame data = voVF.acquire();
    return data == null ? new VideoFrame() : data;
  }

  void recycle() {
    voVF.release(this);
  }

  void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * The target array is sized by the first frame and reused across recycles.
   */
  void fill(byte[] data, int width, int height) {
    if (this.data == null) {
      this.data = new byte[data.length];
    }
    swapChromaBytes(data, this.data, width, height);
  }

  /**
   * The Y plane (width * height bytes) is copied unchanged, then each interleaved chroma byte pair
   * is swapped. For 640x480 that is 307200 Y bytes, then 153600 chroma bytes in 76800 swaps. The
   * chroma part must have an even length.
   */
  private void swapChromaBytes(byte[] data, byte[] dst, int width, int height) {
    System.arraycopy(data, 0, dst, 0, width * height);
    for (int dataIdx = width * height; dataIdx < data.length; dataIdx += 2) {
      dst[dataIdx] = data[dataIdx + 1];
      dst[dataIdx + 1] = data[dataIdx];
    }
  }

  long getTimestamp() {
    return timestamp;
  }

  byte[] getData() {
    return data;
  }
}
