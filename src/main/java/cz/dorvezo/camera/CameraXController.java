/*
 * Wraps CameraX so a Fragment or Activity can run preview, still capture, video recording and
 * frame analysis on one lens. The constructor requests the process camera provider. When it
 * resolves on the main thread, the controller measures the display, picks a lens and calls
 * bindCameraUseCases, which builds each use case requested by the bit flags and binds them to the
 * owner's lifecycle. A single mMediaType field marks whether an image or video capture is in
 * progress. Capture methods set it, and the CameraX save callbacks, which this class implements
 * itself, reset it and forward results to registered listeners. Lens switches, orientation changes
 * and flash changes rebuild or update the bound use cases and notify their own listener lists, and
 * lifecycle ON_DESTROY unbinds everything.
 */
package cz.dorvezo.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.impl.VideoCaptureConfig;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.R;
import cz.dorvezo.util.MediaType;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the CameraX save callbacks itself, so every capture started here reports back through
 * onImageSaved, onError or onVideoSaved before the registered listeners hear of it.
 */
public class CameraXController implements
        LifecycleEventObserver, ImageCapture.OnImageSavedCallback, VideoCapture.OnVideoSavedCallback {

    private static final Log LOG = new Log(CameraXController.class);

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({USE_CASE_NONE, USE_CASE_PREVIEW, USE_CASE_IMAGE_CAPTURE, USE_CASE_VIDEO_CAPTURE, USE_CASE_IMAGE_ANALYSIS})
    public @interface UseCase {
    }

    /**
     * Each use case owns one bit, so flags combine with |, e.g. USE_CASE_PREVIEW |
     * USE_CASE_IMAGE_CAPTURE is 0b11, and isUseCaseRequested tests them with &.
     */
    public static final int USE_CASE_NONE = 0b0;
    public static final int USE_CASE_PREVIEW = 0b1;
    public static final int USE_CASE_IMAGE_CAPTURE = 0b10;
    public static final int USE_CASE_VIDEO_CAPTURE = 0b100;
    public static final int USE_CASE_IMAGE_ANALYSIS = 0b1000;

    /**
     * Shortest recording in milliseconds; endVideoCapture delays the stop so a recording lasts at
     * least this long.
     */
    private static final int MINIMAL_VIDEO_LENGTH = 1_000;

    /**
     * Busy marker: UNKNOWN means idle, IMAGE or VIDEO means a capture is running. Captures start
     * only from UNKNOWN, and the save callbacks set it back.
     */
    private MediaType mMediaType = MediaType.UNKNOWN;

    /**
     * Surface rotation used as target rotation for every use case built; setOrientation changes it
     * and rebuilds image and video capture.
     */
    private int mOrientation = Surface.ROTATION_0;
    /**
     * Kept even when there is no image use case, so each ImageCapture built later starts with this
     * mode.
     */
    private int mFlashMode = ImageCapture.FLASH_MODE_OFF;
    private int mFlashUIMode;
    /**
     * Bit set of requested use cases, fixed at construction.
     */
    private int mUseCase;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FLASH_UI_NONE, FLASH_UI_REGULAR, FLASH_UI_TORCH})
    public @interface FlashUiMode {
    }

    /**
     * Bit values for the flash UI mode that the constructor stores in mFlashUIMode.
     */
    public static final int FLASH_UI_NONE = 0b0;
    public static final int FLASH_UI_REGULAR = 0b1;
    public static final int FLASH_UI_TORCH = 0b10;

    /**
     * Lens that bindCameraUseCases selects; start-up prefers the back lens and falls back to the
     * front one.
     */
    @CameraSelector.LensFacing
    private int mLensFacing = CameraSelector.LENS_FACING_BACK;

    private LifecycleOwner mLifecycleOwner;
    /**
     * Null until the provider future completes, which is why destroyCameraController checks it
     * before unbinding.
     */
    private ProcessCameraProvider mCameraProvider;
    /**
     * Taken from the camera returned by the last full bind; toggleCameraTorch does nothing while
     * it is null.
     */
    private CameraControl mCameraControl;
    private ImageCapture mImageUseCase;
    private VideoCapture mVideoUseCase;
    private Preview mPreviewUseCase;
    private ImageAnalysis mImageAnalysisUseCase;
    private PreviewView mPreviewView;
    /**
     * elapsedRealtime at recording start, compared in endVideoCapture against
     * MINIMAL_VIDEO_LENGTH.
     */
    private long mVideoRecordingStart;
    /**
     * Display size in pixels, used as target resolution for preview and analysis.
     */
    private Size mPreviewSize;

    /**
     * Selector from the last full bind, reused by setOrientation so rebuilt use cases attach to
     * the same lens.
     */
    private CameraSelector mCameraSelector;

    public ListenableFuture<ProcessCameraProvider> mCameraProviderFuture;
    /**
     * Single thread running the analyzer; replaced each time the analysis use case is built and
     * shut down by destroyCameraController.
     */
    private ExecutorService mImageAnalysisExecutor;
    /**
     * Volatile because it is set from the caller's thread and read on the analysis thread for
     * every frame.
     */
    private volatile ImageAnalyzeCallback mOnImageAnalysisCallback;

    private ArrayList<ImageCapture.OnImageSavedCallback> mOnImageSavedCallbacks;
    private ArrayList<VideoCapture.OnVideoSavedCallback> mOnVideoSavedCallbacks;
    private ArrayList<CameraFacingChangedCallback> mCameraFacingChangedCallbacks;
    private ArrayList<FlashModeChangedCallback> mFlashModeChangedCallbacks;

    /**
     * Display width over height: the target ratio for preview always, and for image and video
     * capture at ROTATION_0 and ROTATION_180.
     */
    private Rational mScreenAspectRatio;

    public interface CameraFacingChangedCallback {
        void cameraFacingSet(@CameraSelector.LensFacing int lensFacing);
    }

    public interface FlashModeChangedCallback {
        void flashModeChanged(@ImageCapture.FlashMode int flashMode);
    }

    public interface ImageAnalyzeCallback {
        void analyze(ImageProxy image);
    }

    public interface OnCameraStartedCallback {
        void onCameraStarted();

        void onCameraFailure();
    }

    /**
     * Only a Fragment or an Activity is accepted; any other owner gets onCameraFailure and the
     * controller stays unstarted. onCameraStarted, or onCameraFailure after a failed provider
     * lookup, runs on the main thread once the provider resolves; early failures call
     * onCameraFailure synchronously from here.
     */
    public CameraXController(@NonNull LifecycleOwner lifecycleOwner,
                             @NonNull OnCameraStartedCallback onCameraStartedCallback,
                             @Nullable PreviewView previewView,
                             @UseCase int useCaseFlags,
                             @FlashUiMode int flashUiMode
    ) {
        mLifecycleOwner = lifecycleOwner;

        mPreviewView = previewView;
        mUseCase = useCaseFlags;

        mOnImageSavedCallbacks = new ArrayList<>();
        mOnVideoSavedCallbacks = new ArrayList<>();
        mCameraFacingChangedCallbacks = new ArrayList<>();
        mFlashModeChangedCallbacks = new ArrayList<>();

        Context context;
        if (lifecycleOwner instanceof Fragment) {
            Fragment owner = (Fragment) lifecycleOwner;
            context = owner.getContext();
            // The Fragment is observed through its view lifecycle, so destroying the view unbinds
            // the camera, while binding itself uses the Fragment as owner.
            owner.getViewLifecycleOwner().getLifecycle().addObserver(this);
        } else if (lifecycleOwner instanceof Activity) {
            context = ((Activity) lifecycleOwner).getBaseContext();
            lifecycleOwner.getLifecycle().addObserver(this);
        } else {
            onCameraStartedCallback.onCameraFailure();
            LOG.fail("Wrong type of lifecycleOwner.");
            return;
        }

        try {
            // An IllegalStateException anywhere in this block is treated as a start-up failure.
            mCameraProviderFuture = ProcessCameraProvider.getInstance(context);
            // Start-up is abandoned when neither a back nor a front camera is reported. This check
            // runs before the provider future completes.
            if (!isCameraAvailable(CameraSelector.LENS_FACING_BACK) && !isCameraAvailable(CameraSelector.LENS_FACING_FRONT)) {
                onCameraStartedCallback.onCameraFailure();
                return;
            }
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage());
            onCameraStartedCallback.onCameraFailure();
            return;
        }

        // All binding happens in this listener, so capture calls made before onCameraStarted find
        // no use cases built.
        mCameraProviderFuture.addListener(() -> {
            try {
                mCameraProvider = mCameraProviderFuture.get();

                DisplayMetrics metrics;
                // A PreviewView attached to a display gives that display's full real size; an
                // unattached view has no display, so app-wide metrics are used instead.
                if (mPreviewView != null && mPreviewView.getDisplay() != null) {
                    metrics = new DisplayMetrics();
                    mPreviewView.getDisplay().getRealMetrics(metrics);
                } else {
                    metrics = AndroidUtil.getDisplayMetrics();
                }
                // E.g. a 1080 x 2340 display gives a 1080x2340 target size and a 1080/2340 aspect
                // ratio.
                mPreviewSize = new Size(metrics.widthPixels, metrics.heightPixels);
                mScreenAspectRatio = new Rational(metrics.widthPixels, metrics.heightPixels);

                mFlashUIMode = flashUiMode;

                if (isCameraAvailable(CameraSelector.LENS_FACING_BACK)) {
                    mLensFacing = CameraSelector.LENS_FACING_BACK;
                } else {
                    if (isCameraAvailable(CameraSelector.LENS_FACING_FRONT)) {
                        mLensFacing = CameraSelector.LENS_FACING_FRONT;
                    } else {
                        LOG.fail("There is no possible camera facing to choose from! Cannot initialize camera.");
                        onCameraStartedCallback.onCameraFailure();
                        return;
                    }
                }

                // Binding must follow the lens choice because the selector is built from
                // mLensFacing.
                bindCameraUseCases();

                onCameraStartedCallback.onCameraStarted();
            } catch (ExecutionException | InterruptedException e) {
                onCameraStartedCallback.onCameraFailure();
                LOG.error(e.getMessage());
            }
        }, ContextCompat.getMainExecutor(context));
    }

    public CameraXController(@NonNull LifecycleOwner lifecycleOwner,
                             @NonNull OnCameraStartedCallback onCameraStartedCallback,
                             @UseCase int useCaseFlags,
                             @FlashUiMode int flashUiMode) {
        // Without a PreviewView no preview use case is bound, even if USE_CASE_PREVIEW is set.
        this(lifecycleOwner, onCameraStartedCallback, null, useCaseFlags, flashUiMode);
    }

    @Override
    public void onStateChanged(
            @NonNull LifecycleOwner source,
            @NonNull Lifecycle.Event event
    ) {
        // Only ON_DESTROY is acted on; it unbinds every use case and stops the analysis thread.
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroyCameraController();
        }
    }

    @SuppressLint("RestrictedApi")
    public boolean isFlashAvailable() {
        try {
            // Uses the static CameraX info lookup for mLensFacing; a lens whose info is
            // unavailable counts as having no flash.
            CameraInfo cameraInfo = CameraX.getCameraInfo(CameraX.getCameraWithLensFacing(mLensFacing));
            return cameraInfo.hasFlashUnit();
        } catch (CameraInfoUnavailableException e) {
            return false;
        }
    }

    @SuppressLint("RestrictedApi")
    public static boolean isCameraAvailable(@CameraSelector.LensFacing int lensFacing) {
        try {
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();
            return CameraX.hasCamera(cameraSelector);
        } catch (CameraInfoUnavailableException | IllegalStateException e) {
            LOG.warning(e.getMessage());
            return false;
        }
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    public LiveData<Integer> getTorchState() {
        try {
            // Queries the lens in use, as mLensFacing holds it. Returns null when its info is
            // unavailable.
            final CameraInfo cameraInfo = CameraX.getCameraInfo(CameraX.getCameraWithLensFacing(mLensFacing));
            return cameraInfo.getTorchState();
        } catch (CameraInfoUnavailableException e) {
            return null;
        }
    }

    // Output file
    static File getTempOutputFile(MediaType type) {
        if (type == MediaType.UNKNOWN) {
            LOG.bug("None type passed to getTempOutputFile");
        }

        // The timestamp is fed into a string resource template to form the file-name prefix.
        CharSequence baseName = DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());

        int templateText;
        String extension;
        if (type == MediaType.IMAGE) {
            templateText = R.string.captured_image_name;
            extension = ".jpg";
        } else {
            templateText = R.string.captured_video_name;
            extension = ".mp4";
        }

        String fileName = AndroidUtil.getString(templateText, baseName);

        try {
            // createTempFile places the file in the default temporary directory and inserts random
            // characters between prefix and extension, so two captures in the same second still
            // get distinct files; null is returned on IOException.
            return File.createTempFile(fileName, extension);
        } catch (IOException e) {
            LOG.fail(e.getMessage());
            return null;
        }
    }

    @SuppressLint("RestrictedApi")
    private Preview setupPreviewUseCase(Size size, PreviewView previewView) {
        Preview.Builder builder = new Preview.Builder()
                .setTargetName("Preview")
                .setTargetResolution(size)
                .setTargetAspectRatioCustom(mScreenAspectRatio)
                .setTargetRotation(mOrientation);

        Preview useCase = builder.build();
        useCase.setPreviewSurfaceProvider(previewView.getPreviewSurfaceProvider());
        return useCase;
    }

    @SuppressLint("RestrictedApi")
    private ImageCapture setupImageUseCase() {
        ImageCapture.Builder builder = new ImageCapture.Builder()
                .setTargetName("ImageCapture")
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setFlashMode(mFlashMode);

        // inverts the aspect ratio for 90 and 270 degree rotations
        if (mOrientation == Surface.ROTATION_90 || mOrientation == Surface.ROTATION_270) {
            // E.g. 1080:2340 becomes 2340:1080, a landscape ratio matching the rotated target.
            builder.setTargetAspectRatioCustom(new Rational(mScreenAspectRatio.getDenominator(), mScreenAspectRatio.getNumerator()));
        } else {
            builder.setTargetAspectRatioCustom(mScreenAspectRatio);
        }

        return builder.setTargetRotation(mOrientation).build();
    }

    @SuppressLint("RestrictedApi")
    private VideoCapture setupVideoUseCase() {
        // Follows the same rotation and ratio rules as image capture.
        VideoCaptureConfig.Builder builder = new VideoCaptureConfig.Builder();

        builder.setTargetRotation(mOrientation);
        if (mOrientation == Surface.ROTATION_90 || mOrientation == Surface.ROTATION_270) {
            builder.setTargetAspectRatioCustom(new Rational(mScreenAspectRatio.getDenominator(), mScreenAspectRatio.getNumerator()));
        } else {
            builder.setTargetAspectRatioCustom(mScreenAspectRatio);
        }
        return builder.build();
    }

    private ImageAnalysis setupImageAnalysisUseCase() {
        // KEEP_ONLY_LATEST drops older frames when analysis falls behind, so the callback sees the
        // newest frame rather than a queue.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(mPreviewSize)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        // A fresh executor each build, since destroyCameraController shuts down the previous one
        // before every rebind.
        mImageAnalysisExecutor = Executors.newSingleThreadExecutor();
        imageAnalysis.setAnalyzer(mImageAnalysisExecutor, image -> {
            // Read per frame, so setting or clearing the callback takes effect on the next frame
            // without rebinding.
            if (mOnImageAnalysisCallback != null) {
                mOnImageAnalysisCallback.analyze(image);
            }
        });

        return imageAnalysis;
    }

    private void bindCameraUseCases() {
        // Everything is unbound first, so calling this again after a lens switch replaces the old
        // use cases instead of adding to them.
        destroyCameraController();

        List<androidx.camera.core.UseCase> toBind = new ArrayList<>();

        mCameraSelector = new CameraSelector.Builder().requireLensFacing(mLensFacing).build();

        // Each requested flag adds one use case; with no flags set the list is empty and nothing
        // is attached.
        if (isUseCaseRequested(USE_CASE_PREVIEW) && (mPreviewView != null)) {
            mPreviewUseCase = setupPreviewUseCase(mPreviewSize, mPreviewView);
            toBind.add(mPreviewUseCase);
        }
        if (isUseCaseRequested(USE_CASE_IMAGE_CAPTURE)) {
            mImageUseCase = setupImageUseCase();
            toBind.add(mImageUseCase);
        }
        if (isUseCaseRequested(USE_CASE_VIDEO_CAPTURE)) {
            mVideoUseCase = setupVideoUseCase();
            toBind.add(mVideoUseCase);
        }
        if (isUseCaseRequested(USE_CASE_IMAGE_ANALYSIS)) {
            mImageAnalysisUseCase = setupImageAnalysisUseCase();
            toBind.add(mImageAnalysisUseCase);
        }

        // binds use cases to camera
        Camera camera = mCameraProvider.bindToLifecycle(
                mLifecycleOwner,
                mCameraSelector,
                toBind.toArray(new androidx.camera.core.UseCase[0]));
        // Refreshed on every bind because the control belongs to the lens just bound.
        mCameraControl = camera.getCameraControl();
    }

    @SuppressLint("RestrictedApi")
    public void captureImage() {
        if (!isUseCaseRequested(USE_CASE_IMAGE_CAPTURE)) {
            LOG.error("Cannot capture image if image capture is not enabled!");
            return;
        }

        // A second call is ignored until a save callback resets mMediaType, because it becomes
        // IMAGE before the picture is taken.
        if (mMediaType == MediaType.UNKNOWN) {

            mMediaType = MediaType.IMAGE;
            File tempOutputFile = getTempOutputFile(MediaType.IMAGE);

            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            // Front-lens images are mirrored horizontally only at ROTATION_0 and ROTATION_180.
            if (mOrientation == Surface.ROTATION_0 || mOrientation == Surface.ROTATION_180) {
                metadata.setReversedHorizontal(mLensFacing == CameraSelector.LENS_FACING_FRONT);
            }

            // Results arrive on the main thread at this object's onImageSaved or onError.
            mImageUseCase.takePicture(tempOutputFile, metadata, CameraXExecutors.mainThreadExecutor(), this);
        }
    }

    @SuppressLint("RestrictedApi")
    private void startVideoCapture() {
        if (!isUseCaseRequested(USE_CASE_VIDEO_CAPTURE)) {
            LOG.error("Cannot capture video if video capture is not enabled!");
            return;
        }

        // As with captureImage, recording starts only from idle, and mMediaType becomes VIDEO
        // before startRecording.
        if (mMediaType == MediaType.UNKNOWN) {
            if (mVideoUseCase == null) {
                LOG.warning("Trying to start video capture, but video use case is null.");
                return;
            }

            VideoCapture.Metadata metadata = new VideoCapture.Metadata();

            mMediaType = MediaType.VIDEO;
            mVideoUseCase.startRecording(getTempOutputFile(MediaType.VIDEO), metadata, CameraXExecutors.mainThreadExecutor(), this);
            // Start time for the minimum-length check in endVideoCapture.
            mVideoRecordingStart = SystemClock.elapsedRealtime();
        }
    }

    @SuppressLint("RestrictedApi")
    private void endVideoCapture() {
        if ((mMediaType == MediaType.VIDEO) && (mVideoUseCase != null)) {
            long elapsedRecordingTime = SystemClock.elapsedRealtime() - mVideoRecordingStart;
            // E.g. stopping 300 ms after start posts the stop 700 ms later, so the clip reaches
            // 1000 ms; mMediaType stays VIDEO until onVideoSaved.
            if (elapsedRecordingTime < MINIMAL_VIDEO_LENGTH) {
                AndroidUtil.handler.postDelayed(
                        () -> mVideoUseCase.stopRecording(),
                        MINIMAL_VIDEO_LENGTH - elapsedRecordingTime);
            } else {
                mVideoUseCase.stopRecording();
            }
        }
    }

    public void setOrientation(int orientation) {
        // An unchanged rotation returns early, avoiding a needless unbind and rebind.
        if (orientation == mOrientation) {
            return;
        }

        LOG.info("Device orientation changed to: " + orientation);
        mOrientation = orientation;

        // Only image and video capture are rebuilt; preview and analysis keep the rotation they
        // were built with. Each is unbound, rebuilt from mOrientation and rebound to the same
        // owner and selector, and the new ImageCapture carries mFlashMode.
        if (isUseCaseRequested(USE_CASE_IMAGE_CAPTURE)) {
            if (mImageUseCase != null) {
                // Build a new ImageCapture with the new orientation
                mCameraProvider.unbind(mImageUseCase);
                mImageUseCase = setupImageUseCase();
                mCameraProvider.bindToLifecycle(mLifecycleOwner, mCameraSelector, mImageUseCase);
            }
        }

        if (isUseCaseRequested(USE_CASE_VIDEO_CAPTURE)) {
            if (mVideoUseCase != null) {
                // Build a new VideoCapture with the new orientation
                mCameraProvider.unbind(mVideoUseCase);
                mVideoUseCase = setupVideoUseCase();
                mCameraProvider.bindToLifecycle(mLifecycleOwner, mCameraSelector, mVideoUseCase);
            }
        }
    }

    public void destroyCameraController() {
        // Being busy is logged but does not stop the teardown.
        if (mMediaType != MediaType.UNKNOWN) {
            LOG.fail("Trying to destroy camera while it is occupied!");
        }

        // the provider is missing if the camera never started
        if (mCameraProvider != null) {
            // unbindAll also covers the use cases that setOrientation rebound one by one.
            mCameraProvider.unbindAll();
        }

        if (mImageAnalysisExecutor != null) {
            mImageAnalysisExecutor.shutdown();
        }
    }

    public void switchCameraFacing() {
        // Refused while a capture is running, because rebinding would drop its use case.
        if (mMediaType != MediaType.UNKNOWN) {
            LOG.error("Trying to switch camera facing while it is occupied!");
            return;
        }

        // Any value other than front switches to front, so back gives front and front gives back.
        @CameraSelector.LensFacing final int newFacing = mLensFacing == CameraSelector.LENS_FACING_FRONT
                ? CameraSelector.LENS_FACING_BACK
                : CameraSelector.LENS_FACING_FRONT;

        // A missing target lens leaves the current lens and bindings untouched and notifies
        // nobody.
        if (!isCameraAvailable(newFacing)) return;

        mLensFacing = newFacing;

        // Rebinding comes before notification, so listeners see the new lens already active.
        bindCameraUseCases();
        cameraFacingChanged();
    }

    public void setFlashMode(@ImageCapture.FlashMode int flashMode) {
        // Does nothing without a flash unit on the current lens or when the mode is unchanged, so
        // listeners fire only on a real change.
        if (!isFlashAvailable()) return;
        if (flashMode == mFlashMode) return;

        mFlashMode = flashMode;

        // Without image capture there is no use case; the next one set up takes mFlashMode.
        if (mImageUseCase != null) mImageUseCase.setFlashMode(mFlashMode);
        flashModeChanged();
    }

    public void registerCameraFacingChangedCallback(@NonNull CameraFacingChangedCallback callback) {
        // Listeners are kept in registration order; adding the same one twice makes it fire twice,
        // and one remove drops only one entry.
        mCameraFacingChangedCallbacks.add(callback);
    }

    public void unregisterCameraFacingChangedCallback(@NonNull CameraFacingChangedCallback callback) {
        mCameraFacingChangedCallbacks.remove(callback);
    }

    public void registerFlashModeChangedCallback(@NonNull FlashModeChangedCallback callback) {
        mFlashModeChangedCallbacks.add(callback);
    }

    public void setImageAnalysisCallback(@NonNull ImageAnalyzeCallback callback) {
        // Only one analysis callback is held; a new one replaces the old.
        mOnImageAnalysisCallback = callback;
    }

    public void clearOnImageAnalysisCallback() {
        mOnImageAnalysisCallback = null;
    }

    public void unregisterFlashModeChangedCallback(FlashModeChangedCallback callback) {
        mFlashModeChangedCallbacks.remove(callback);
    }

    /**
     * Video listeners can be added only from within this class.
     */
    private void registerOnVideoSavedCallback(VideoCapture.OnVideoSavedCallback callback) {
        mOnVideoSavedCallbacks.add(callback);
    }

    private void unregisterOnVideoSavedCallback(VideoCapture.OnVideoSavedCallback callback) {
        mOnVideoSavedCallbacks.remove(callback);
    }

    public void registerOnImageSavedCallback(ImageCapture.OnImageSavedCallback callback) {
        mOnImageSavedCallbacks.add(callback);
    }

    public void unregisterOnImageSavedCallback(ImageCapture.OnImageSavedCallback callback) {
        mOnImageSavedCallbacks.remove(callback);
    }

    private void cameraFacingChanged() {
        for (CameraFacingChangedCallback callback : mCameraFacingChangedCallbacks) {
            // Each listener receives the lens that is already bound.
            callback.cameraFacingSet(mLensFacing);
        }
    }

    private void flashModeChanged() {
        for (FlashModeChangedCallback callback : mFlashModeChangedCallbacks) {
            callback.flashModeChanged(mFlashMode);
        }
    }

    @ImageCapture.FlashMode
    public int getFlashMode() {
        return mFlashMode;
    }

    @CameraSelector.LensFacing
    public int getCameraFacing() {
        return mLensFacing;
    }

    public void cycleFlashMode() {
        // Reads mFlashMode, which the image use case follows, and cycles AUTO to ON to OFF and
        // back to AUTO. Any other value leaves the mode unchanged.
        switch (mFlashMode) {
            case ImageCapture.FLASH_MODE_AUTO:
                setFlashMode(ImageCapture.FLASH_MODE_ON);
                break;
            case ImageCapture.FLASH_MODE_ON:
                setFlashMode(ImageCapture.FLASH_MODE_OFF);
                break;
            case ImageCapture.FLASH_MODE_OFF:
                setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    public void toggleCameraTorch() {
        // Bails out without a flash unit, before the first bind, or when torch info is
        // unavailable.
        if (!isFlashAvailable() || mCameraControl == null || getTorchState() == null) return;

        // Turns the torch on when it is currently OFF and off otherwise; a LiveData still without
        // a value compares unequal to OFF, so the call turns the torch off.
        mCameraControl.enableTorch(Integer.valueOf(TorchState.OFF).equals(getTorchState().getValue()));
    }

    @Override
    public void onImageSaved(@NonNull File imageFile) {
        // Reset before notifying, so a listener may start the next capture from inside its
        // callback.
        mMediaType = MediaType.UNKNOWN;

        for (ImageCapture.OnImageSavedCallback cb : mOnImageSavedCallbacks) {
            cb.onImageSaved(imageFile);
        }
    }

    @Override
    public void onError(
            int imageCaptureError,
            @NonNull String message,
            @Nullable Throwable cause
    ) {
        // A failure frees the controller just as a success does, and the error is forwarded to the
        // image-saved listeners.
        mMediaType = MediaType.UNKNOWN;

        for (ImageCapture.OnImageSavedCallback cb : mOnImageSavedCallbacks) {
            cb.onError(imageCaptureError, message, cause);
        }
    }

    @Override
    public void onVideoSaved(File savedFile) {
        // Marks the controller idle before forwarding the saved file to the video listeners.
        mMediaType = MediaType.UNKNOWN;

        for (VideoCapture.OnVideoSavedCallback cb : mOnVideoSavedCallbacks) {
            cb.onVideoSaved(savedFile);
        }
    }

    public boolean isUseCaseRequested(@UseCase int useCase) {
        // Every bit of useCase must be set: with mUseCase 0b0101, USE_CASE_VIDEO_CAPTURE (0b100)
        // gives true and USE_CASE_IMAGE_CAPTURE (0b10) false, while USE_CASE_NONE always gives
        // true.
        return (mUseCase & useCase) == useCase;
    }
}
