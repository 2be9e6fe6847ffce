package cz.dorvezo.theme;

import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's look, its resources looked up by name.
 */
public class Theme {
    /**
     * @param reference "@" and the name of one of the app's drawables
     */
    public static Drawable getDrawable(String reference) {
        return AndroidUtil.getDrawable(AndroidUtil.getResources().getIdentifier(reference.substring(1), "drawable",
                AndroidUtil.getApplicationId()));
    }
}
