/*
 * Stand-in for CameraX's androidx.camera.core.ImageProxy: one analysis frame, its luminance
 * (Y plane) worked out from the lens's picture.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public final class ImageProxy implements AutoCloseable {
    private final int mWidth;
    private final int mHeight;
    private final PlaneProxy[] mPlanes;
    private Runnable mOnClose;

    public static final class PlaneProxy {
        private final ByteBuffer mBuffer;
        private final int mRowStride;

        PlaneProxy(ByteBuffer buffer, int rowStride) {
            mBuffer = buffer;
            mRowStride = rowStride;
        }

        public ByteBuffer getBuffer() {
            return mBuffer;
        }

        public int getRowStride() {
            return mRowStride;
        }
    }

    ImageProxy(Bitmap picture, Runnable onClose) {
        mWidth = picture.getWidth();
        mHeight = picture.getHeight();
        mOnClose = onClose;
        int[] argb = new int[mWidth * mHeight];
        picture.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        byte[] luminance = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            luminance[i] = (byte) ((77 * Color.red(c) + 150 * Color.green(c) + 29 * Color.blue(c)) >> 8);
        }
        // Only a Y plane here; CameraX analysis frames in YUV_420_888 carry three planes, Y, U and
        // V.
        mPlanes = new PlaneProxy[]{new PlaneProxy(ByteBuffer.wrap(luminance), mWidth)};
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public PlaneProxy[] getPlanes() {
        return mPlanes;
    }

    /** Gives the frame back; the analysis hands on the next one only after this. */
    @Override
    public synchronized void close() {
        if (mOnClose != null) {
            mOnClose.run();
            mOnClose = null;
        }
    }
}
