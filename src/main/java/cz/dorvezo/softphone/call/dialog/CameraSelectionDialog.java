/*
 * Builds the choices for a call-action dialog: a no-camera entry, then front and rear entries for
 * the positions in the given set. It also records which entry matches the camera in use so the
 * adapter can mark it. Clicks and icons are resolved by comparing an entry's text with the three
 * label constants, so all three lookups depend on those labels being distinct. init must run
 * before the adapter is requested or an item is clicked, because it creates the list and stores
 * the listener.
 */
package cz.dorvezo.softphone.call.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.softphone.call.adapter.CallActionItemAdapter;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CameraSelectionDialog extends CallActionDialogFragment {

    /**
     * The labels are read once, when the class is initialised. The same strings serve both as
     * display text and as the keys that onItemClick and getItemDrawable match against.
     */
    public static final String LABEL_NO_CAMERA = AndroidUtil.getString(R.string.lbl_no_camera);
    public static final String LABEL_FRONT_CAMERA = AndroidUtil.getString(R.string.lbl_front_camera);
    public static final String LABEL_REAR_CAMERA = AndroidUtil.getString(R.string.lbl_rear_camera);

    private List<SpannableString> mCameras;
    /**
     * Stays 0, the no-camera entry, when the current camera's position is neither a present front
     * nor a present rear camera.
     */
    private int mActivePosition;
    private CallDialogManager.CameraDialogListener mCameraDialogListener;

    public void init(@NonNull Set<CameraInfo.Position> availableCameras,
            CallDialogManager.CameraDialogListener cameraDialogListener) {
        mCameraDialogListener = cameraDialogListener;
        mCameras = new ArrayList<>();
        // The no-camera entry is always index 0, so selecting it stops video whatever cameras
        // exist.
        mCameras.add(Util.getFontSpannableString(LABEL_NO_CAMERA));

        // Only the position of the current camera is compared here, not its id.
        CameraInfo current = Instance.Video.getCurrentCamera();
        if (availableCameras.contains(CameraInfo.Position.Front)) {
            if (current.position == CameraInfo.Position.Front) {
                // The front entry always directly follows the no-camera entry, so its index is
                // fixed at 1.
                mActivePosition = 1;
            }

            mCameras.add(Util.getFontSpannableString(LABEL_FRONT_CAMERA));
        }

        if (availableCameras.contains(CameraInfo.Position.Back)) {
            if (current.position == CameraInfo.Position.Back) {
                // Rear takes the next index of the list built so far: 2 after front, else 1.
                mActivePosition = mCameras.size();
            }

            mCameras.add(Util.getFontSpannableString(LABEL_REAR_CAMERA));
        }
    }

    @Override
    protected CameraAdapter getAdapter() {
        return new CameraAdapter(getActivity(), mCameras, mActivePosition);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toString on the spannable gives back the plain label text, which is compared with the
        // constants below.
        String stringId = mCameras.get(position).toString();
        if (LABEL_NO_CAMERA.equals(stringId)) {
            // Position.Unknown stands for stopping video, matching the no-camera label.
            mCameraDialogListener.onCameraSwitchClicked(CameraInfo.Position.Unknown);
        } else if (LABEL_FRONT_CAMERA.equals(stringId)) {
            mCameraDialogListener.onCameraSwitchClicked(CameraInfo.Position.Front);
        } else if (LABEL_REAR_CAMERA.equals(stringId)) {
            mCameraDialogListener.onCameraSwitchClicked(CameraInfo.Position.Back);
        }//if
    }//onItemClick

    public class CameraAdapter extends CallActionItemAdapter {

        public CameraAdapter(Context context, List<SpannableString> items, int activePosition) {
            super(context, items, activePosition);
        }

        @Override
        protected Drawable getItemDrawable(int position) {
            // Entries are matched by text, as in onItemClick, so an icon follows its label
            // wherever it sits in the list.
            String stringId = getItem(position).toString();
            if (LABEL_NO_CAMERA.equals(stringId)) {
                return Theme.getDrawable("@ic_videocam_off_24dp");
            } else if (LABEL_FRONT_CAMERA.equals(stringId)) {
                return Theme.getDrawable("@ic_camera_front_24dp");
            } else if (LABEL_REAR_CAMERA.equals(stringId)) {
                return Theme.getDrawable("@ic_camera_rear_24dp");
            } else {
                // Text matching no label gets no icon.
                return null;
            }
        }//getItemDrawable
    }//CameraAdapter
}//class CameraSelectionDialog
