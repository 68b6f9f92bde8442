/*
 * Contract for encoders that write a compressed image from a byte array or a file path to an
 * OutputStream, taking minimum size, quality, rotation, EXIF and sample size settings; getType
 * returns an int for the encoder.
 */
package image.compress.encode;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public interface ImageEncoder {
    public abstract int getType();

    public abstract void encodeBytes(
            Context context, byte[] src, OutputStream dest, int minWidth, int minHeight, int quality, int rotation, boolean keepExif, int inSampleSize)
            throws IOException;

    /**
     * Unlike encodeBytes, this variant reads from a path and takes an extra autoRotate int.
     */
    public abstract void encodeFile(
            Context context, String path, OutputStream dest, int minWidth, int minHeight, int quality, int rotation, boolean keepExif, int inSampleSize, int autoRotate)
            throws IOException;
}
