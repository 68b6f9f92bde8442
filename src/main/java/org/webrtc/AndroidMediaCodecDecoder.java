/*
 * Decodes H.264 ("video/avc") with Android MediaCodec and renders the output straight to a Surface
 * copied from the static sharedSurface when the decoder is constructed. initDecode stores the
 * settings and callback, creates and configures the codec, and starts a background thread that
 * drains output buffers and releases each one to the surface. decode copies each encoded frame
 * into a codec input buffer, dropping frames until the first key frame has been queued. release
 * clears the running flag, waits up to one second for the thread, and then stops and releases the
 * codec.
 */
package org.webrtc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidMediaCodecDecoder implements VideoDecoder, VideoSink {
  /**
   * Read only by the constructor, so it must be set before a decoder is created; changing it later
   * does not affect existing decoders.
   */
  public static Surface sharedSurface;
  private static final String TAG = "MediaCodecDecoder";

  private VideoDecoder.Settings settings;
  private MediaCodec codec;
  private Callback callback;

  private Thread outputThread;
  /**
   * Polled by the output thread on each loop pass; release clears it to end that loop.
   */
  private boolean running = true;
  /**
   * Stays true until the first key frame is actually queued, so decoding always starts from a key
   * frame.
   */
  private boolean keyFrameRequired = true;
  int frame_count = 0;
  private Surface surface;


  private String mimeType;

  AndroidMediaCodecDecoder(Surface surface) {
    // The static surface always replaces the one passed in.
    this.surface = sharedSurface;
    if (this.surface == null)
      Log.e(TAG, "surface is null");
    else
      Log.e(TAG, "surface not null");
    mimeType = "video/avc";

  }

  private Thread createOutputThread() {
    return new Thread() {
      public void run() {
        super.run();
        // The loop only exits after release clears running, and each dequeue blocks for at most
        // 300000 microseconds, so the thread can take up to about 300 ms to notice.
        while (running) {
          MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
          // A negative index such as "try again later" or a format or buffer change only gets
          // logged, and the outer loop simply polls again.
          int index = codec.dequeueOutputBuffer(bufInfo, 300000);
          if (index >= 0) {
            // Here should be decoded frame
            while (index >= 0)
            {
              // render=true hands the buffer to the configured surface for display; the inner loop
              // drains every ready buffer before waiting again.
              codec.releaseOutputBuffer(index, true);
              index = codec.dequeueOutputBuffer(bufInfo, 300000);
            }
          } else {
            Log.e(TAG, "dequeueOutputBuffer fail, return index = " + index);
          }
        }
      }
    };
  }

  private VideoCodecStatus initMediaCodec() {
    try {
      codec = MediaCodec.createDecoderByType(mimeType);
    } catch (IOException e) {
      e.printStackTrace();
      // A codec that cannot be created for this MIME type reports FALLBACK_SOFTWARE instead of an
      // error.
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    MediaFormat format = MediaFormat.createVideoFormat(mimeType, settings.width, settings.height);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
    // Passing the surface makes the decoder render into it rather than return pixel data.
    codec.configure(format, surface, null, 0);
    codec.start();

    // Started only after codec.start(), because dequeueOutputBuffer needs a started codec.
    outputThread = createOutputThread();
    outputThread.start();
    return VideoCodecStatus.OK;
  }

  public long createNativeVideoDecoder() {
    return VideoDecoder.super.createNativeVideoDecoder();
  }

  public VideoCodecStatus decode(EncodedImage image, VideoDecoder.DecodeInfo info) {

    if (image == null) {
      Log.e("MediaCodecVideoDecoder2", "decode() - no input data");
      return VideoCodecStatus.ERR_PARAMETER;
    } else {
      // Check before taking an input buffer so a skipped frame does not hold one.
      if (this.keyFrameRequired && image.frameType != EncodedImage.FrameType.VideoFrameKey) {
        Log.e("MediaCodecVideoDecoder2", "decode() - key frame required first");
        return VideoCodecStatus.NO_OUTPUT;
      }

      // Waits up to 300 ms for a free input buffer; a negative index means none became free and
      // leads to ERROR below.
      int inputIndex = codec.dequeueInputBuffer(300000L);
      if (inputIndex >= 0) {
        // Taken before put(), which advances the source buffer to its limit and would leave
        // remaining() at 0.
        int size = image.buffer.remaining();
        ByteBuffer inputBuffer = codec.getInputBuffers()[inputIndex];
        inputBuffer.put(image.buffer);

        long presentationTime = System.currentTimeMillis();
        codec.queueInputBuffer(inputIndex, 0, size, presentationTime, 0);
        // Cleared only once a key frame has been queued, so a key frame that fails to get an input
        // buffer keeps later delta frames blocked.
        if (this.keyFrameRequired) {
          keyFrameRequired = false;
        }
        return VideoCodecStatus.OK;
      }

      Log.e(TAG, "dequeueInputBuffer fail\uff0creturn\uff1a" + inputIndex);
      return VideoCodecStatus.ERROR;
    }
  }

  public String getImplementationName() {
    return "MediaCodec";
  }

  public VideoCodecStatus initDecode(Settings settings, Callback callback) {
    this.settings = settings;
    this.callback = callback;
    return this.initMediaCodec();
  }

  public VideoCodecStatus release() {
    // Order matters: the thread is stopped and joined before codec.stop() so it is not dequeuing
    // from a stopped or released codec. codec must exist, which means initDecode must have created
    // it.
    running = false;
    if (outputThread != null) {
      try {
        outputThread.join(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      outputThread = null;
    }
    codec.stop();
    codec.release();
    return VideoCodecStatus.OK;
  }

  public void onFrame(VideoFrame frame) {

  }
}
