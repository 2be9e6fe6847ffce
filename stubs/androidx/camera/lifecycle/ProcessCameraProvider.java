/*
 * Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider: binds use cases to a
 * lens of the stand-in CameraX.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private final List<UseCase> mBound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        CameraX.init(context);
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(new ProcessCameraProvider()));
    }

    /** @throws IllegalArgumentException when no lens fits the selector */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Camera camera;
        try {
            camera = new Camera(CameraX.getCameraInfo(CameraX.getCameraWithLensFacing(selector.getLensFacing())));
        } catch (CameraInfoUnavailableException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // The owner is ignored: use cases start at once and stay bound until unbound, unlike
        // CameraX, which follows the owner's lifecycle.
        for (UseCase useCase : useCases) {
            if (!mBound.contains(useCase)) {
                mBound.add(useCase);
                useCase.onBind();
            }
        }
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (mBound.remove(useCase)) {
                useCase.onUnbind();
            }
        }
    }

    public void unbindAll() {
        unbind(mBound.toArray(new UseCase[0]));
    }
}
