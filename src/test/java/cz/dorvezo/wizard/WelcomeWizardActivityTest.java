/*
 * Walks WelcomeWizardActivity through its pages under Robolectric and identifies each page by its
 * title text. Every click and every permission answer idles the main looper, so posted work runs
 * before the next check. The tests cover a first run from the EULA through four permission pages
 * and the battery page to the home alias. They also cover later starts, back navigation, a denied
 * required permission granted later in the settings and an optional denial that survives
 * recreation. tearDown clears Instance.preferences, which one test starts.
 */
package cz.dorvezo.wizard;

import static android.Manifest.permission.*;
import static cz.dorvezo.gui.R.string.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeWizardActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Instance.preferences = null;
    }

    private static ActivityController<WelcomeWizardActivity> start() {
        return Robolectric.buildActivity(WelcomeWizardActivity.class);
    }

    /**
     * Runs every task queued on the main looper, so page changes posted by the activity have
     * happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPage(int titleId, WelcomeWizardActivity activity) {
        assertEquals(mApp.getString(titleId), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void next(WelcomeWizardActivity activity) {
        click(activity.findViewById(R.id.next));
    }

    /** Answers the permission request as the user would. */
    private void answer(WelcomeWizardActivity activity, boolean grant) {
        // The permission request is recorded by Robolectric as a started activity; its extra holds
        // the permission names asked for.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // Without this grant, the result alone would say granted while later permission checks
            // would still report denied.
            shadowOf(mApp).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result is delivered as the activity result of the request intent, with one grant or
        // deny code per name.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    private static AlertDialog dialog(WelcomeWizardActivity activity) {
        return (AlertDialog) activity.getClarificationDialog().getDialog();
    }

    private void assertHomeOpened(WelcomeWizardActivity activity) {
        assertTrue(activity.isFinishing());
        // Home is reached through the activity alias, so the test compares with ALIAS_HOME rather
        // than a class name.
        assertEquals(WelcomeWizardActivity.ALIAS_HOME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WelcomeWizardActivity.isWizardDone());
    }

    @Test
    public void firstStartWalksTheWizardToHome() {
        // setup runs create, start and resume, so the first page is already shown.
        ActivityController<WelcomeWizardActivity> controller = start().setup();
        WelcomeWizardActivity activity = controller.get();
        assertPage(wizard_eula_title, activity);
        next(activity);
        // On each of these pages, Next fires the permission request, and granting it moves to the
        // next page.
        for (int title : new int[] {wizard_microphone_title, wizard_phone_title,
                wizard_contacts_title, wizard_location_title}) {
            assertPage(title, activity);
            next(activity);
            answer(activity, true);
        }
        assertPage(wizard_battery_title, activity);
        next(activity);
        // The battery page's Next asks the system to let the app ignore battery optimizations,
        // started for a result.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The shadow now reports the app as exempt; pause and resume let the activity see this
        // when it comes back to the front.
        shadowOf(mApp.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(mApp.getPackageName(), true);
        controller.pause().resume();
        // no phone maker's screen resolves here: that page is skipped
        assertHomeOpened(activity);
    }

    @Test
    public void laterStartGoesHomeOnlyWithNothingMissing() throws Exception {
        // The done file holds the current version, yet without permissions the activity stays
        // open.
        Files.write(WelcomeWizardActivity.getWizardDoneFile().toPath(), WelcomeWizardActivity.WIZARD_DONE_VERSION.getBytes());
        assertFalse(start().create().get().isFinishing());

        // Microphone, phone and contacts are enough to go home; location is not granted here.
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE,
                READ_CONTACTS);
        assertHomeOpened(start().create().get());
    }

    @Test
    public void backAndARequiredPermissionDenied() {
        ActivityController<WelcomeWizardActivity> controller = start().setup();
        WelcomeWizardActivity activity = controller.get();
        next(activity);
        // Back from the microphone page returns to the EULA, and back on the EULA does not finish
        // the activity.
        activity.onBackPressed();
        idle();
        assertPage(wizard_eula_title, activity);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        next(activity);

        // The first Next moved from the EULA to the microphone page; this one fires the microphone
        // request.
        next(activity);
        answer(activity, false);
        assertPage(wizard_microphone_title, activity);
        // A required permission's dialog has no negative button, so the wizard cannot move past
        // it; the neutral button opens the app's details in the settings.
        assertEquals(View.GONE, dialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mApp).getNextStartedActivity().getAction());

        // granted in the settings: back in the wizard, the page is passed
        shadowOf(mApp).grantPermissions(RECORD_AUDIO);
        // On resume the activity checks again and moves past the now granted microphone page.
        controller.pause().resume();
        idle();
        assertPage(wizard_phone_title, activity);
    }

    @Test
    public void anOptionalDenialContinuesAndThePageOutlivesRecreation() {
        Instance.start(mApp);
        // With addressBookEnabled false the contacts page is skipped.
        Instance.preferences.edit().putBoolean("addressBookEnabled", false).commit();
        // Microphone and phone are granted beforehand, so their pages are passed without a
        // request.
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        ActivityController<WelcomeWizardActivity> controller = start().setup();
        next(controller.get());
        // microphone and phone granted, contacts off: straight to location
        assertPage(wizard_location_title, controller.get());
        next(controller.get());
        answer(controller.get(), false);
        // For an optional permission the negative button continues to the next page.
        click(dialog(controller.get()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertPage(wizard_battery_title, controller.get());

        // The battery page is still shown after recreation, so the current page outlives the
        // activity being rebuilt.
        controller.recreate();
        assertPage(wizard_battery_title, controller.get());
    }
}
