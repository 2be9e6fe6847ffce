/*
 * Declares the full contract between the in-call screen and its controller. The view reports user
 * actions such as hold, speaker, keypad digits, transfers, ZRTP verification and custom actions
 * through Listener, which adds to the base call callbacks. The controller pushes call state back
 * through the update, show, hide and animate methods, and registers listeners through the
 * observable view interface.
 */
package cz.dorvezo.softphone.call.mvxview;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.actionbutton.Action;
import cz.dorvezo.common.viewmvx.ObservableViewMvx;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.SecurityStatus;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.CallFunctions;
import cz.dorvezo.softphone.call.CallInfo;

/**
 * A view which contains all controls and data presented in CallFragment
 */
public interface CallFragmentViewMvx
        extends ObservableViewMvx<CallFragmentViewMvx.Listener> {
    /**
     * Extends the base listener, so an implementation also receives the answer, video answer,
     * camera, hangup, mute and reject callbacks.
     */
    interface Listener extends BaseCallViewMvx.Listener {
        void onHoldClicked();
        void onSpeakerClicked();
        void onCommandsButtonClicked();
        void onAddCallClicked();
        void onTransferClicked();
        void onForwardClicked();
        void onRecordClicked();
        void onFullScreenClicked();
        void onViewClickListener();
        /**
         * Keypad input comes as click, touch-down and touch-up; only the first two carry the DTMF
         * character, so a listener that needs the key on release must remember it from touch-down.
         */
        void onKeypadKeyClicked(char dtmf);
        void onKeypadKeyTouchDown(char dtmf);
        void onKeypadKeyTouchUp();
        void executeDtmfAndClear(boolean wasTyped);
        void onClearDtmfDigits();
        void onZrtpClicked();
        void onAttendedTransferClicked();
        void onAttTransferClicked();
        void onCancelTransferClicked();
        void onCallInfoClicked();
        void onJoinClicked();
        void onCrmInfoClicked();
        void onSecureInfoClicked();
        void onDismissClicked();
        void onVerifiedClicked();
        void onIgnoreClicked();
        void onActionClicked(Action action);
        void onToggleEnrollmentClicked();
        void onCloseClicked();
        void onRetryClicked();
        void onSplitClicked();
        void onSwitchClicked();
    }

    void updateControls(CallFunctions callFunctions);

    void onRateReceived(String rate);

    void hideSecurityLockViews();

    void hideZrtpViews();

    void updateStats(Call.Statistics statistics);

    void startCallElapsedTime(long callDuration);

    void stopCallElapsedTime();

    void registerKeypadTouchListener(boolean unregister);

    void animateCallControlsView();

    void changeHoldState(String text);

    void changeMuteState(boolean isMuted);

    void hideKeypad();

    boolean isInKeypad();

    boolean onBackClicked();

    void animateCallActionsView(boolean show);

    /**
     * Security state arrives two ways: handleSecurity takes a status with a secure flag, while
     * showZrtpGui also takes the call event the status belongs to.
     */
    void handleSecurity(SecurityStatus securityStatus, boolean isSecure);

    /**
     * The peer name may be null here, unlike updateCallInfo, whose CallInfo must be non-null.
     */
    void showSecureInfo(@Nullable String peerName, boolean isSecure, boolean isPartyVerified);

    void setDtmfViewText(String text);

    void onSasVerified(String sas, boolean verified);

    void setPartyVerified(boolean verified);

    boolean isPartyVerified();

    void showZrtpGui(CallEvent call, SecurityStatus status);

    void setCallControlsViewVisibility(int visibility);

    void updateFullScreenVideoButtonVisibility(boolean hidden);

    void showDtmfButtons();

    void startRecordButtonAnimation();

    void stopRecordButtonAnimation();

    void setCallAudioRouteIcon(AudioRoute route);

    /**
     * Height depends on both the full-screen and the landscape flag, so each call must supply both
     * together.
     */
    void adjustViewHeight(boolean isFullScreen, boolean isLandscape);

    void setUserImageDrawable(Drawable userImageDrawable);

    void updateCallInfo(@NonNull CallInfo callInfo);

    void setVideoActionDrawable(Drawable drawableResource);

    void hideAudioEnergyBars();

    /**
     * The audio level is a float; this interface fixes no range for it.
     */
    void updateAudioEnergyBars(float ampPercents);
}
