/*
 * Base for call screens. It wires view callbacks (mute, hang up, answer, reject, camera) to the
 * softphone library for the call that GuiCallHandler reports as controlled, re-reading that call
 * before most actions. It keeps a map from camera position to camera info, plus microphone, camera
 * and storage flags that gate those actions. A denied permission shows a snackbar offering either
 * the system prompt or the app settings, and queues the permission for a recheck on resume, where
 * a grant sets the flag and dismisses the snackbar. Subclasses supply the view through
 * setBaseCallViewMvx and implement changeMuteState and setCameraIcon, and a CallActionListener
 * must be set before dialogs are used.
 */
package cz.dorvezo.softphone.call.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Fragment;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.call.dialog.CallDialogManager;
import cz.dorvezo.softphone.call.mvxview.BaseCallViewMvx;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.util.Permissions;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseCallFragment
        extends Fragment
        implements BaseCallViewMvx.Listener, Listeners.OnMediaStatusChanged,
                Listeners.OnCallStateChanged, GuiCallHandler.Listener, Permission.OnResult {

    public static final Log LOG = new Log(BaseCallFragment.class);
    /**
     * Refreshed by updateControlledCall. It is null when no call is controlled and after
     * onHangupClicked.
     */
    protected CallEvent mControlledCall;

    private BaseCallViewMvx mBaseCallViewMvx;
    protected CallActionListener mCallActionListener;
    /**
     * Filled by enumerateCameras with at most a Front and a Back key; a position the device lacks
     * has no entry.
     */
    protected Map<CameraInfo.Position, CameraInfo> mCameras;
    protected boolean mConferenceSelected;

    /**
     * Holds reference to snackbar currently standing over this fragment. Null when there is
     * none.
     */
    private SnackBarHolder mSnackbarHolder;

    /**
     * Holds active notice about permissions to store recordings.
     */
    private boolean mStorageAvailable;

    /**
     * Holds active notice about permissions to do a video call.
     */
    private boolean mVideoAvailable;

    /**
     * Holds active notice about permissions to record audio.
     */
    private boolean mAudioAvailable;

    /**
     * Permissions which are checked again on resume, e.g. after returning from the settings.
     */
    private HashSet<String> mCheckPermissionOnResume;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregistration in onDestroy, so the handler stops calling back once the
        // fragment is destroyed.
        GuiCallHandler.getInstance().registerListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCheckPermissionOnResume != null) {
            // Granted permissions are collected and removed after the loop, because removing from
            // the HashSet while iterating it would throw ConcurrentModificationException.
            ArrayList<String> checked = new ArrayList<>();
            for (String neededPermission : mCheckPermissionOnResume) {
                if (AndroidUtil.checkPermission(neededPermission)) {
                    onPermissionGranted(neededPermission);
                    checked.add(neededPermission);
                }
            }

            mCheckPermissionOnResume.removeAll(checked);
            if (mCheckPermissionOnResume.isEmpty()) {
                // Reset to null when nothing is pending; showPermissionSnack and
                // onPermissionDenied recreate the set on demand.
                mCheckPermissionOnResume = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuiCallHandler.getInstance().unregisterListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a controlled call, none of the media or camera setup below runs.
        if (!updateControlledCall())
            return;

        // Handle media status.
        onMediaStatusChanged(mControlledCall);

        // Refresh list of available cameras
        enumerateCameras();

        // Runs again after enumeration so the icon reflects the freshly built camera map.
        if (Instance.Calls.isVideoAvailable(mControlledCall).outgoing)
            setCameraIcon();
    }

    @Override
    public void onCallStateChanged(@NonNull CallEvent call, @NonNull Call.State state) {
        // Only the controlled call reaching Established is checked. The else-if chain handles at
        // most one missing permission per change: microphone first, then storage (only when all
        // calls are recorded), then camera (only when outgoing video is desired).
        if (call == mControlledCall) {
            if (state == Call.State.Established) {
                if (!AndroidUtil.checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    onPermissionDenied(Manifest.permission.RECORD_AUDIO);
                } else if (!AndroidUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && SoftphoneGuiContext.instance().recordAllCalls.get()) {
                    onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (!AndroidUtil.checkPermission(Manifest.permission.CAMERA)
                        && Instance.Calls.getDesiredMedia(call).outgoingVideoEnabled) {
                    onPermissionDenied(Manifest.permission.CAMERA);
                }
            }
        }
    }

    protected boolean updateControlledCall() {
        mControlledCall = GuiCallHandler.getInstance().getControlledCall();
        return mControlledCall != null;
    }

    protected void setBaseView(BaseCallViewMvx baseView) {
        mBaseCallViewMvx = baseView;
    }

    protected void updateIncomingVideoView(CallEvent call) {
        mBaseCallViewMvx.updateIncomingVideoView(call);
    }

    public void updateIncomingVideoViewVisibility(int visibility) {
        if (mBaseCallViewMvx != null)
            mBaseCallViewMvx.updateIncomingVideoViewVisibility(visibility);
    }

    public void setCall(CallEvent call) {
        if (mBaseCallViewMvx != null)
            mBaseCallViewMvx.setCall(call);
    }

    @Override
    public void onCameraClicked() {
        CameraInfo currentCamera = Instance.Video.getCurrentCamera();
        // When the current camera equals the back one, switch to front; any other camera, front or
        // not, leads to back.
        if (mCameras.get(CameraInfo.Position.Back).equals(currentCamera)) {
            switchCamera(CameraInfo.Position.Front);
        } else {
            switchCamera(CameraInfo.Position.Back);
        }//if
    }

    @Override
    public void onMuteClicked() {
        // Without microphone access the mute state is left untouched and a dialog links to the app
        // settings instead.
        if (!isAudioAvaiable()) {
            getDialogManager().showMicPermissionDialog(this::onSettingsClicked);
            return;
        }//if
        // The library's mute is toggled first, then the view is told the new state.
        boolean currentState = Instance.Audio.isMuted();
        Instance.Audio.setMuted(!currentState);
        changeMuteState(!currentState);
    }

    private void onSettingsClicked() {
        Util.showAppSettings();
    }

    @Override
    public void onHangupClicked() {
        if (updateControlledCall()) {
            // For a conference, every call in it is hung up, not only the controlled one.
            if (GuiCallHandler.getInstance().shouldPresentConference()) {
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(mControlledCall);
                for (CallEvent call : calls) {
                    Instance.Calls.hangup(call);
                }
            } else {
                Instance.Calls.hangup(mControlledCall);
            }
            // Cleared so the hung-up call is not reused until updateControlledCall reads it again.
            mControlledCall = null;
        }
    }

    @Override
    public void onMediaStatusChanged(@NonNull CallEvent call) {
        // Calls are matched by event id, and the controlled call is re-read first, so events for
        // other calls are ignored.
        if (updateControlledCall() && call.getEventId() == mControlledCall.getEventId()) {
            // For a direction-1 call that is not yet established but has early media, the incoming
            // video view is shown early.
            if (call.getDirection() == 1
                    && Instance.Calls.getState(call) != Call.State.Established
                    && CallUtil.isEarlyMediaAvailable(call)) {
                updateIncomingVideoView(call);
            }

            // The icon follows outgoing video availability: the video-off icon when there is none,
            // otherwise the icon for the current camera.
            if (!Instance.Calls.isVideoAvailable(call).outgoing) {
                setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_videocam_off_24dp));
            } else {
                setCameraIcon();
            }
        }
    }

    protected void onStopVideoClicked() {
        if (!updateControlledCall())
            return;

        // Sets the icon to video off at once instead of waiting for a media-status callback.
        Instance.Calls.setDesiredMedia(mControlledCall,
                new Call.DesiredMedia(true, false));
        setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_videocam_off_24dp));
    }

    protected void onStartVideoClicked() {
        // isVideoAvailable may show the camera snackbar; when it reports no video, nothing is
        // requested.
        if (!isVideoAvailable()) {
            return;
        }//if

        if (updateControlledCall()) {
            Instance.Calls.setDesiredMedia(mControlledCall,
                    new Call.DesiredMedia(true, true));
        }
    }

    protected void switchCamera(CameraInfo.Position position) {
        // The permission gate comes first. Unknown stops video. Front and Back switch devices only
        // when the id differs, and change the icon only on a real switch, but they request video
        // either way.
        if (!isVideoAvailable()) {
            setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_videocam_off_24dp));
            return;
        }//if
        switch (position) {
        case Unknown:
            onStopVideoClicked();

            break;
        case Front:
            CameraInfo currentCamera = Instance.Video.getCurrentCamera();
            if (!AndroidUtil.equals(mCameras.get(CameraInfo.Position.Front).id,
                    currentCamera.id)) {
                Instance.Video.switchCamera(mCameras.get(CameraInfo.Position.Front).id);
                setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_camera_front_24dp));
            }

            onStartVideoClicked();
            break;
        case Back:
            currentCamera = Instance.Video.getCurrentCamera();
            if (!AndroidUtil.equals(mCameras.get(CameraInfo.Position.Back).id, currentCamera.id)) {
                Instance.Video.switchCamera(mCameras.get(CameraInfo.Position.Back).id);
                setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_camera_rear_24dp));
            }

            onStartVideoClicked();
            break;
        }
    }

    private void setCameraIcon() {

        // Covers calls made before onActivityCreated has enumerated the cameras.
        if (mCameras == null) {
            enumerateCameras();
        }

        // With no cameras, or a current camera matching neither stored id, the icon is left as it
        // was.
        if (Camera.getNumberOfCameras() > 0) {
            CameraInfo currentCamera = Instance.Video.getCurrentCamera();
            if (mCameras.get(CameraInfo.Position.Front).id.equals(currentCamera.id)) {
                setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_camera_front_24dp));
            } else if (mCameras.get(CameraInfo.Position.Back).id.equals(currentCamera.id)) {
                setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_camera_rear_24dp));
            }
        }
    }

    private void enumerateCameras() {
        // The capacity is at least 2 for the two positions that can be stored.
        mCameras = new HashMap<>(Math.max(2, Camera.getNumberOfCameras()));
        for (CameraInfo iterCamera : Instance.Video.enumerateCameras()) {
            // A later camera with the same position overwrites an earlier one, so the last one
            // enumerated wins; other positions are skipped.
            if (iterCamera.position == CameraInfo.Position.Front) {
                mCameras.put(CameraInfo.Position.Front, iterCamera);
            } else if (iterCamera.position == CameraInfo.Position.Back) {
                mCameras.put(CameraInfo.Position.Back, iterCamera);
            }
        }
    }

    protected CallDialogManager getDialogManager() {
        // Requires setCallActionListener to have been called first.
        return mCallActionListener.getDialogManager();
    }

    protected boolean isRecordingPossible() {
        // True when storage is already marked available, or when no snackbar could be made.
        // Example: flag false and a snackbar shown gives false; flag false with no view also gives
        // false, because showPermissionSnack returns true there.
        return mStorageAvailable
                || !showPermissionSnack(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermission(@NonNull String permission, @NonNull Permission.Status permissionStatus) {
        // Only grants are handled here; denials reach onPermissionDenied through
        // onCallStateChanged and onPermissionRequestResult.
        if (permissionStatus == Permission.Status.Granted) {
            onPermissionGranted(permission);
        }
    }//onPermission

    public void setBaseCallViewMvx(BaseCallViewMvx baseCallViewMvx) {
        this.mBaseCallViewMvx = baseCallViewMvx;
    }

    public void setCallActionListener(CallActionListener callActionListener) {
        this.mCallActionListener = callActionListener;
    }

    protected boolean isAudioAvaiable() {
        // True when the flag is set or a fresh Permission.check passes. No snackbar is shown here;
        // callers decide how to react.
        if (!mAudioAvailable && !Permission.check(Manifest.permission.RECORD_AUDIO)) {
            return false;
        }//if
        return true;
    }

    protected boolean isVideoAvailable() {
        // False only when the flag is unset and showPermissionSnack returns true (snackbar shown,
        // or no view or activity). A null snackbar lets video proceed.
        if (!mVideoAvailable && showPermissionSnack(Manifest.permission.CAMERA)) {
            return false;
        }//if
        return true;
    }

    /**
     * Shows a snack bar asking for the given permission.
     *
     * @param permission permission which we want.
     * @return True if the snack is shown or there is no view or activity to show it in,
     * false otherwise.
     */
    private boolean showPermissionSnack(String permission) {
        if (getView() == null || getActivity() == null) {
            LOG.warning("Cannot show snack without a view or activity!");
            // Returning true makes callers treat the permission as missing.
            return true;
        }

        // Any permission other than camera or storage falls back to the microphone message.
        int messageId;
        if (permission.equals(Manifest.permission.CAMERA)) {
            messageId = R.string.camera_denied_permanently;
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            messageId = R.string.storage_denied_permanently;
        } else {
            messageId = R.string.microphone_denied_permanently;
        }//if

        boolean showSettings;
        String snackButtonString;
        Runnable onClick;
        // When no rationale can be shown, the system prompt is not offered and the button opens
        // the app settings.
        if (!Permission.shouldShowPermissionRationale(permission, getActivity())) {
            // We can't show the system PopUp we must guide user to system settings
            showSettings = true;
            snackButtonString = AndroidUtil.getString(R.string.settings);
            onClick = this::onSettingsClicked;
        } else {
            // We can show the system PopUp
            snackButtonString = AndroidUtil.getString(R.string.form_permissions_grant);
            showSettings = false;
            // For the microphone too; a grant unmutes in onPermissionGranted.
            onClick = () -> Permission.fromStrings(permission).request(this);
        }//if

        // Requires the view to be set; it is prepared before the snackbar appears.
        mBaseCallViewMvx.prepareLayoutForSnackBar();

        Snackbar snack = Permissions.showPermissionDeniedSnack(permission, messageId, onClick,
                getView(), showSettings, snackButtonString);
        if (snack != null) {
            // Only the latest snackbar is held, so only it can be dismissed later by a grant.
            mSnackbarHolder = new SnackBarHolder(permission, snack);

            if (mCheckPermissionOnResume == null) {
                mCheckPermissionOnResume = new HashSet<>();
            }
            // Queued so that onResume rechecks it, for example after a visit to the settings.
            mCheckPermissionOnResume.add(permission);
        }
        return snack != null;
    }

    /**
     * Dismisses the snack if it belongs to the given permission.
     */
    private void canDismissSnackForPermission(@NonNull String permission) {
        if (mSnackbarHolder == null) {
            return;
        }//if

        // The holder is kept when the granted permission belongs to another snackbar.
        if (mSnackbarHolder.canDismissSnackForPermission(permission)) {
            mSnackbarHolder = null;
        }//if
    }

    /*
     * Handles the permission request result, marking each permission as granted or denied.
     */
    public void onPermissionRequestResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // grantResults is read at the same index, so it must be at least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissions[i]);
            } else {
                onPermissionDenied(permissions[i]);
            }
        }
    }

    private void onPermissionGranted(String permission) {
        // The snackbar is dismissed first, then the matching flag is set; a microphone grant also
        // unmutes.
        canDismissSnackForPermission(permission);
        if (Manifest.permission.CAMERA.equals(permission)) {
            mVideoAvailable = true;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            mStorageAvailable = true;
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            mAudioAvailable = true;
            Instance.Audio.setMuted(false);
        }//if
    }

    private void onPermissionDenied(@NonNull String permission) {
        // Flags and the icon change only when the snackbar was shown; when it was not, the flag
        // keeps its value.
        if (permission.equals(Manifest.permission.CAMERA) && showPermissionSnack(
                Manifest.permission.CAMERA)) {
            // Mark that we have no camera.
            mVideoAvailable = false;
            setCameraIcon(AndroidUtil.getDrawable(R.drawable.ic_videocam_off_24dp));
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && showPermissionSnack(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mStorageAvailable = false;
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)
                && showPermissionSnack(Manifest.permission.RECORD_AUDIO)) {
            // The mute display is updated before the flag is cleared. VideoCallFragment's
            // changeMuteState returns early unless isAudioAvaiable holds, so clearing first would
            // leave it to Permission.check alone.
            changeMuteState(true);
            mAudioAvailable = false;
        }//if

        // Queued whether or not a snackbar was shown, so that onResume rechecks it.
        if (mCheckPermissionOnResume == null) {
            mCheckPermissionOnResume = new HashSet<>();
        }
        mCheckPermissionOnResume.add(permission);
    }

    @Override
    public void onRejectClicked() {
        if (updateControlledCall()) {
            // Rejects the incoming call through rejectIncomingEverywhere, not only locally.
            Instance.Calls.rejectIncomingEverywhere(mControlledCall);
        }
    }

    @Override
    public void onAnswerClicked() {
        // A plain answer uses DesiredMedia(true, false), while onAnswerVideoClicked uses
        // videoBothWays.
        answerCallWithMedia(new Call.DesiredMedia(true, false));
    }

    @Override
    public void onAnswerVideoClicked() {
        answerCallWithMedia(Call.DesiredMedia.videoBothWays());
    }

    private void answerCallWithMedia(Call.DesiredMedia desiredMedia) {
        if (updateControlledCall()) {
            Instance.Calls.answerIncoming(mControlledCall, desiredMedia);
        }
    }

    /**
     * Must reflect the state in the subclass's view; onMuteClicked and onPermissionDenied rely on
     * it.
     */
    public abstract void changeMuteState(boolean muteState);

    /**
     * Receives the icon for the current camera or the video-off icon.
     */
    public abstract void setCameraIcon(Drawable drawable);

    public interface CallActionListener {
        CallDialogManager getDialogManager();
    }

    /**
     * Holds the snack shown for a permission so it can be dismissed once that permission
     * is granted.
     * {@link #canDismissSnackForPermission(String)}
     */
    private static class SnackBarHolder {
        private String snackPermission;
        private Snackbar snack;

        public SnackBarHolder(@NonNull String snackPermission, @NonNull Snackbar snack) {
            this.snackPermission = snackPermission;
            this.snack = snack;
        }

        /**
         * Dismisses the snack if it belongs to the permission.
         *
         * @param permission which can dismiss the snack
         * @return true if permission does match snack
         */
        protected boolean canDismissSnackForPermission(@NonNull String permission) {
            // A snackbar for another permission is neither dismissed nor released.
            boolean canDismiss = permission.equals(this.snackPermission);
            if (!canDismiss) {
                return false;
            }//if

            if (snack != null) {
                snack.dismiss();
            }//if
            return true;
        }//canDismissSnackForPermission
    }//SnackBarHolder
}
