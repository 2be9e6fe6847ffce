package cz.dorvezo.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import cz.dorvezo.ali.AndroidUtil;

/**
 * General GUI helpers.
 */
public class Util {
    /** The app's font family. */
    private static final String FONT_FAMILY = "sans-serif";

    /**
     * @return the text set in the app's font
     */
    public static SpannableString getFontSpannableString(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan(FONT_FAMILY), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Opens the system's settings screen of this app.
     */
    public static void showAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", AndroidUtil.getApplicationId(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidUtil.getContext().startActivity(intent);
    }
}
