/*
 * Replaces the camera background in captured WebRTC frames. When backgrounds are off, frames pass
 * straight to the sink. Otherwise each frame becomes a bitmap, ML Kit segments it on the main
 * thread, and it is composited with a selected image or with a blurred copy of itself. The
 * composite is drawn into a shared output bitmap, uploaded to one GL texture on the
 * SurfaceTextureHelper thread, and converted to I420 for the sink. The size-dependent buffers are
 * shared across these threads and guarded by the instance lock.
 */
package app.conference;

import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameteri;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

import app.helper.BackgroundManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import com.mideto.base.AppContextHolder;
import com.mideto.base.log.AppLogger;

public class VirtualBackgroundProcessor implements VideoProcessor {
    private static final String logTag = "c";
    /**
     * Built in stream mode with raw-size masks, so the mask can differ from the frame size and is
     * rescaled when drawn.
     */
    private final Segmenter segmenter;
    private final YuvConverter yuvConverter = new YuvConverter();
    private final Paint paint = new Paint();
    /**
     * Holds the one GL texture name that every processed frame is uploaded into and that
     * textureBuffer wraps.
     */
    private final int[] textureIds = new int[1];
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    /**
     * Segmentation is posted to this main-thread handler, and its completion work runs on the same
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceTextureHelper surfaceTextureHelper;
    private VideoSink sink;
    private TextureBufferImpl textureBuffer;
    private Bitmap outputBitmap;
    private boolean released;
    /**
     * Set by onCapturerStopped and cleared on restart; blank frames are pushed only while it is
     * true.
     */
    private boolean capturerStopped;
    private int inputWidth;
    private int inputHeight;
    /**
     * Stays false until the first processed frame after each capture start, which forces a buffer
     * allocation even when the size is unchanged.
     */
    private boolean sizeInitialized;

    static {
        // Backgrounds are loaded once, when the class is loaded, before the first instance is
        // built.
        BackgroundManager.loadBackgrounds(AppContextHolder.getContext());
    }

