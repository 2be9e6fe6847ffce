/*
 * Stand-in for CameraX's androidx.camera.core.VideoCapture: the stand-in lens sees one still
 * picture, so a recording holds that picture (JPEG data), written when it stops.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    public static final class Metadata {
    }

    public interface OnVideoSavedCallback extends OnErrorCallback {
        void onVideoSaved(@NonNull File file);
    }

    private File mFile;
    private Executor mExecutor;
    private OnVideoSavedCallback mCallback;

    public void startRecording(File file, Metadata metadata, Executor executor, OnVideoSavedCallback callback) {
        mFile = file;
        mExecutor = executor;
        mCallback = callback;
    }

    public void stopRecording() {
        File file = mFile;
        if (file != null) {
            mFile = null;
            OnVideoSavedCallback callback = mCallback;
            savePicture(file, false, mExecutor, () -> callback.onVideoSaved(file), callback);
        }
    }
}
