/*
 * Encodes queued microphone samples to AAC and queued camera preview frames to H.264 on its own
 * thread, writing both into an MP4 file. Each pass of the run loop feeds at most one AudioRecorder
 * sample, drains one audio output, feeds one CameraPreview frame and drains one video output, then
 * tests whether it may finish. The muxer starts only once both encoders have reported their output
 * format; until then input is held back. After requestStop the loop drains queues and encoders,
 * giving up and deleting the file after 100 passes; finally encoders, muxer and preview are shut
 * down.
 */
package com.lorrera.app.recording;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lorrera.app.Logger;
import com.lorrera.app.utils.FileUtils2;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Thread responsible for pushing samples from {@link AudioRecorder} and
 * {@link CameraPreview} into a muxer.
 */
public class ClipMuxer extends Thread {

  /**
   * Each dequeue call waits at most 10 ms, which bounds how long one loop pass can block.
   */
  private static final int TIMEOUT_US = 10000;

  private final AudioRecorder audioSource;
  private final CameraPreview videoSource;
  private final Camera camera;
  private final File outputFile;
  private final int previewWidth;
  private final int previewHeight;
  private final int frameRate;
  /**
   * Volatile because requestStop writes it from another thread while run polls it.
   */
  private volatile boolean stopRequested;
  /**
   * Inputs queued and outputs dequeued per encoder; the out counts include the dropped first
   * buffer and drive both the draining gates and the finish test.
   */
  private int videoFramesIn = 0;
  private int audioFramesIn = 0;
  private int videoFramesOut = 0;
  private int audioFramesOut = 0;
  private int facing;
  /**
   * Last queued audio and last written video timestamps, kept only for the stop-time log; -1 until
   * set.
   */
  private long lastAudioPts = -1;
  private long lastVideoPts = -1;

  public ClipMuxer(File outputFile,
      AudioRecorder audioSrc,
      CameraPreview visualSrc,
      android.hardware.Camera camera,
      int cameraId) {
    this.outputFile = outputFile;
    audioSource = audioSrc;
    videoSource = visualSrc;
    this.camera = camera;
    Camera.CameraInfo info = new Camera.CameraInfo();
    android.hardware.Camera.getCameraInfo(cameraId, info);
    facing = info.facing;
    // Preview size and frame rate are read once here so the video encoder matches the buffers
    // CameraPreview copies.
    Camera.Size previewSize = camera.getParameters().getPreviewSize();
    previewWidth = previewSize.width;
    previewHeight = previewSize.height;
    frameRate = camera.getParameters().getPreviewFrameRate();
  }

  /**
   * Asks the muxing loop to finish.
   */
  public void requestStop() {
    stopRequested = true;
  }

  @Override public void run() {
    MediaMuxer mediaMuxer = null;
    MediaCodec audioEncoder = null;
    MediaCodec videoEncoder = null;
    boolean mediaMuxerStarted = false;
    long lastAudioSampleTime = 0;

    try {
      // Open the media muxer
      mediaMuxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

      // Rotation stored in the MP4 for players: 90 for a back camera, 270 for a front one, and no
      // hint for any other facing value.
      if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        mediaMuxer.setOrientationHint(90);
      } else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        mediaMuxer.setOrientationHint(270);
      }

      // 44100 Hz mono matches the capture settings in AudioRecorder; output is 32 kbit/s AAC.
      final MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
      audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
      audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
      audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      audioEncoder.start();

      videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
      final MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
          previewWidth,
          previewHeight);
      // Semi-planar YUV: VideoFrame.fill copies the width*height luma bytes, then swaps each
      // following chroma byte pair, before frames reach this encoder.
      video.setInteger(MediaFormat.KEY_COLOR_FORMAT,
          MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

      // Key frame interval in seconds, then 3 Mbit/s at the camera's preview rate.
      video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
      video.setInteger(MediaFormat.KEY_BIT_RATE, 3000000);
      video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
      video.setInteger(MediaFormat.KEY_WIDTH, previewWidth);
      video.setInteger(MediaFormat.KEY_HEIGHT, previewHeight);
      videoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      videoEncoder.start();

      // Each track index stays -1 until its encoder reports INFO_OUTPUT_FORMAT_CHANGED.
      int audioOutTrackIdx = -1;
      int videoOutTrackIdx = -1;
      // Counts loop passes made after a stop request.
      int attempts = 0;
      boolean finished = false;
      MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
      MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
      // Set once each encoder's first real output buffer has been dropped.
      boolean skippedFirstAudioOutput = false;
      boolean skippedFirstVideoOutput = false;

      while (!finished) {
        // Before the muxer starts, audio is fed only until its track exists, so encoded audio does
        // not pile up while waiting for the video track.
        if (audioSource.hasSamples() && (mediaMuxerStarted || audioOutTrackIdx < 0)) {
          // Fill audio input
          int inputBufIndex = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
          if (inputBufIndex >= 0) {
            final AudioSample sample = audioSource.pollSample();
            final ByteBuffer inputBuffer = audioEncoder.getInputBuffers()[inputBufIndex];
            inputBuffer.put(sample.getData(), 0, sample.getSize());
            long ptsUs = sample.getTimestamp(); // Pts == presentation timestamp
            sample.recycle();
            // Clamped so a queued timestamp is never earlier than the last audio sample written to
            // the muxer; a sample stamped 1000000 µs after writing 1020000 µs is queued at
            // 1020000.
            ptsUs = lastAudioPts = java.lang.Math.max(ptsUs, lastAudioSampleTime);
            audioFramesIn++;
            audioEncoder.queueInputBuffer(inputBufIndex, 0, sample.getSize(), ptsUs, 0);
          } else {
            Logger.info("Could not dequeue AUDIO input buffer");
          }
        }

        // Output is drained while fewer than two outputs per queued input have been taken: after 3
        // inputs, dequeuing continues until audioFramesOut reaches 6. A full 4096-byte read is
        // 2048 mono 16-bit samples, two 1024-sample AAC frames.
        if (audioFramesIn * 2 > audioFramesOut && (mediaMuxerStarted || audioOutTrackIdx < 0)) {
          int outBufIdx = audioEncoder.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_US);
          switch (outBufIdx) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
              // MediaMuxer needs every track added before start and start before any write, so
              // whichever encoder reports its format second starts the muxer.
              if (audioOutTrackIdx < 0) {
                audioOutTrackIdx = mediaMuxer.addTrack(audioEncoder.getOutputFormat());
              }
              if (!mediaMuxerStarted && audioOutTrackIdx >= 0 && videoOutTrackIdx >= 0) {
                mediaMuxer.start();
                mediaMuxerStarted = true;
              }
              break;

            // Nothing ready within the timeout, or the buffer array was replaced; getOutputBuffers
            // is called afresh for each write, so neither case needs handling.
            case MediaCodec.INFO_TRY_AGAIN_LATER:
              break;

            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
              break;

            default:
              if (mediaMuxerStarted) {
                if (!skippedFirstAudioOutput) {
                  // The first output buffer is counted but not written to the muxer
                  this.audioFramesOut++;
                  skippedFirstAudioOutput = true;
                  audioEncoder.releaseOutputBuffer(outBufIdx, false);
                  break;
                }
                final ByteBuffer outBuf = audioEncoder.getOutputBuffers()[outBufIdx];
                this.audioFramesOut++;
                if (stopRequested) {
                  Logger.infoObject(this, "Flagging AUDIO as BUFFER_FLAG_END_OF_STREAM");
                  audioBufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
                mediaMuxer.writeSampleData(audioOutTrackIdx, outBuf, audioBufferInfo);
                // Sets the lower bound used by the clamp on later audio inputs.
                lastAudioSampleTime = audioBufferInfo.presentationTimeUs;
                audioEncoder.releaseOutputBuffer(outBufIdx, false);
              } else {
                Logger.infoObject(this, "Not writing AUDIO sample to muxer");
              }
              break;
          }
        }

        // Before the muxer starts, only the first frame is fed, just enough to make the encoder
        // report its format.
        if (videoSource.hasFrames() && (mediaMuxerStarted || videoFramesIn == 0)) {
          // Fill video input
          int inputBufIndex = videoEncoder.dequeueInputBuffer(TIMEOUT_US);
          if (inputBufIndex >= 0) {
            final VideoFrame frame = videoSource.takeFrame();
            final ByteBuffer inputBuffer = videoEncoder.getInputBuffers()[inputBufIndex];
            inputBuffer.put(frame.getData());
            int flags = 0;
            // Size and timestamp are read before recycle, since the pooled frame may be handed out
            // again afterwards.
            int dataSize = frame.getData().length;
            final long ptsUs = frame.getTimestamp(); // pts == presentation timestamp
            frame.recycle();
            // Mark every fifth frame as a key frame
            if (videoFramesIn % 5 == 0) {
              flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if (videoFramesIn == 0) {
              Logger.infoObject(this, "flags = {}", flags);
            }
            videoFramesIn++;
            videoEncoder.queueInputBuffer(inputBufIndex, 0, dataSize, ptsUs, flags);
          } else {
            Logger.info("Could not dequeue VIDEO input buffer");
          }
        }

        // Video is drained at one output per queued input.
        if (videoFramesIn > videoFramesOut && (mediaMuxerStarted || videoOutTrackIdx < 0)) {
          int outBufIdx = videoEncoder.dequeueOutputBuffer(videoBufferInfo, TIMEOUT_US);
          switch (outBufIdx) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
              if (videoOutTrackIdx < 0) {
                videoOutTrackIdx = mediaMuxer.addTrack(videoEncoder.getOutputFormat());
              }
              if (!mediaMuxerStarted && videoOutTrackIdx >= 0 && audioOutTrackIdx >= 0) {
                mediaMuxer.start();
                mediaMuxerStarted = true;
              }
              break;

            case MediaCodec.INFO_TRY_AGAIN_LATER:
              break;

            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
              break;

            default:
              if (mediaMuxerStarted) {
                if (!skippedFirstVideoOutput) {
                  // The first output buffer is counted but not written to the muxer
                  this.videoFramesOut++;
                  skippedFirstVideoOutput = true;
                  videoEncoder.releaseOutputBuffer(outBufIdx, false);
                  break;
                }
                final ByteBuffer outBuf = videoEncoder.getOutputBuffers()[outBufIdx];
                this.videoFramesOut++;
                if (stopRequested) {
                  Logger.infoObject(this, "Flagging VIDEO as BUFFER_FLAG_END_OF_STREAM");
                  videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
                lastVideoPts = videoBufferInfo.presentationTimeUs;
                mediaMuxer.writeSampleData(videoOutTrackIdx, outBuf, videoBufferInfo);
                videoEncoder.releaseOutputBuffer(outBufIdx, false);
              } else {
                Logger.infoObject(this, "Not writing VIDEO sample to muxer");
              }
              break;
          }
        }

        // Done only after a stop request, once both source queues are empty and the encoders have
        // returned all expected output: one per video input, two per audio input.
        finished = stopRequested
            && mediaMuxerStarted && !videoSource.hasFrames() && !audioSource.hasSamples()
            && videoFramesOut >= videoFramesIn && audioFramesOut >= audioFramesIn * 2;

        // Guard against looping forever after a stop request
        if (stopRequested) {
          attempts++;
          Logger.infoObject(this, "Finished: audio in/out = {}/{}", lastAudioPts, lastVideoPts);
          Logger.infoObject(this, "Finished: audio in/out = {}/{}", audioFramesIn, audioFramesOut);
          Logger.infoObject(this, "Finished: video in/out = {}/{}", videoFramesIn, videoFramesOut);
          // Each pass blocks at most 10 ms in each of up to four dequeue calls, so 100 passes
          // limit the drain to about 4 seconds of waiting.
          if (attempts > 100) {
            // Give up; the file is deleted below.
            break;
          }
        }
      }

      // Only the abandoned-loop path gets here with more than 100; an exception skips this and
      // leaves the file in place.
      if (attempts > 100) {
        Logger.infoObject(this, "Failed to finish normally. Deleting file.");
        FileUtils2.deleteFile(this, outputFile);
      } else {
        Logger.infoObject(this, "Successfully finished");
      }
    } catch (Exception e) {
      // Any failure in setup or in the loop ends here and is only logged; cleanup still runs in
      // finally.
      Logger.error("Encoder failed", e);
    } finally {
      if (audioEncoder != null) {
        audioEncoder.stop();
        audioEncoder.release();
      }
      if (videoEncoder != null) {
        videoEncoder.stop();
        videoEncoder.release();
      }
      if (mediaMuxer != null) {
        // Calling stop on a muxer that never started throws, so it is called only after start
        // succeeded.
        if (mediaMuxerStarted) {
          try {
            mediaMuxer.stop();
          } catch (IllegalStateException ex) {
            Logger.error("Failed to stop muxer", ex);
          }
        }
        try {
          mediaMuxer.release();
        } catch (IllegalStateException ex) {
          Logger.error("Failed to release muxer", ex);
        }
      }
      // Stops the preview and detaches the callback so no more preview buffers arrive.
      camera.stopPreview();
      camera.setPreviewCallbackWithBuffer(null);
    }
  }
}
