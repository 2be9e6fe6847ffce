package cz.dorvezo.util;

import android.Manifest;

/**
 * The app's permission groups and the GUI around denied permissions.
 */
public class Permissions {
    public static final Group MICROPHONE = new Group(Manifest.permission.RECORD_AUDIO);
    public static final Group PHONE = new Group(Manifest.permission.READ_PHONE_STATE);
    public static final Group CONTACT = new Group(Manifest.permission.READ_CONTACTS);
    public static final Group LOCATION = new Group(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);

    /**
     * Permissions asked for together.
     */
    public static class Group {
        private final String[] mPermissions;

        Group(String... permissions) {
            mPermissions = permissions;
        }

        public String[] getPermissionStrings() {
            return mPermissions;
        }
    }
}
