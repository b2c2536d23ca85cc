package com.lorrera.app.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lorrera.app.Logger;
import com.lorrera.app.camerakit.base.FocusMarkerLayout;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.recording.AudioRecorder;
import com.lorrera.app.recording.CameraPreview;
import com.lorrera.app.recording.ClipMuxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The device camera (android.hardware.Camera) shown in a SurfaceView. It takes stills, and
 * records clips through the recording package: AudioRecorder for the microphone (which also posts
 * the AudioChunk events the transcription streamer sends), CameraPreview for the frames and
 * ClipMuxer to encode both into an MP4. Everything it does is reported to one
 * CameraEventCallback, on the main thread. Other views added to it (the ftux overlays) lie over
 * the preview.
 */
public class CameraKitView extends FrameLayout implements SurfaceHolder.Callback {

  private final SurfaceView surfaceView;
  private CameraEventCallback listener = new CameraEventCallback();
  @Nullable private FocusMarkerLayout focusMarkerLayout;

  private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
  @Nullable private Camera camera;
  private int cameraId;
  private int displayOrientation;
  private boolean surfaceReady;

  // The clip being recorded, all null while not recording.
  @Nullable private AudioRecorder audioRecorder;
  @Nullable private CameraPreview cameraPreview;
  @Nullable private ClipMuxer clipMuxer;
  @Nullable private File videoFile;
  /**
   * Waits for the last clip's threads to end, then reports the clip.
   */
  @Nullable private Thread finishingThread;

  // Copy of the newest recorded frame (NV21), for getBitmap.
  @Nullable private byte[] lastFrame;
  private int frameWidth;
  private int frameHeight;

  public CameraKitView(Context context) {
    this(context, null);
  }

  public CameraKitView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setCameraListener(@NonNull CameraEventCallback listener) {
    this.listener = listener;
  }

  /**
   * The overlay that shows where a tap asked the camera to focus.
   */
  public void setFocusMarkerLayout(@Nullable FocusMarkerLayout focusMarkerLayout) {
    this.focusMarkerLayout = focusMarkerLayout;
  }

  /**
   * Opens the camera of the current facing and starts its preview; onCameraOpened follows once
   * it is open. On an open camera this only restarts the preview (a finished clip stops it).
   */
  public void start() {
    if (camera == null) {
      if (!openCamera()) {
        listener.onCameraError();
        return;
      }
      post(new Runnable() {
        @Override
        public void run() {
          if (camera != null) {
            listener.onCameraOpened();
          }
        }
      });
    }
    startPreview();
  }

