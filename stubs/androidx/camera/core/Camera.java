/*
 * Stand-in for CameraX's androidx.camera.core.Camera: a bound lens.
 */
package androidx.camera.core;

public final class Camera {
    private final CameraControl mCameraControl;

    public Camera(CameraInfo info) {
        mCameraControl = new CameraControl(info);
    }

    public CameraControl getCameraControl() {
        return mCameraControl;
    }
}
