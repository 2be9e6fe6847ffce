/*
 * Hosts a camera preview fragment and feeds its image-analysis frames to a QR scanning processor,
 * then returns the first accepted scan to the caller as an activity result. The processor is
 * attached as the analysis callback only once the camera reports it has started. Its detection
 * events fade a scan indicator in or out. Its success events are filtered, so a payload matching
 * the last reported one, or one arriving within the minimum delay, is ignored. An accepted payload
 * goes into the result intent under the QR result key and the activity finishes; it also finishes
 * whenever it stops.
 */
package cz.dorvezo.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.camera.CameraFragment;
import cz.dorvezo.camera.CameraXController;
import cz.dorvezo.gui.R;

import java.util.ArrayList;
import java.util.List;

public class QRCodeActivity extends Activity implements CameraFragment.CameraFragmentInterface {
    private static final Log LOG = new Log(QRCodeActivity.class);

    private static final int WINDOW_HIDE_UI_FLAGS =
            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    private CameraFragment mCameraFragment;

    private FrameLayout mRootLayout;
    private ViewGroup mScanIndicator;
    private Fade mFadeAnimation;
    private ImageView mBackButton;
    private QRScanningProcessor mQRScanningProcessor;

    private boolean mIsAnimationRunning;
    private String mLastLoadedQrString = null;
    private long mTimeOfLastReportedCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getMetaData();
        // The start flag is written before super.onCreate so the value is already in the metadata
        // when the base class's onCreate runs.
        extras.putBoolean("cz.dorvezo.app.start", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrscanner);
        setUpAnimation();
        mRootLayout = findViewById(R.id.qr_scanner_root);
        mBackButton = findViewById(R.id.qr_scanner_back);
        mScanIndicator = findViewById(R.id.qr_scanner_indicator);
        // The on-screen back button takes the same path as the system back action.
        mBackButton.setOnClickListener((view) -> onBackPressed());

        mCameraFragment = new CameraFragment();
        // The processor is built here, but frames reach it only after onCameraStarted hands it to
        // the fragment.
        mQRScanningProcessor = new QRScanningProcessor(new QRScanningProcessor.OnQrCodeResultListener() {
            @Override
            public void onQrCodeSuccess(ArrayList<String> firstPayload) {
                // A null payload leaves currentQrString null; if nothing was reported before, it
                // still passes the duplicate check below.
                String currentQrString = null;
                if (firstPayload != null) {
                    currentQrString = getQrString(firstPayload);
                }
                // Payloads are compared by their joined text, so two lists whose non-empty
                // fragments concatenate to the same string count as the same code.
                if (mLastLoadedQrString == null || !mLastLoadedQrString.equals(currentQrString)) {
                    long currentTime = System.currentTimeMillis();
                    long difference = currentTime - mTimeOfLastReportedCode;

                    // Example: a report at 10,000 ms followed by a new code at 11,500 ms gives a
                    // difference of 1,500, not above 2,000, so it is dropped; at 12,001 ms it
                    // passes. The first report always passes because the stored time starts at 0.
                    if (difference > QRCodeUtils.MIN_DELAY_BETWEEN_CODES_IN_MS) {
                        mTimeOfLastReportedCode = currentTime;
                        mLastLoadedQrString = currentQrString;
                        finisActivity(firstPayload);
                    }
                }
            }

            @Override
            public void onQrCodeFailure(ArrayList<String> firstPayload) {

            }

            @Override
            public void onDetection(boolean isDetected) {
                // While a fade is running, detection events are skipped so they do not restart it;
                // the first event after the fade ends applies the current state.
                if (!mIsAnimationRunning) {
                    // The indicator is shown while no code is detected and hidden while one is.
                    showScanIndicator(!isDetected);
                }
            }
        });
        FrameLayout frameLayout = findViewById(R.id.qrcode_preview_container);
        getSupportFragmentManager().beginTransaction()
                .replace(frameLayout.getId(), mCameraFragment)
                .commit();
    }

    public void setUpAnimation() {
        mFadeAnimation = new Fade();
        mFadeAnimation.setDuration(300);
        // The listener keeps mIsAnimationRunning true from start until end or cancel; pause and
        // resume leave it unchanged.
        mFadeAnimation.addListener(new Transition.TransitionListener() {

            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                mIsAnimationRunning = true;
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                mIsAnimationRunning = false;
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {
                mIsAnimationRunning = false;
            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
    }

    private void showScanIndicator(boolean shouldShow) {
        // Starting the delayed transition before the visibility change lets the Fade animate the
        // indicator between its old and new state.
        TransitionManager.beginDelayedTransition(mRootLayout, mFadeAnimation);
        mScanIndicator.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the scanner is never resumed after it leaves the screen.
        finish();
    }

    /**
     * Joins the fragments in order and skips null or empty ones, since TextUtils.isEmpty treats
     * null as empty; an empty list gives "".
     */
    private String getQrString(List<String> payload) {
        StringBuilder qrCode = new StringBuilder();
        for (String fragment : payload) {
            if (!TextUtils.isEmpty(fragment)) {
                qrCode.append(fragment);
            }
        }
        return qrCode.toString();
    }

    public void finisActivity(ArrayList<String> qrCodes) {
        Intent intent = new Intent();
        // The caller receives the full list of fragments, not the joined string used for duplicate
        // checks.
        intent.putExtra(QRCodeUtils.QRCODE_RESULT, qrCodes);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void hideSystemBars() {
        getWindow().addFlags(WINDOW_HIDE_UI_FLAGS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void restoreSystemBars() {
        getWindow().clearFlags(WINDOW_HIDE_UI_FLAGS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onCameraStarted() {
        mCameraFragment.setOnImageAnalyzeCallback(mQRScanningProcessor);
    }

    @Override
    public int getCameraUseCase() {
        // The camera is asked for both a preview and an analysis stream, combined as a bitmask.
        return CameraXController.USE_CASE_PREVIEW | CameraXController.USE_CASE_IMAGE_ANALYSIS;
    }

    @Override
    public boolean shouldShowCapturingUi() {
        return false;
    }

    @Override
    public int getFlashUiModeSetting() {
        return CameraXController.FLASH_UI_TORCH;
    }

}
