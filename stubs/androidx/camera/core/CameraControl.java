/*
 * Stand-in for CameraX's androidx.camera.core.CameraControl: the torch of a lens with a flash unit.
 */
package androidx.camera.core;

public final class CameraControl {
    private final CameraInfo mInfo;

    CameraControl(CameraInfo info) {
        mInfo = info;
    }

    public void enableTorch(boolean torch) {
        if (mInfo.hasFlashUnit()) {
            mInfo.mTorchState.setValue(torch ? TorchState.ON : TorchState.OFF);
        }
    }
}
