/*
 * Fills the conference form on HomeActivity, presses Join, and checks either the JitsiMeetActivity
 * it starts or the toast shown for an empty email. join returns the texts of the three fields,
 * each followed by a bar, so a form that Join cleared reads as three bars.
 */
package cz.dorvezo.softphone.jitsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.HomeActivity;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JitsiFragmentTest {
    /**
     * The field order here is the order in which join assigns its values: name, email, conference.
     */
    private static final int[] FIELDS = {R.id.display_name_view, R.id.email_view, R.id.conference_view};

    /** Fills the form's fields with the values, presses Join and returns the fields' texts. */
    private static String join(HomeActivity home, String... values) {
        String texts = "";
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) home.findViewById(FIELDS[i])).setText(values[i]);
        }
        home.findViewById(R.id.join_conference_btn).performClick();
        for (int field : FIELDS) {
            texts += ((TextView) home.findViewById(field)).getText() + "|";
        }
        return texts;
    }

    @Test
    public void joinStartsTheConferenceAndClearsTheFields() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("|||", join(home, "Alice", "alice@example.org", "standup"));
        // Masking with SOFT_INPUT_MASK_ADJUST compares only the adjust bits, so the window resizes
        // for the keyboard whatever other soft-input flags are set.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                home.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), started.getComponent().getClassName());
        Activity conference = Robolectric.buildActivity(JitsiMeetActivity.class, started).setup().get();
        // The conference screen's first content child is a TextView that sums up the conference
        // name and the user it received.
        TextView screen = (TextView) ((ViewGroup) conference.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Conference: standup\nUser: Alice <alice@example.org>", screen.getText().toString());
    }

    @Test
    public void anEmptyEmailGivesItsToastAndJoinsNothing() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the email empty, Join leaves the other two fields filled, shows the toast and
        // starts no activity.
        assertEquals("Alice||standup|", join(home, "Alice", "", "standup"));
        assertEquals(home.getString(R.string.please_enter_email_address), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
