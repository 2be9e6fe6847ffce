/*
 * Shows the camera preview through CameraXController and, as the hosting activity asks, the
 * shutter, lens switch, flash cycle and torch buttons. The host implements CameraFragmentInterface
 * and supplies the use case and flash UI bits. onCreateView wires the buttons, and onViewCreated
 * creates the controller. The controller's callbacks then keep the flash label and the visibility
 * of the flash and torch buttons in step. An orientation listener passes the device rotation to
 * the controller while the view exists. The system bars stay hidden from onViewCreated until
 * onDestroyView.
 */
package cz.dorvezo.camera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.TorchState;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.R;
import cz.dorvezo.util.MediaType;

import java.io.File;

/**
 * The camera screen over CameraXController: the preview and, as the host asks, the capturing UI
 * (shutter, lens switch, flash cycle) and a torch button. Hides the system bars while shown.
 */
public class CameraFragment extends Fragment implements
        CameraXController.OnCameraStartedCallback, ImageCapture.OnImageSavedCallback {
    private static final Log LOG = new Log(CameraFragment.class);

    /** Surface rotations by device orientation quadrant (0, 90, 180, 270 degrees). */
    private static final int[] ROTATIONS = {
            Surface.ROTATION_0, Surface.ROTATION_270, Surface.ROTATION_180, Surface.ROTATION_90};
    /** Labels of the flash button by ImageCapture flash mode (AUTO, ON, OFF). */
    private static final int[] FLASH_LABELS = {
            R.string.camera_flash_auto, R.string.camera_flash_on, R.string.camera_flash_off};

    /**
     * Implemented by the activity that hosts the fragment.
     */
    public interface CameraFragmentInterface {
        /**
         * Called in onViewCreated before the controller is made; restoreSystemBars undoes it in
         * onDestroyView.
         */
        void hideSystemBars();

        void restoreSystemBars();

        /** @return CameraXController's USE_CASE_ bits */
        int getCameraUseCase();

        /**
         * Read once in onCreateView; when false, the camera_controls group is hidden.
         */
        boolean shouldShowCapturingUi();

        /** @return CameraXController's FLASH_UI_ bits */
        int getFlashUiModeSetting();

        /**
         * Called from onCameraStarted, after the flash UI is updated and the torch observer is set
         * up.
         */
        default void onCameraStarted() {
        }

        /**
         * Called with the file the controller saved; this fragment always passes MediaType.IMAGE.
         */
        default void onImageCaptured(File image, MediaType type) {
        }
    }

    /**
     * The attached activity, set in onAttach and used for every host callback.
     */
    private CameraFragmentInterface mHost;
    /**
     * Created in onViewCreated; the click handlers and setOnImageAnalyzeCallback dereference it.
     */
    private CameraXController mController;
    private OrientationEventListener mOrientationListener;
    private Button mFlashButton;
    private ToggleButton mTorchButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement CameraFragmentInterface.
        mHost = (CameraFragmentInterface) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        view.findViewById(R.id.camera_controls)
                .setVisibility(mHost.shouldShowCapturingUi() ? View.VISIBLE : View.GONE);
        // The lambdas read mController at click time; it is assigned later, in onViewCreated.
        view.findViewById(R.id.camera_shutter).setOnClickListener(v -> mController.captureImage());
        view.findViewById(R.id.camera_switch).setOnClickListener(v -> mController.switchCameraFacing());
        mFlashButton = view.findViewById(R.id.camera_flash);
        mFlashButton.setOnClickListener(v -> mController.cycleFlashMode());
        mTorchButton = view.findViewById(R.id.camera_torch);
        mTorchButton.setOnClickListener(v -> mController.toggleCameraTorch());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHost.hideSystemBars();
        // The use case and flash UI bits are read from the host once, when the controller is
        // built.
        mController = new CameraXController(this, this, view.findViewById(R.id.camera_preview),
                mHost.getCameraUseCase(), mHost.getFlashUiModeSetting());
        mController.registerOnImageSavedCallback(this);
        // A lens switch can land on a lens without a flash unit, so button visibility is
        // recomputed.
        mController.registerCameraFacingChangedCallback(lensFacing -> updateFlashUi());
        // The flash mode indexes FLASH_LABELS directly, so it must be 0, 1 or 2 (AUTO, ON, OFF).
        mController.registerFlashModeChangedCallback(
                flashMode -> mFlashButton.setText(FLASH_LABELS[flashMode]));
        mOrientationListener = new OrientationEventListener(requireContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Adding 45 rounds to the nearest quadrant. For example, 100 degrees gives 145
                    // / 90 = 1, which selects ROTATION_270. At 350 degrees, 395 / 90 = 4, and % 4
                    // wraps it to 0, which selects ROTATION_0.
                    mController.setOrientation(ROTATIONS[(orientation + 45) / 90 % 4]);
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void onDestroyView() {
        // Stops the sensor callbacks that would otherwise keep reaching the controller after the
        // view is gone.
        mOrientationListener.disable();
        mHost.restoreSystemBars();
        super.onDestroyView();
    }

    /**
     * Works only after onViewCreated, since the controller is created there.
     */
    public void setOnImageAnalyzeCallback(CameraXController.ImageAnalyzeCallback callback) {
        mController.setImageAnalysisCallback(callback);
    }

    @Override
    public void onCameraStarted() {
        updateFlashUi();
        // A null torch state leaves the torch button unsynced. The observer is bound to the view's
        // lifecycle, so it stops when the view is destroyed.
        LiveData<Integer> torchState = mController.getTorchState();
        if (torchState != null) {
            torchState.observe(getViewLifecycleOwner(), state -> mTorchButton.setChecked(state == TorchState.ON));
        }
        mHost.onCameraStarted();
    }

    /** Shows the flash and torch buttons as the host asks, on a lens with a flash unit. */
    private void updateFlashUi() {
        int flashUi = mHost.getFlashUiModeSetting();
        boolean flash = mController.isFlashAvailable();
        // Each button shows only if the current lens has a flash and the host set its bit. For
        // example, with FLASH_UI_TORCH alone, the flash button is gone and the torch button shows.
        mFlashButton.setVisibility(flash && (flashUi & CameraXController.FLASH_UI_REGULAR) != 0
                ? View.VISIBLE : View.GONE);
        mTorchButton.setVisibility(flash && (flashUi & CameraXController.FLASH_UI_TORCH) != 0
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCameraFailure() {
        // A long toast, then the hosting activity finishes, so the screen does not stay without a
        // camera.
        AndroidUtil.toast(true, R.string.camera_failure);
        requireActivity().finish();
    }

    @Override
    public void onImageSaved(@NonNull File file) {
        mHost.onImageCaptured(file, MediaType.IMAGE);
    }

    @Override
    public void onError(int error, @NonNull String message, @Nullable Throwable cause) {
        // The failure is logged and shown briefly; the host gets no callback.
        LOG.error("Capture failed: %s", message);
        AndroidUtil.toast(false, R.string.camera_capture_failed);
    }
}
