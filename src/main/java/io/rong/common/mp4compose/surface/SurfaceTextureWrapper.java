/*
 * Owns a SurfaceTexture built on a given GL texture id and relays its frame-available events to
 * one listener that can be replaced. Callers read the external OES target and the transform matrix
 * from it, call updateTexImage to latch each new frame, and call release when they are done.
 */
package io.rong.common.mp4compose.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

/** SurfaceTexture Wrapper class. */
public class SurfaceTextureWrapper implements SurfaceTexture.OnFrameAvailableListener {
  private android.graphics.SurfaceTexture surfaceTexture;
  private SurfaceTexture.OnFrameAvailableListener frameListener;

  /** @param textureId texture id */
  public SurfaceTextureWrapper(int textureId) {
    this.surfaceTexture = new SurfaceTexture(textureId);
    // The wrapper registers itself as the listener, so frames that arrive before setFrameListener
    // is called are ignored in onFrameAvailable.
    this.surfaceTexture.setOnFrameAvailableListener(this);
  }

  /** @return wrapped SurfaceTexture */
  public android.graphics.SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  /** @return texture target */
  public int getTextureTarget() {
    // The texture is always reported as an external OES target, whatever id was passed in.
    return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
  }

  /** @param transformMatrix matrix */
  public void getTransformMatrix(float[] transformMatrix) {
    surfaceTexture.getTransformMatrix(transformMatrix);
  }

  public void release() {
    surfaceTexture.release();
  }

  /** @param listener listener */
  public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
    this.frameListener = listener;
  }

  public void updateTexImage() {
    surfaceTexture.updateTexImage();
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    if (frameListener != null) {
      // Passes on the wrapped texture, so the listener sees the same object that getSurfaceTexture
      // returns.
      frameListener.onFrameAvailable(this.surfaceTexture);
    }
  }
}
