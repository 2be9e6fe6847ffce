/*
 * Hosts the video call fragment and relays its back action and permission results. The screen
 * closes once GuiCallHandler reports that no call is left. The fragment is found by tag or added
 * once. The activity is registered with GuiCallHandler from onCreate until onDestroy. It also owns
 * the CallDialogManager that the fragment obtains through getDialogManager.
 */
package cz.dorvezo.softphone.call;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.app.SoftphoneActivity;
import cz.dorvezo.softphone.call.dialog.CallDialogManager;
import cz.dorvezo.softphone.call.fragment.VideoCallFragment;

/**
 * The call screen: hosts VideoCallFragment while a call is up.
 */
public class CallActivity extends SoftphoneActivity
        implements VideoCallFragment.CallActionListener, GuiCallHandler.Listener {

    /**
     * Created with the activity and handed out through getDialogManager, so call dialogs belong to
     * this screen.
     */
    private final CallDialogManager mDialogManager = new CallDialogManager(this);
    private VideoCallFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment; finding it by
        // tag avoids adding a second one.
        mFragment = (VideoCallFragment) getSupportFragmentManager().findFragmentByTag(VideoCallFragment.TAG);
        if (mFragment == null) {
            mFragment = new VideoCallFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mFragment, VideoCallFragment.TAG).commit();
        }
        // Reset on every creation, so a restored fragment reports to this activity instance.
        mFragment.setCallActionListener(this);
        GuiCallHandler.getInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        // GuiCallHandler is a long-lived singleton, so unregistering stops it from calling this
        // destroyed screen.
        GuiCallHandler.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public CallDialogManager getDialogManager() {
        return mDialogManager;
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /** The screen closes once no call is left. */
    @Override
    public void onControlledCallChanged(@Nullable CallEvent call, boolean callListChanged) {
        // A non-null call only changes which call is controlled; the screen stays open.
        if (call == null) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is also passed to the fragment's onPermissionRequestResult, so the fragment
        // can act on the permissions it asked for.
        mFragment.onPermissionRequestResult(requestCode, permissions, grantResults);
    }
}
