/*
 * Wizard page for a phone maker's screen that controls starting apps in the background. It probes
 * a fixed list of such screens and shows itself only if the package manager resolves one of them.
 * Next opens the first screen that resolves and lets the wizard go on at once.
 */
package cz.dorvezo.wizard.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

/**
 * Shown only where the phone maker's own settings screen for starting apps in the background
 * exists; Next opens it.
 */
public class OEMFragment extends WizardFragment {
    /**
     * Tried in order; the first screen the device can resolve is used.
     */
    private static final ComponentName[] SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
    };

    public OEMFragment() {
        super(R.string.wizard_oem_title, R.string.wizard_oem_text);
    }

    private static Intent getScreenIntent() {
        for (ComponentName screen : SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            // resolveActivity returns null when the component is not installed, so a device with
            // none of the listed screens gets null overall and the page stays hidden.
            if (AndroidUtil.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    @Override
    public boolean shouldBeShown() {
        return getScreenIntent() != null;
    }

    @Override
    public boolean onAgree() {
        startActivity(getScreenIntent());
        // Returns true without waiting for the opened screen, so the wizard moves on while the
        // user is in the other app.
        return true;
    }
}
