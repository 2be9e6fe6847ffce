/*
 * Stand-in for the softphone engine SDK (not served): its permission helpers.
 */
package cz.dorvezo.libsoftphone.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cz.dorvezo.ali.AndroidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Permission {
    public enum Status {
        Granted, Denied
    }

    public interface OnResult {
        void onPermission(@NonNull String permission, @NonNull Status status);
    }

    /** For the SDK's own use: keeps the activity in front, through which permissions are asked. */
    public static final Application.ActivityLifecycleCallbacks FRONT_ACTIVITY = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityResumed(@NonNull Activity activity) { sFront = activity; }
        @Override public void onActivityDestroyed(@NonNull Activity activity) { if (sFront == activity) sFront = null; }
        @Override public void onActivityCreated(@NonNull Activity activity, Bundle state) { }
        @Override public void onActivityStarted(@NonNull Activity activity) { }
        @Override public void onActivityPaused(@NonNull Activity activity) { }
        @Override public void onActivityStopped(@NonNull Activity activity) { }
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle state) { }
    };

    private static Activity sFront;
    private static int sRequests;

    private final String[] mPermissions;

    private Permission(String[] permissions) {
        mPermissions = permissions;
    }

    public static Permission fromStrings(String... permissions) {
        return new Permission(permissions);
    }

    public static boolean check(String permission) {
        return AndroidUtil.checkPermission(permission);
    }

    /**
     * @return whether the system would still show its request dialog with a rationale
     */
    public static boolean shouldShowPermissionRationale(String permission, Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Asks the system for the permissions through the activity in front; each result goes to
     * onResult. Nothing is asked while no activity is in front.
     */
    @SuppressWarnings("unchecked")
    public void request(OnResult onResult) {
        if (!(sFront instanceof ComponentActivity)) {
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) sFront).getActivityResultRegistry().register("Permission" + ++sRequests,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> results) -> {
                    launcher[0].unregister();
                    for (Map.Entry<String, Boolean> result : results.entrySet()) {
                        onResult.onPermission(result.getKey(), result.getValue() ? Status.Granted : Status.Denied);
                    }
                });
        launcher[0].launch(mPermissions);
    }

    /**
     * @return the permissions the app's manifest declares
     */
    public static List<String> getManifestPermissions() {
        Context context = AndroidUtil.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return new ArrayList<>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no permissions
        }
        return new ArrayList<>();
    }
}