  /**
   * Ends a recording (its clip is still reported) and releases the camera.
   */
  public void stop() {
    stopVideo();
    awaitFinishing();
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
      listener.onCameraClosed();
    }
  }

  /**
   * Switches between the front and the back camera, reopening it when open.
   */
  public void toggleFacing() {
    facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        ? Camera.CameraInfo.CAMERA_FACING_BACK
        : Camera.CameraInfo.CAMERA_FACING_FRONT;
    if (camera != null) {
      stop();
      start();
    }
  }

  /**
   * Takes a still; onPictureTaken gets the JPEG.
   */
  public void captureImage() {
    if (camera == null) {
      return;
    }
    try {
      camera.takePicture(null, null, new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] jpeg, Camera taken) {
          // Taking a picture stops the preview.
          startPreview();
          listener.onPictureTaken(jpeg);
        }
      });
    } catch (RuntimeException e) {
      Logger.error("Could not take a picture", e);
    }
  }

  /**
   * Starts recording a clip; onRecordingStarted follows, or onRecordError when no camera is open.
   */
  public void captureVideo() {
    if (camera == null || clipMuxer != null) {
      listener.onRecordError();
      return;
    }
    // The last clip's muxer stops the preview when it ends, so it must end first.
    awaitFinishing();
    try {
      videoFile = MediaFiles.createMediaFile(getContext(), MediaFiles.MediaType2.VIDEO);
    } catch (IOException e) {
      Logger.error("Could not create a video file", e);
      listener.onRecordError();
      return;
    }
    startPreview();

    Camera.Size previewSize = camera.getParameters().getPreviewSize();
    frameWidth = previewSize.width;
    frameHeight = previewSize.height;
    lastFrame = null;
    final CameraPreview preview = new CameraPreview();
    for (int i = 0; i < 3; i++) {
      // NV21: a full-size Y plane and a half-size interleaved chroma plane.
      camera.addCallbackBuffer(new byte[frameWidth * frameHeight * 3 / 2]);
    }
    camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if (lastFrame == null || lastFrame.length != data.length) {
          lastFrame = new byte[data.length];
        }
        System.arraycopy(data, 0, lastFrame, 0, data.length);
        preview.onPreviewFrame(data, previewCamera);
      }
    });

    cameraPreview = preview;
    audioRecorder = new AudioRecorder();
    clipMuxer = new ClipMuxer(videoFile, audioRecorder, preview, camera, cameraId);
    audioRecorder.start();
    clipMuxer.start();
    listener.onRecordingStarted();
  }

  /**
   * Ends the clip being recorded. onRecordingStopped follows at once; onVideoTaken once the clip
   * is written, after the audio chunks posted until then have reached the main thread.
   */
  public void stopVideo() {
    if (clipMuxer == null) {
      return;
    }
    final AudioRecorder recorder = audioRecorder;
    final ClipMuxer muxer = clipMuxer;
    final CameraPreview preview = cameraPreview;
    final File file = videoFile;
    audioRecorder = null;
    clipMuxer = null;
    cameraPreview = null;

    recorder.stopRecording();
    muxer.requestStop();
    listener.onRecordingStopped();

    finishingThread = new Thread("ClipFinisher") {
      @Override
      public void run() {
        try {
          recorder.join();
          muxer.join();
        } catch (InterruptedException e) {
          return;
        }
        preview.stop();
        post(new Runnable() {
          @Override
          public void run() {
            // Not reported once the camera was closed meanwhile.
            if (camera != null) {
              listener.onVideoTaken(file);
            }
          }
        });
      }
    };
    finishingThread.start();
  }

  /**
   * The newest frame of the clip being recorded, upright; null before the first frame.
   */
  @Nullable
  public Bitmap getBitmap() {
    if (lastFrame == null) {
      return null;
    }
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    YuvImage image = new YuvImage(lastFrame, ImageFormat.NV21, frameWidth, frameHeight, null);
    if (!image.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 80, jpeg)) {
      return null;
    }
    Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    if (frame == null || displayOrientation == 0) {
      return frame;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    Matrix matrix = new Matrix();
    matrix.postRotate(info.orientation);
    return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
  }

  /**
   * A touch asks the camera to focus and shows the marker there. The touch itself is left to the
   * views below (CameraView's double tap).
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && camera != null) {
      if (focusMarkerLayout != null) {
        focusMarkerLayout.focus(event.getX(), event.getY());
      }
      try {
        camera.autoFocus(null);
      } catch (RuntimeException e) {
        Logger.infoObject(this, "No autofocus: {}", e.getMessage());
      }
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
    if (camera != null) {
      camera.stopPreview();
    }
  }

  private boolean openCamera() {
    cameraId = findCameraId(facing);
    if (cameraId < 0) {
      return false;
    }
    try {
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      Logger.error("Could not open camera " + cameraId, e);
      camera = null;
      return false;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    // Portrait screen: the front camera's preview is mirrored, so it turns the other way.
    displayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        ? (360 - info.orientation) % 360
        : info.orientation;
    camera.setDisplayOrientation(displayOrientation);
    Camera.Parameters parameters = camera.getParameters();
    parameters.setRotation(info.orientation);
    camera.setParameters(parameters);
    return true;
  }

  /**
   * The first camera with the facing, else the first camera; -1 when there is none.
   */
  private static int findCameraId(int facing) {
    int count = Camera.getNumberOfCameras();
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < count; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return i;
      }
    }
    return count > 0 ? 0 : -1;
  }

  private void startPreview() {
    if (camera != null && surfaceReady) {
      try {
        camera.setPreviewDisplay(surfaceView.getHolder());
        camera.startPreview();
      } catch (IOException | RuntimeException e) {
        Logger.error("Could not start the camera preview", e);
      }
    }
  }

  private void awaitFinishing() {
    if (finishingThread != null) {
      try {
        finishingThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      finishingThread = null;
    }
  }
}
