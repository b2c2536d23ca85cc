package com.lorrera.app.camerakit;

import java.io.File;

/**
 * Receives what CameraKitView reports. Every method does nothing here, so a listener overrides
 * only what it needs.
 */
public class CameraEventCallback {

  public void onCameraOpened() {
  }

  public void onCameraClosed() {
  }

  /**
   * The camera could not be opened.
   */
  public void onCameraError() {
  }

  /**
   * A video capture could not be started.
   */
  public void onRecordError() {
  }

  public void onRecordingStarted() {
  }

  public void onRecordingStopped() {
  }

  /**
   * JPEG bytes of the still image.
   */
  public void onPictureTaken(byte[] jpeg) {
  }

  /**
   * The finished MP4 file. It may be missing or empty when recording failed.
   */
  public void onVideoTaken(File video) {
  }
}
