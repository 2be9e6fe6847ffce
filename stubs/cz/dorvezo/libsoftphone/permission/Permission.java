/*
 * Stand-in for the softphone engine SDK (not served): its permission helpers.
 */
package cz.dorvezo.libsoftphone.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cz.dorvezo.ali.AndroidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permission {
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
