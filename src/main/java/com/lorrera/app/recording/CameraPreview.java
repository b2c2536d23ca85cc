/*
 * Receives camera preview buffers and, on its own handler thread, copies each into a pooled
 * VideoFrame stamped with microseconds since the first frame. The frame then goes into a queue of
 * at most 32 that the muxing thread drains with hasFrames and takeFrame. A frame that arrives
 * while the queue is full is logged and dropped.
 */
package com.lorrera.app.recording;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorrera.app.Logger;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Preview callback responsible for capturing and queuing video frames for processing.
 */
public class CameraPreview implements Camera.PreviewCallback {
  /**
   * nanoTime of the first processed frame, set once; 0 means no frame yet, so every later
   * timestamp is measured from it.
   */
  private long lastTimestamp;
  private final ArrayBlockingQueue<VideoFrame>
      frameQueue = new ArrayBlockingQueue<>(32);
  private final HandlerThread previewThread = new HandlerThread("VideoPreview");
  private final Handler handler;

  public CameraPreview() {
    previewThread.start();
    handler = new Handler(previewThread.getLooper());
  }

  @Override public void onPreviewFrame(final byte[] data, final Camera camera) {
    final Camera.Size size = camera.getParameters().getPreviewSize();
    handler.post(new Runnable() {
      @Override public void run() {
        long tmpTime = System.nanoTime();
        if (lastTimestamp == 0) {
          lastTimestamp = tmpTime;
        }
        long videoFrameTime = tmpTime - lastTimestamp;
        VideoFrame sample = VideoFrame.obtain();
        sample.fill(data, size.width, size.height);
        sample.setTimestamp(videoFrameTime / 1000); // pts == presentation timestamp (relative to the very first frame)
        if (!frameQueue.offer(sample)) {
          Logger.formatMessage(this,
              "Could not queue video  buffer!!!!");
        }
        // The buffer goes back to the camera only after fill has copied it, because the camera may
        // refill it at once.
        camera.addCallbackBuffer(data);
      }
    });
  }

  VideoFrame takeFrame() {
    if (!hasFrames()) {
      throw new RuntimeException(new IllegalAccessException());
    }
    return frameQueue.poll();
  }

  boolean hasFrames() {
    return !frameQueue.isEmpty();
  }

  public void stop() {
    previewThread.quitSafely();
  }
}
