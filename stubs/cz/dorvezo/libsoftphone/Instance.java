/*
 * Stand-in for the softphone engine SDK (not served): its start and settings store.
 */
package cz.dorvezo.libsoftphone;

import android.content.Context;
import android.content.SharedPreferences;

public class Instance {
    /** The SDK's settings; null until the SDK is started. */
    public static SharedPreferences preferences;

    public static void start(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
