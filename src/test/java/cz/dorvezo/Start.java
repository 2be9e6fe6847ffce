/*
 * Runs app activities under Robolectric as a launcher would and prints the text of the last screen
 * reached. It starts from the launch intent, or from the class named by the activity property. It
 * builds each activity, drives it to visible unless it finished in onCreate, and follows the next
 * activity it started until one stays open. The call property makes an incoming video call arrive
 * once, after the first activity that stays open; the picture property sets the picture the camera
 * sees.
 */
package cz.dorvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.core.CameraX;

import cz.dorvezo.libsoftphone.StandInRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * README's start (not a test): runs the launcher activity, or the one -Dactivity names, as the
 * host would and prints what the screen shows. Stand-in only: -Dpicture names an image file the
 * camera sees, -Dcall a peer whose video call comes in once the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        String caller = System.getProperty("call");
        if (System.getProperty("picture") != null) {
            CameraX.setStandInPicture(BitmapFactory.decodeFile(System.getProperty("picture")));
        }
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        while (true) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // An activity-alias entry names its real class in targetActivity; Class.forName on the
            // alias name itself would throw ClassNotFoundException.
            String cls = info.targetActivity != null ? info.targetActivity : info.name;
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).create();
            Activity activity = controller.get();
            // An activity that finished during onCreate is not taken any further through its
            // lifecycle.
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Only a finishing activity counts as forwarding; the else branch drops whatever a
            // live activity started, so the loop stops on that activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (caller != null && !activity.isFinishing()) {
                // The call is injected at most once because caller is then cleared. The activity
                // it opens is read from the application's shadow, since the call started it
                // outside the current activity.
                StandInRemote.incomingCall(caller, true);
                caller = null;
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } else if (!activity.isFinishing()) {
                next = null;
            }
            if (next == null) {
                System.out.println("== " + intent.getComponent().getClassName());
                print(activity.getWindow().getDecorView());
                return;
            }
            intent = next;
        }
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && (((TextView) view).length() > 0 || view instanceof EditText)) {
            TextView text = (TextView) view;
            System.out.println(view instanceof EditText ? "[field: " + text.getHint() + "] " + text.getText()
                    : view instanceof Button ? "[button: " + text.getText() + "]" : text.getText());
        }
    }
}
