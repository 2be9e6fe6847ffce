package cz.dorvezo.util;

import android.Manifest;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's permission groups and the GUI around denied permissions.
 */
public class Permissions {
    public static final Group MICROPHONE = new Group(Manifest.permission.RECORD_AUDIO);
    public static final Group PHONE = new Group(Manifest.permission.READ_PHONE_STATE);
    public static final Group CONTACT = new Group(Manifest.permission.READ_CONTACTS);
    public static final Group LOCATION = new Group(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);

    /**
     * Permissions asked for together.
     */
    public static class Group {
        private final String[] mPermissions;

        Group(String... permissions) {
            mPermissions = permissions;
        }

        public String[] getPermissionStrings() {
            return mPermissions;
        }
    }

    /**
     * Shows on the view that the permission is denied, with a button that runs onClick. The snack
     * stays until it is dismissed.
     *
     * @param showSettings whether the button leads to the system settings rather than a request
     * @return the shown snack; null when the permission is granted (nothing to show) or the view has
     * no place to show it
     */
    @Nullable
    public static Snackbar showPermissionDeniedSnack(String permission, int messageId, Runnable onClick, View view,
            boolean showSettings, String buttonText) {
        if (AndroidUtil.checkPermission(permission)) {
            return null;
        }
        Snackbar snack;
        try {
            snack = Snackbar.make(view, messageId, Snackbar.LENGTH_INDEFINITE);
        } catch (IllegalArgumentException e) {
            return null; // no parent to show it in
        }
        snack.setAction(buttonText, v -> onClick.run()).show();
        return snack;
    }
}
