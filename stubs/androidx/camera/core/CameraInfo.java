/*
 * Stand-in for CameraX's androidx.camera.core.CameraInfo: one lens's flash unit and torch state.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * A class here; CameraX's CameraInfo is an interface.
 */
public final class CameraInfo {
    private final boolean mHasFlashUnit;
    final MutableLiveData<Integer> mTorchState = new MutableLiveData<>(TorchState.OFF);

    CameraInfo(boolean hasFlashUnit) {
        mHasFlashUnit = hasFlashUnit;
    }

    public boolean hasFlashUnit() {
        return mHasFlashUnit;
    }

    public LiveData<Integer> getTorchState() {
        return mTorchState;
    }
}
