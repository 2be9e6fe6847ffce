/*
 * Drives the call screen through incoming calls under Robolectric. Each test registers a back and
 * a front camera, makes a call arrive through StandInRemote, builds CallActivity from the intent
 * the app started, then clicks its buttons and compares views with the state Instance reports. The
 * tests cover answering, mute, the camera switch, a conference hangup, permission snackbars,
 * video-view visibility and silence after the screen is destroyed. tearDown hangs up every call
 * that GuiCallHandler still controls and destroys the activity, so neither a call nor a screen
 * carries over into the next test.
 */
package cz.dorvezo.softphone.call;

import static cz.dorvezo.camera.CameraFragmentTest.addCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Application;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.StandInRemote;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.libsoftphone.event.CallEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private final android.app.Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<CallActivity> mController;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Camera "0" is the back camera, so every test starts on the rear camera, and a single
        // camera click should move to the front one.
        Instance.Video.switchCamera("0");
        // Unmuting first means that isMuted after a click proves the click itself muted the call.
        Instance.Audio.setMuted(false);
        Application.instance().start();
    }

    @After
    public void tearDown() {
        // This loops rather than hanging up once, because another call, such as a conference
        // participant, can still be controlled after the first hangup.
        while (GuiCallHandler.getInstance().getControlledCall() != null) {
            Instance.Calls.hangup(GuiCallHandler.getInstance().getControlledCall());
        }
        // mController is null when no test rang, or when a test has already destroyed the screen
        // itself, which avoids a second destroy.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /** A call comes in from the peer; returns the call screen it opened. */
    private CallActivity ring(boolean video) {
        StandInRemote.incomingCall("Alice", video);
        // The call screen is opened by the app, not by the test, so the test takes the started
        // intent, checks its target and builds the activity from that intent.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(CallActivity.class, intent).setup();
        return mController.get();
    }

    private static void click(CallActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling one second lets posted and delayed UI updates run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int cameraIcon(CallActivity activity) {
        // Index 1 of the compound drawables is the top one, and getCreatedFromResId tells which
        // icon resource it came from.
        return shadowOf(((Button) activity.findViewById(R.id.call_camera)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static String snackText(CallActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when no snackbar view exists, which is how the tests check that a snack has
        // gone away.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void incomingCallIsAnsweredControlledAndHungUp() {
        // Both permissions are granted so that answering with video proceeds without any snackbar.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CallActivity activity = ring(true);
        CallEvent call = GuiCallHandler.getInstance().getControlledCall();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.call_peer_name)).getText().toString());
        // Before the call is answered, the answer controls are shown and the hangup button is
        // gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_answer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.call_hangup).getVisibility());

        click(activity, R.id.call_answer_video);
        assertEquals(Call.State.Established, Instance.Calls.getState(call));
        assertEquals(View.GONE, activity.findViewById(R.id.call_answer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.outgoing_video_view).getVisibility());

        click(activity, R.id.call_mute);
        assertTrue(Instance.Audio.isMuted());
        assertTrue(activity.findViewById(R.id.call_mute).isSelected());

        click(activity, R.id.call_camera);
        // With exactly one back and one front camera, the camera button switches straight to the
        // other camera and updates its icon.
        assertEquals(CameraInfo.Position.Front, Instance.Video.getCurrentCamera().position);
        assertEquals(R.drawable.ic_camera_front_24dp, cameraIcon(activity));

        // A second call joins the conference, and the screen's hangup must end both the joined
        // call and the original one.
        CallEvent joined = StandInRemote.joinConference(call, "Bob");
        click(activity, R.id.call_hangup);
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
        assertEquals(Call.State.Terminated, Instance.Calls.getState(joined));
        assertNull(GuiCallHandler.getInstance().getControlledCall());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowSnacksThatGoOnceGranted() {
        // microphone: Settings; a resume after the grant clears the snack
        CallActivity activity = ring(false);
        // No permission was granted and no rationale applies, so the snack reports a permanent
        // denial and offers Settings as its action.
        click(activity, R.id.call_answer_video);
        assertEquals(mApp.getString(R.string.microphone_denied_permanently), snackText(activity, R.id.snackbar_text));
        assertEquals(mApp.getString(R.string.settings), snackText(activity, R.id.snackbar_action));
        // With the microphone still denied, mute opens a dialog, and its positive button starts
        // the app's details screen in system Settings.
        click(activity, R.id.call_mute);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mApp).getNextStartedActivity().getAction());
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pausing and resuming makes the screen recheck permissions, which removes the microphone
        // snack now that it is granted.
        mController.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackText(activity, R.id.snackbar_text));

        // camera with a rationale: the button asks the system; a grant clears the snack
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(activity, R.id.call_camera);
        assertEquals(mApp.getString(R.string.camera_denied_permanently), snackText(activity, R.id.snackbar_text));
        // While the camera is denied, the camera button shows the video-off icon.
        assertEquals(R.drawable.ic_videocam_off_24dp, cameraIcon(activity));
        // The snack action requests the permission; the result is then delivered by hand with the
        // request code the shadow recorded.
        click(activity, R.id.snackbar_action);
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackText(activity, R.id.snackbar_text));
    }

    @Test
    public void microphoneSnackWithARationaleAsksTheSystem() {
        // When a rationale should be shown, the microphone snack offers a grant action that asks
        // the system, instead of pointing to Settings.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        CallActivity activity = ring(false);
        click(activity, R.id.call_answer_video);
        assertEquals(mApp.getString(R.string.form_permissions_grant), snackText(activity, R.id.snackbar_action));
        click(activity, R.id.snackbar_action);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void videoViewsFollowTheStreams() {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CallActivity activity = ring(false);
        View incoming = activity.findViewById(R.id.incoming_video_view);
        // The incoming video view stays invisible until the remote side turns its video on.
        assertEquals(View.INVISIBLE, incoming.getVisibility());
        StandInRemote.setVideo(GuiCallHandler.getInstance().getControlledCall(), true);
        assertEquals(View.VISIBLE, incoming.getVisibility());

        // The plain answer button answers without sending video, so the outgoing view stays
        // invisible and the camera icon shows video off.
        click(activity, R.id.call_answer);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.outgoing_video_view).getVisibility());
        assertEquals(R.drawable.ic_videocam_off_24dp, cameraIcon(activity));
    }

    @Test
    public void destroyedScreenGetsNoMoreEvents() {
        ring(false);
        // The screen is destroyed while the call is still ringing; mController is cleared so
        // tearDown does not destroy it again.
        mController.pause().stop().destroy();
        mController = null;
        // Clearing the log means that only output caused by the answer and the hangup below is
        // searched for the BaseCallFragment tag.
        ShadowLog.clear();
        CallEvent call = GuiCallHandler.getInstance().getControlledCall();
        Instance.Calls.answerIncoming(call, Call.DesiredMedia.videoBothWays());
        Instance.Calls.hangup(call);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("BaseCallFragment")));
    }
}
