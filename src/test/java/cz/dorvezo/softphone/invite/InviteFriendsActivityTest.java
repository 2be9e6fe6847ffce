/*
 * Drives InviteFriendsActivity in the invitation mode stored under the invitationMode preference.
 * Each test starts Instance, sets the mode, opens the screen through startInviteActivity with an
 * optional number, adds recipients through the address field and presses the invite button. The
 * checks cover the SMS intent that results, the toast for each missing input, the mode that hides
 * the message, and closing when there is no SMS app or no usable number.
 */
package cz.dorvezo.softphone.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private InviteFriendsActivity start(String mode, String number) {
        Instance.start(mApp);
        // commit writes the preference synchronously, so the activity already sees the mode when
        // it starts.
        Instance.preferences.edit().putString("invitationMode", mode).commit();
        InviteFriendsActivity.startInviteActivity(number);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();
    }

    private static void addRecipient(Activity activity, String number) {
        EditText input = activity.findViewById(R.id.address_input);
        input.setText(number);
        // Sending IME_ACTION_NEXT turns the typed text into a recipient, just as the keyboard's
        // next key does.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static void invite(Activity activity, String message) {
        ((EditText) activity.findViewById(R.id.invite_message_text)).setText(message);
        activity.findViewById(R.id.invite_button).performClick();
        // Idling runs whatever the click posted, such as toasts or the finish, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installSmsApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "sms.app";
        info.activityInfo.name = "sms.app.Compose";
        // Registering a handler for ACTION_SENDTO with an smsto: URI gives the device an SMS app;
        // tests that skip this call have none.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), info);
    }

    @Test
    public void smsModeOpensTheSmsAppWithTheNumbersAndTheMessage() {
        installSmsApp();
        InviteFriendsActivity activity = start("sms", "+420111222333");
        addRecipient(activity, "+420444555666");
        invite(activity, "Call me");

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipients follow smsto: joined by a comma, with the number the screen was started
        // with coming first.
        assertEquals("smsto:+420111222333,+420444555666", sms.getData().toString());
        assertEquals("Call me", sms.getStringExtra("sms_body"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMissingPieceGivesItsToastAndSendsNothing() {
        // Started with no number and no recipient added, the first press only asks for contacts.
        InviteFriendsActivity activity = start("sms", null);
        invite(activity, "Call me");
        assertEquals(mApp.getString(R.string.add_invite_contacts), ShadowToast.getTextOfLatestToast());

        addRecipient(activity, "+420444555666");
        invite(activity, "");
        assertEquals(mApp.getString(R.string.enter_invite_message), ShadowToast.getTextOfLatestToast());

        // A null active network makes the third press fail for lack of connectivity, even though
        // the recipient and message are now present.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        invite(activity, "Call me");
        assertEquals(mApp.getString(R.string.no_connectivity_message), ShadowToast.getTextOfLatestToast());

        // None of the three failures opens a dialog or closes the screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noneModeHidesTheMessageAndTheInviteIsSentWithoutSms() {
        installSmsApp();
        InviteFriendsActivity activity = start("none", "+420111222333");
        // In none mode the message field is hidden, so the invite is sent with the start number
        // alone.
        assertEquals(View.GONE, activity.findViewById(R.id.invite_message_text).getVisibility());

        activity.findViewById(R.id.invite_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());
        // No SMS screen or any other activity is started in this mode.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsModeWithoutAnSmsAppOrAnyNumberOpensNothingAndCloses() {
        // Without an SMS app, the screen shows the unsupported-device toast and closes.
        InviteFriendsActivity activity = start("sms", "+420111222333");
        invite(activity, "Call me");
        assertEquals(mApp.getString(R.string.device_donot_support_sms), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        installSmsApp();
        // With an SMS app installed, a recipient that is not a phone number still starts nothing,
        // and the screen closes.
        activity = start("sms", "alice");
        invite(activity, "Call me");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
