package com.lorrera.app.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.support.annotation.NonNull;

import com.lorrera.app.Logger;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.utils.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Thread responsible for recording microphone audio.
 */
public class AudioRecorder extends Thread {
  private AudioRecord recorder;
  private boolean recording;
  private final ArrayBlockingQueue<AudioSample> sampleQueue = new ArrayBlockingQueue<>(32);

  /**
   * Collects raw audio data until it is posted as an {@link AudioChunk}.
   */
  @NonNull private ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();

  public AudioRecorder() {
    initRecorder();
  }

  /**
   * 44100 Hz, mono, 16-bit PCM. One second is 44100 * 2 = 88200 bytes, which is the floor for the
   * buffer size. If the constructor rejects the arguments, recorder stays null and run() returns
   * without recording.
   */
  private void initRecorder() {
    // Try to initialise the AudioRecord and figure out the correct buffer size
    int defBufferSize = AudioRecord.getMinBufferSize(44100,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT);

    // Make the buffer hold at least one second of 16-bit mono audio.
    defBufferSize = Math.max(defBufferSize, 44100 * 2);

      if (recorder == null) {
        try {
          recorder = new AudioRecord(AudioSource.MIC,
              44100,
              AudioFormat.CHANNEL_IN_MONO,
              AudioFormat.ENCODING_PCM_16BIT,
              defBufferSize);
        } catch (final IllegalArgumentException e) {
          recorder = null;
        }
      }
  }

  /**
   * Clearing the flag ends the loop in run() after its current pass, which then posts the last
   * chunk.
   */
  public void stopRecording() {
    recording = false;

    if (recorder != null) {
      recorder.stop();
      recorder.release();
    }
  }

  /**
   * Each pass reads up to 4096 bytes, which is 2048 samples or about 46 ms at 44100 Hz, then
   * sleeps 40 ms. A chunk is posted once 10 * 4096 = 40960 bytes (about 0.46 s) have built up.
   */
  @Override public void run() {
    if (recorder != null) {
      recorder.startRecording();
      recording = true;
      byte[] buffer = new byte[4096];
      // Zero means no sample has been timed yet.
      long firstSampleTime = 0;
      int read, _cnt = 0;

      do {
        read = recorder.read(buffer, 0, buffer.length);

        if (read > 0) {
          // Collect the audio data for the next chunk
          pcmBuffer.write(buffer, 0, read);

          // Publish the collected raw data once enough has accumulated
          if (pcmBuffer.size() >= 10 * 4096) {
            // toByteArray() hands the chunk its own copy, and a new stream then starts the next
            // chunk.
            EventBus.getInstance().post(new AudioChunk(pcmBuffer.toByteArray(), _cnt, false));
            FileUtils2.closeQuietly(pcmBuffer);
            pcmBuffer = new ByteArrayOutputStream();
            _cnt++;
          }

          // Queue raw data for the encoder
          long tmpTime = System.nanoTime();
          if (firstSampleTime == 0) {
            firstSampleTime = tmpTime;
          }
          long sampleTime = tmpTime - firstSampleTime;
          // Nanoseconds to microseconds, for example 23000000 ns becomes 23000 us.
          long ptsUs = sampleTime / 1000; // pts == presentation timestamp (relative to the very first sample)

          AudioSample data = AudioSample.obtain();
          // The bytes are copied because buffer is overwritten by the next read.
          data.setData(buffer);
          data.setSize(read);
          data.setTimestamp(ptsUs);
          // The queue holds at most 32 samples; when it is full this sample is not queued.
          if (!sampleQueue.offer(data)) {
            Logger.formatMessage(this,
                "Could not queue audio buffer!!!!");
          }
        }

        try {
          Thread.sleep(40);
        } catch (InterruptedException e) {
          // An interrupt also ends recording, like stopRecording().
          recording = false;
        }
      } while (recording);
      // Posted even when no bytes remain since the last chunk, so listeners always get an isLast
      // chunk.
      EventBus.getInstance().post(new AudioChunk(pcmBuffer.toByteArray(), _cnt, true));
    }
  }

  boolean hasSamples() {
    return !sampleQueue.isEmpty();
  }

  /**
   * Returns null when the queue is empty.
   */
  AudioSample pollSample() {
    return sampleQueue.poll();
  }
}
