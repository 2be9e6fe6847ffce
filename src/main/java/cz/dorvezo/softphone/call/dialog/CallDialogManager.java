package cz.dorvezo.softphone.call.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.data.CameraInfo;

/**
 * Shows the call screen's dialogs.
 */
public class CallDialogManager {
    private final Context mContext;

    /**
     * @param context the call screen's activity
     */
    public CallDialogManager(Context context) {
        mContext = context;
    }

    /**
     * Tells that the microphone is not allowed; its Settings button runs onSettings.
     */
    public void showMicPermissionDialog(Runnable onSettings) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.microphone_denied_permanently)
                .setPositiveButton(R.string.settings, (dialog, which) -> onSettings.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface CameraDialogListener {
        void onCameraSwitchClicked(CameraInfo.Position position);
    }
}
