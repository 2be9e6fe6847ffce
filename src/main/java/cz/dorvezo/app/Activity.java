/*
 * Base activity that starts the app's SDK when created, unless the manifest's meta-data turns that
 * off. It also offers a back press first to the topmost visible app Fragment. getMetaData reads
 * the activity's manifest meta-data once, copies it and caches the copy for the rest of the
 * activity's life.
 */
package cz.dorvezo.app;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Base activity of the app.
 */
public class Activity extends AppCompatActivity {
    private Bundle mMetaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cz.dorvezo.app.start key defaults to true, so activities without it start the SDK.
        // Application.start starts the SDK only on its first call.
        if (getMetaData().getBoolean("cz.dorvezo.app.start", true)) {
            Application.instance().start();
        }
    }

    /**
     * @return the activity's meta-data from the manifest, never null; changes stay for this
     * activity's life
     */
    public Bundle getMetaData() {
        if (mMetaData == null) {
            Bundle metaData = null;
            try {
                metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // no meta-data
            }
            // The copy lets callers change the bundle without touching the PackageManager's own. A
            // missing entry gives an empty bundle, so callers need no null check.
            mMetaData = metaData == null ? new Bundle() : new Bundle(metaData);
        }
        return mMetaData;
    }

    @Override
    public void onBackPressed() {
        List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the last added fragment backwards, so the topmost visible app Fragment
        // decides. If it declines, the loop stops and the default back handling runs; fragments
        // beneath it are not asked.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            androidx.fragment.app.Fragment fragment = fragments.get(i);
            if (fragment instanceof Fragment && fragment.isVisible()) {
                if (((Fragment) fragment).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }
}
