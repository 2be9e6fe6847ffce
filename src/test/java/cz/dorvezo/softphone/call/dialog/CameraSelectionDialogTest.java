/*
 * Shows CameraSelectionDialog on a bare AppCompatActivity and inspects the list inside its
 * AlertDialog: the rows, their icons, which row is activated for the current camera, and what a
 * click reports. show keeps the dialog in a field, and the callback writes the chosen position
 * into another field, so a test can check both the choice and the dismissal after a click.
 */
package cz.dorvezo.softphone.call.dialog;

import static cz.dorvezo.camera.CameraFragmentTest.addCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameraSelectionDialogTest {
    private CameraInfo.Position mChosen;
    private CameraSelectionDialog mDialog;

    private ListView show(Set<CameraInfo.Position> cameras) {
        mDialog = new CameraSelectionDialog();
        // The callback only records the chosen position, so the test can read it after the click.
        mDialog.init(cameras, position -> mChosen = position);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        mDialog.show(activity.getSupportFragmentManager(), "cameras");
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the first child of the AlertDialog's custom view container.
        return (ListView) ((android.view.ViewGroup) ((AlertDialog) mDialog.getDialog())
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static TextView row(ListView list, int position) {
        // Asking the adapter for a fresh row view avoids depending on whether the ListView has
        // laid out its children.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheCamerasMarksTheActiveOneAndPassesTheChoice() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Instance.Video.switchCamera("1");
        ListView list = show(EnumSet.of(CameraInfo.Position.Front, CameraInfo.Position.Back));
        // The expected rows are a no-camera row first, then the front and rear cameras, each with
        // its own icon.
        int[] icons = {R.drawable.ic_videocam_off_24dp, R.drawable.ic_camera_front_24dp, R.drawable.ic_camera_rear_24dp};
        String[] labels = {"No camera", "Front camera", "Rear camera"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], row(list, i).getText().toString());
            assertEquals(icons[i], shadowOf(row(list, i).getCompoundDrawablesRelative()[0]).getCreatedFromResId());
            // Camera "1" is the front camera, so only row 1 is activated.
            assertEquals(i == 1, row(list, i).isActivated());
        }

        // Clicking row 2 reports Back to the callback and removes the dialog.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraInfo.Position.Back, mChosen);
        assertFalse(mDialog.isAdded());
    }

    @Test
    public void rearCameraWithoutFrontIsMarkedAtItsRow() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Instance.Video.switchCamera("0");
        // Unknown gets no row of its own here: only the no-camera row and the rear row appear, and
        // the rear row at index 1 is activated because camera "0" is the back one.
        ListView list = show(EnumSet.of(CameraInfo.Position.Back, CameraInfo.Position.Unknown));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 1).isActivated());
    }
}
