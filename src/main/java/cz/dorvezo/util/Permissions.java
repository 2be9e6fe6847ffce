package cz.dorvezo.util;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's permission groups and the GUI around denied permissions.
 */
public class Permissions {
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