    public VirtualBackgroundProcessor() {
        // glGenTextures needs a current GL context on the constructing thread. The texture is
        // first bound in allocateBuffers.
        glGenTextures(1, textureIds, 0);
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", SharedEgl.getEglBase().getEglBaseContext());
        segmenter = Segmentation.getClient(
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                        .enableRawSizeMask()
                        .build()
        );
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Blurs into a new ARGB_8888 bitmap of the same size and leaves the input untouched. Each call
     * creates and destroys its own RenderScript context. ScriptIntrinsicBlur takes radii above 0
     * and up to 25, so the 20 used below fits.
     */
    private Bitmap blurBitmap(Bitmap originalBitmap, float radius) {
        RenderScript rs = RenderScript.create(AppContextHolder.getContext());
        Bitmap outBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Allocation in = Allocation.createFromBitmap(rs, originalBitmap);
        Allocation out = Allocation.createFromBitmap(rs, outBitmap);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setRadius(radius);

        blurScript.setInput(in);
        blurScript.forEach(out);
        out.copyTo(outBitmap);

        in.destroy();
        out.destroy();
        blurScript.destroy();
        rs.destroy();
        return outBitmap;
    }

    /**
     * Runs on the first frame after capture starts and whenever the frame size changes. The
     * previous texture buffer and output bitmap are released before being replaced, under the
     * lock that the compositing and upload steps hold while they use them.
     */
    private synchronized void allocateBuffers(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        if (textureBuffer != null) {
            textureBuffer.release();
        }
        // Wraps the shared texture as an RGB buffer with an identity transform, so a later
        // conversion reads whatever was last uploaded to that texture.
        textureBuffer = new TextureBufferImpl(inputWidth, inputHeight, VideoFrame.TextureBuffer.Type.RGB, textureIds[0], new Matrix(), surfaceTextureHelper.getHandler(), yuvConverter, null);
        if (outputBitmap != null) {
            outputBitmap.recycle();
        }
        outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
    }

    /**
     * Reads one float per mask pixel in row order from the buffer's current position, so the
     * buffer must hold width times height floats. For example, 0.9 gives opaque black, 0.7 gives
     * alpha 0.7 times 182 = 127.4, cast to 127, and 0.5 or less stays transparent (alpha 0).
     */
    private int[] maskToArgb(ByteBuffer confidenceMask, int maskWidth, int maskHeight) {
        int[] maskColors = new int[maskWidth * maskHeight];
        for (int i = 0; i < maskColors.length; i++) {
            float confidence = confidenceMask.getFloat();
            if (confidence > 0.8) {
                maskColors[i] = Color.argb(255, 0, 0, 0);
            } else if (confidence > 0.5) {
                maskColors[i] = Color.argb((int) (confidence * 182.0F), 0, 0, 0);
            }
        }
        return maskColors;
    }

    private void processFrame(VideoFrame frame) {
        org.libyuv.VideoFrameConverter converter = new org.libyuv.VideoFrameConverter(frame, 0, frame.getTimestampNs());
        android.graphics.Bitmap personBitmap = converter.toBitmap();
        // Reallocates when the bitmap size differs from the stored size, or when no frame has been
        // processed since capture started. For example, rotating from 1280x720 to 720x1280 brings
        // a new texture buffer and output bitmap.
        if (personBitmap.getWidth() != inputWidth || personBitmap.getHeight() != inputHeight || !sizeInitialized) {
            sizeInitialized = true;
            AppLogger.debug(logTag, "输入图像宽高改变，重新初始化画布，personBitmap.Width = " + personBitmap.getWidth() + ", personBitmap.Height = " + personBitmap.getHeight() + ", inputWidth = " + inputWidth + ", inputHeight = " + inputHeight);
            allocateBuffers(
                    personBitmap.getWidth(),
                    personBitmap.getHeight()
            );
        }
        handler.post(new SegmentationTask(personBitmap, frame.getTimestampNs()));
    }

    @Override
    public void onCapturerStarted(boolean success) {
        sizeInitialized = false;
        capturerStopped = false;
        AppLogger.debug(logTag, "onCapturerStarted");
    }

    @Override
    public void onCapturerStopped() {
        // The flag must be set first, because pushBlankFrame returns early while capture is
        // running. The blank frame uses the last recorded size.
        capturerStopped = true;
        AppLogger.debug(logTag, "============>onCapturerStopped");
        pushBlankFrame(inputWidth, inputHeight);
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        // Pass-through path: the frame goes to the sink unchanged, so setSink must have run first.
        // The rotated size is kept only while no size is known, so a later blank frame still has
        // dimensions.
        if (!BackgroundManager.isBackgroundEnabled()) {
            if (inputWidth == 0 || inputHeight == 0) {
                inputWidth = videoFrame.getRotatedWidth();
                inputHeight = videoFrame.getRotatedHeight();
            }
            sink.onFrame(videoFrame);
            return;
        }
        processFrame(videoFrame);
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame, FrameAdaptationParameters frameAdaptationParameters) {
        // Defers to the interface default, which adapts the frame and passes it to the
        // single-argument method above.
        VideoProcessor.super.onFrameCaptured(videoFrame, frameAdaptationParameters);
    }

    /**
     * Builds a black I420 frame: Y bytes are 0, and the chroma planes hold (byte)(128 - 256) =
     * -128, whose unsigned value is the neutral 128. Each chroma plane is a quarter of the luma
     * size, with stride w / 2; for 1280x720 that is 921600 luma bytes and 230400 bytes per chroma
     * plane.
     */
    public void pushBlankFrame(int w, int h) {
        if (!capturerStopped) {
            return;
        }
        byte[] yArray = new byte[w * h];
        byte neutralValue = 0;
        Arrays.fill(yArray, neutralValue);

        int uvLength = (w * h) / 4;
        byte[] uArray = new byte[uvLength];
        byte[] vArray = new byte[uvLength];
        Arrays.fill(uArray, (byte) (128 - 256));
        Arrays.fill(vArray, (byte) (128 - 256));

        ByteBuffer yByteBuffer = ByteBuffer.allocateDirect(w * h);
        yByteBuffer.put(yArray);
        yByteBuffer.position(0);
        ByteBuffer uByteBuffer = ByteBuffer.allocateDirect(uvLength);
        uByteBuffer.put(uArray);
        uByteBuffer.position(0);
        ByteBuffer vByteBuffer = ByteBuffer.allocateDirect(uvLength);
        vByteBuffer.put(vArray);
        vByteBuffer.position(0);
        VideoFrame.I420Buffer i420Buffer = JavaI420Buffer.wrap(w, h, yByteBuffer, w, uByteBuffer, w / 2, vByteBuffer, w / 2, null);
        // Rotation 180 matches the rotation of the frames sent from the upload step.
        VideoFrame videoFrame = new VideoFrame(i420Buffer, 180, System.nanoTime());
        processFrame(videoFrame);
        videoFrame.release();
    }

    public void pushBlankFrameOriented(boolean landscape) {
        if (!capturerStopped) {
            return;
        }
        // Landscape puts the longer stored side first, portrait puts it second. A stored 720x1280
        // becomes 1280x720 for landscape and stays 720x1280 for portrait.
        int w = inputWidth;
        int h = inputHeight;
        pushBlankFrame(landscape ? Math.max(w, h) : Math.min(w, h),
                landscape ? Math.min(inputWidth, inputHeight) : Math.max(w, h));
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (segmenter != null) {
            segmenter.close();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }

        // Recycling under the instance lock keeps it from overlapping compositing or upload, and
        // both of those check isRecycled under the same lock.
        synchronized (this) {
            if (outputBitmap != null && !outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
        }
    }

    @Override
    public void setSink(VideoSink videoSink) {
        sink = videoSink;
        AppLogger.debug(logTag, "setSink: " + sink);
    }

    /**
     * Owns the bitmap passed from processFrame and recycles it once the composite is drawn. The ML
     * Kit completion listener runs on the main thread, because no executor is given.
     */
    private class SegmentationTask implements Runnable {
        Bitmap bitmap;
        long timestampNs;

        public SegmentationTask(Bitmap bitmap, long timestampNs) {
            this.bitmap = bitmap;
            this.timestampNs = timestampNs;
        }

        @Override
        public void run() {
            final InputImage image = InputImage.fromBitmap(bitmap, 0);
            segmenter.process(image)
                    .addOnCompleteListener(new OnCompleteListener<SegmentationMask>() {
                        @Override
                        public void onComplete(Task<SegmentationMask> task) {
                            // A failed segmentation drops this frame, so nothing reaches the sink
                            // for it.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            SegmentationMask mask = task.getResult();
                            ByteBuffer maskBuffer = mask.getBuffer();
                            int maskWidth = mask.getWidth();
                            int maskHeight = mask.getHeight();
                            // Rewinding lets maskToArgb read floats from the start of the buffer.
                            maskBuffer.rewind();

                            if (maskWidth <= 0 || maskHeight <= 0) {
                                return;
                            }

                            Bitmap maskBitmap = Bitmap.createBitmap(maskToArgb(maskBuffer, maskWidth, maskHeight), maskWidth, maskHeight, Bitmap.Config.ARGB_8888);

                            // Use the selected background, or the camera frame itself (blurred)
                            final Bitmap bgBitmap = BackgroundManager.getSelectedBitmap() != null ? BackgroundManager.getSelectedBitmap() : bitmap;
                            int bgBitmapWidth = bgBitmap.getWidth();
                            int bgBitmapHeight = bgBitmap.getHeight();
                            Bitmap outBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
                            Canvas outCanvas = new Canvas(outBitmap);
                            outCanvas.setDrawFilter(drawFilter);
                            Matrix matrix = new Matrix();
                            // This identity check is true only when no background is selected, so
                            // the frame's own blurred copy becomes the background.
                            if (bgBitmap == bitmap) {
                                Bitmap blurredBitmap = VirtualBackgroundProcessor.this.blurBitmap(bgBitmap, 20f);
                                outCanvas.drawBitmap(blurredBitmap, 0, 0, null);
                                blurredBitmap.recycle();
                            } else {
                                //背景图宽度按画面长短边之比乘以高度计算，并水平居中
                                int scaledWidth = (int) ((1f * Math.max(inputWidth, inputHeight) / Math.min(inputWidth, inputHeight)) * inputHeight);
                                // Height always fits inputHeight exactly. Width fits scaledWidth, so
                                // the aspect ratio may change.
                                matrix.postScale(scaledWidth * 1f / bgBitmapWidth, 1f * inputHeight / bgBitmapHeight);
                                // Example: for a 720x1280 frame, scaledWidth is 1280/720 times
                                // 1280 = 2275, so the image shifts left by (2275 - 720) / 2 =
                                // 777.5 pixels. For 1280x720, scaledWidth is 1280 and there is no
                                // shift.
                                matrix.postTranslate(-(scaledWidth - inputWidth) / 2f, 0);
                                outCanvas.drawBitmap(bgBitmap, matrix, null);
                            }
                            // cut the person area out of the background with the scaled mask
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            matrix = new Matrix();
                            // Stretches the mask to the frame; for example, a 256x144 mask on a
                            // 1280x720 frame scales by 5 on both axes.
                            matrix.postScale(1f * inputWidth / maskWidth, 1f * inputHeight / maskHeight);
                            // With DST_OUT, mask alpha removes background: alpha 255 clears it
                            // fully, and alpha 127 removes about half.
                            outCanvas.drawBitmap(maskBitmap, matrix, paint);

                            synchronized (VirtualBackgroundProcessor.this) {
                                // release may already have recycled the output bitmap, and this
                                // check runs under the same lock.
                                if (!VirtualBackgroundProcessor.this.outputBitmap.isRecycled()) {
                                    outCanvas = new Canvas(VirtualBackgroundProcessor.this.outputBitmap);
                                    //flip Horizontal
                                    outCanvas.scale(-1f, 1f, VirtualBackgroundProcessor.this.inputWidth / 2f, VirtualBackgroundProcessor.this.inputHeight / 2f);
                                    outCanvas.setDrawFilter(drawFilter);
                                    // The mirroring applies to both draws, so the camera frame and
                                    // the cut-out background flip together.
                                    outCanvas.drawBitmap(bitmap, 0, 0, null);
                                    //draw the background over the camera frame
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                                    // The shared Paint's transfer mode is reset here because it
                                    // was set to DST_OUT above.
                                    outCanvas.drawBitmap(outBitmap, 0, 0, paint);
                                }
                            }
                            outBitmap.recycle();
                            maskBitmap.recycle();
                            bitmap.recycle();
                            // The upload runs on the helper thread, where the shared EGL context
                            // is current for texture calls.
                            surfaceTextureHelper.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Holding the lock stops allocateBuffers from swapping
                                    // textureBuffer or the output bitmap during upload and
                                    // conversion.
                                    synchronized (VirtualBackgroundProcessor.this) {
                                        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
                                        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                                        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
                                        if (!VirtualBackgroundProcessor.this.outputBitmap.isRecycled()) {
                                            GLUtils.texImage2D(GL_TEXTURE_2D, 0, outputBitmap, 0);
                                        }
                                        // Converts the texture that textureBuffer wraps, which now
                                        // holds the upload, into a new I420 buffer.
                                        VideoFrame.I420Buffer i420Buf = yuvConverter.convert(textureBuffer);
                                        // The original capture timestamp is kept, with rotation
                                        // 180.
                                        VideoFrame frame = new VideoFrame(i420Buf, 180, timestampNs);
                                        if (sink != null) {
                                            sink.onFrame(frame);
                                        }
                                        // The frame is released after the sink call, so a sink
                                        // that keeps the frame must retain it itself.
                                        frame.release();
                                    }
                                }
                            });
                        }
                    });
        }
    }
}
