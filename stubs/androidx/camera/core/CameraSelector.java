/*
 * Stand-in for CameraX's androidx.camera.core.CameraSelector: picks a lens by the way it faces.
 */
package androidx.camera.core;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LENS_FACING_FRONT, LENS_FACING_BACK})
    public @interface LensFacing {
    }

    private final int mLensFacing;

    private CameraSelector(int lensFacing) {
        mLensFacing = lensFacing;
    }

    public int getLensFacing() {
        return mLensFacing;
    }

    public static final class Builder {
        /**
         * Back by default here; CameraX's builder sets no facing unless requireLensFacing is
         * called.
         */
        private int mLensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(@LensFacing int lensFacing) {
            mLensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(mLensFacing);
        }
    }
}
