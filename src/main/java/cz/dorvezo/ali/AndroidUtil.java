/*
 * Gives static access to the Android context and what hangs off it. Every getter starts from
 * getContext(), which returns the Application object stored by Application.onCreate. Resources,
 * display metrics, strings, drawables, system services, permission checks and toasts are all read
 * at call time. Before onCreate has run, getContext() is null and these calls fail. The handler
 * field lets code on any thread post work to the main looper.
 */
package cz.dorvezo.ali;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cz.dorvezo.app.Application;

import java.util.Objects;

/**
 * Static access to the application's context, resources and services.
 */
public final class AndroidUtil {
    /** Handler of the main thread. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private, so the class, which has only static members, is never instantiated.
     */
    private AndroidUtil() {
    }

    public static Context getContext() {
        // Returns the Application rather than an activity, so callers get a context that lives as
        // long as the process. It stays null until Application.onCreate sets the instance.
        return Application.instance();
    }

    public static Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public static String getApplicationId() {
        return getContext().getPackageName();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static AssetManager getAssets() {
        return getContext().getAssets();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static String getString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    public static boolean checkPermission(String permission) {
        // True only for PERMISSION_GRANTED; any other result gives false.
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * @param longDuration whether the toast is shown for the long duration
     */
    public static void toast(boolean longDuration, int textId) {
        // longDuration picks between the two Toast lengths. Toast.makeText needs a thread with a
        // looper, usually the main one.
        Toast.makeText(getContext(), textId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
