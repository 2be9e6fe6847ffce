package cz.dorvezo.wizard.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

/**
 * Shown while the app is not exempt from battery optimisation; Next asks the system for the exemption.
 */
public class IgnoreBatteryOptimizationFragment extends WizardFragment {
    public IgnoreBatteryOptimizationFragment() {
        super(R.string.wizard_battery_title, R.string.wizard_battery_text);
    }

    @Override
    public boolean shouldBeShown() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AndroidUtil.getSystemService(PowerManager.class)
                .isIgnoringBatteryOptimizations(AndroidUtil.getApplicationId());
    }

    @Override
    public boolean onAgree() {
        // not registerForActivityResult: the wizard adds a page again after Back
        startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.fromParts("package", AndroidUtil.getApplicationId(), null)), 1);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // once exempt, the wizard moves past this page by itself on resume; refused, it goes on too
        if (shouldBeShown()) {
            mListener.onFragmentFlowFinished(this);
        }
    }
}
