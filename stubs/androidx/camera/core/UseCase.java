/*
 * Stand-in for CameraX's androidx.camera.core.UseCase: what a bound use case does with the lens's
 * one picture. The stand-in lens has that picture only, so the target settings leave it as it is.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public abstract class UseCase {
    public static final int ERROR_FILE_IO = 1;

    public interface OnErrorCallback {
        void onError(int error, @NonNull String message, @Nullable Throwable cause);
    }

    /** Called by the provider when the use case is bound to a lens. */
    public void onBind() {
    }

    /** Called by the provider when the use case is unbound. */
    public void onUnbind() {
    }

    /** Writes the picture as a JPEG into the file, then runs onSaved or onError on the executor. */
    void savePicture(File file, boolean mirrored, Executor executor, Runnable onSaved, OnErrorCallback onError) {
        Bitmap picture = CameraX.getPicture();
        if (mirrored) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, false);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            executor.execute(onSaved);
        } catch (IOException e) {
            executor.execute(() -> onError.onError(ERROR_FILE_IO, String.valueOf(e.getMessage()), e));
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, U>, U extends UseCase> {
        public B setTargetName(String name) {
            return (B) this;
        }

        public B setTargetResolution(android.util.Size size) {
            return (B) this;
        }

        public B setTargetAspectRatioCustom(android.util.Rational aspectRatio) {
            return (B) this;
        }

        public B setTargetRotation(int rotation) {
            return (B) this;
        }

        public abstract U build();
    }
}
