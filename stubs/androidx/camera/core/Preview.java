/*
 * Stand-in for CameraX's androidx.camera.core.Preview: shows the lens's picture while bound.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {
    public interface PreviewSurfaceProvider {
        /** Shows the frame, or nothing for null. */
        void showFrame(@Nullable Bitmap frame);
    }

    private PreviewSurfaceProvider mSurfaceProvider;

    public void setPreviewSurfaceProvider(PreviewSurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    @Override
    public void onBind() {
        if (mSurfaceProvider != null) {
            // Shows one still picture once at bind, unlike CameraX, which streams live camera
            // frames.
            mSurfaceProvider.showFrame(CameraX.getPicture());
        }
    }

    @Override
    public void onUnbind() {
        if (mSurfaceProvider != null) {
            mSurfaceProvider.showFrame(null);
        }
    }

    public static final class Builder extends UseCase.Builder<Builder, Preview> {
        @Override
        public Preview build() {
            return new Preview();
        }
    }
}
