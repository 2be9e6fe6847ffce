package cz.dorvezo.util;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers.
 */
public class ViewUtil {
    /**
     * Helpers over the platform's API levels.
     */
    public static class API {
        public static boolean isRtl(View view) {
            return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
    }
}
