package cz.dorvezo.app;

import android.content.pm.ApplicationInfo;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.call.GuiCallHandler;

/**
 * The application; starts the softphone SDK on first use.
 */
public class Application extends android.app.Application {
    private static Application sInstance;

    private boolean mStarted;

    public static Application instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Starts the SDK unless it already runs.
     */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            Instance.start(this);
        }
        GuiCallHandler.getInstance(); // opens the call screen when a call comes in
    }

    public boolean isTestBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isTestProvisioning() {
        return false;
    }
}
