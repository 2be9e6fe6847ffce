/*
 * Stand-in for CameraX's androidx.camera.core.ImageCapture: takes the lens's picture as a JPEG.
 */
package androidx.camera.core;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FLASH_MODE_AUTO, FLASH_MODE_ON, FLASH_MODE_OFF})
    public @interface FlashMode {
    }

    public interface OnImageSavedCallback extends OnErrorCallback {
        void onImageSaved(@NonNull File file);
    }

    public static final class Metadata {
        private boolean mReversedHorizontal;

        public void setReversedHorizontal(boolean reversedHorizontal) {
            mReversedHorizontal = reversedHorizontal;
        }
    }

    private int mFlashMode;

    private ImageCapture(int flashMode) {
        mFlashMode = flashMode;
    }

    public int getFlashMode() {
        return mFlashMode;
    }

    public void setFlashMode(@FlashMode int flashMode) {
        mFlashMode = flashMode;
    }

    public void takePicture(File file, Metadata metadata, Executor executor, OnImageSavedCallback callback) {
        savePicture(file, metadata.mReversedHorizontal, executor, () -> callback.onImageSaved(file), callback);
    }

    public static final class Builder extends UseCase.Builder<Builder, ImageCapture> {
        private int mFlashMode = FLASH_MODE_OFF;

        /**
         * The capture mode is ignored here; CameraX uses it to trade latency against image
         * quality.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setFlashMode(@FlashMode int flashMode) {
            mFlashMode = flashMode;
            return this;
        }

        @Override
        public ImageCapture build() {
            return new ImageCapture(mFlashMode);
        }
    }
}
