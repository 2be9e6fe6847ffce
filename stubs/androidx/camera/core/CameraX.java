/*
 * Stand-in for CameraX (androidx.camera.core.CameraX, the camera device): the lenses are the
 * host's android.hardware.Camera infos; every lens sees one picture, set by setStandInPicture.
 */
package androidx.camera.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class CameraX {
    private static final Map<String, CameraInfo> sInfos = new HashMap<>();
    private static Context sContext;
    private static Bitmap sPicture;

    private CameraX() {
    }

    /**
     * STAND-IN ONLY (for tests and the start example): sets the picture every lens sees; null
     * gives back the placeholder (plain grey).
     */
    public static synchronized void setStandInPicture(@Nullable Bitmap picture) {
        sPicture = picture;
    }

    static synchronized Bitmap getPicture() {
        if (sPicture == null) {
            sPicture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            sPicture.eraseColor(Color.GRAY);
        }
        return sPicture;
    }

    /** Opens the lenses afresh (torches off) for the given context. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sInfos.clear();
    }

    public static boolean hasCamera(CameraSelector selector) throws CameraInfoUnavailableException {
        return findLens(selector.getLensFacing()) != null;
    }

    public static String getCameraWithLensFacing(@CameraSelector.LensFacing int lensFacing)
            throws CameraInfoUnavailableException {
        String id = findLens(lensFacing);
        if (id == null) {
            throw new CameraInfoUnavailableException("No lens facing " + lensFacing);
        }
        return id;
    }

    /** The back lens has a flash unit when the device reports a camera flash. */
    public static synchronized CameraInfo getCameraInfo(String cameraId) throws CameraInfoUnavailableException {
        if (sContext == null) {
            throw new IllegalStateException("CameraX is not initialized");
        }
        CameraInfo info = sInfos.get(cameraId);
        if (info == null) {
            int lensFacing = lensFacing(Integer.parseInt(cameraId));
            info = new CameraInfo(lensFacing == CameraSelector.LENS_FACING_BACK
                    && sContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
            sInfos.put(cameraId, info);
        }
        return info;
    }

    private static String findLens(int lensFacing) throws CameraInfoUnavailableException {
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            if (lensFacing(i) == lensFacing) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    private static int lensFacing(int cameraId) throws CameraInfoUnavailableException {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            throw new CameraInfoUnavailableException("No camera " + cameraId);
        }
        return info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
    }
}
