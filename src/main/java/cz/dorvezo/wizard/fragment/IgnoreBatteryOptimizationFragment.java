package cz.dorvezo.wizard.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

/**
 * Shown while the app is not exempt from battery optimisation; Next asks the system for the exemption.
 */
public class IgnoreBatteryOptimizationFragment extends WizardFragment {
    private final ActivityResultLauncher<Intent> mRequest = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // once exempt, the wizard moves past this page by itself on resume
                if (shouldBeShown()) {
                    mListener.onFragmentFlowFinished(this);
                }
            });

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
        mRequest.launch(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.fromParts("package", AndroidUtil.getApplicationId(), null)));
        return false;
    }
}
