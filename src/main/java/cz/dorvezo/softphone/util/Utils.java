package cz.dorvezo.softphone.util;

import android.content.Intent;
import android.net.Uri;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Helpers of the softphone's screens.
 */
public class Utils {
    /**
     * @return whether an app on the device takes "smsto:" to send an SMS
     */
    public static boolean canSendSms() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return intent.resolveActivity(AndroidUtil.getContext().getPackageManager()) != null;
    }
}
