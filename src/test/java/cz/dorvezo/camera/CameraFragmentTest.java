/*
 * Robolectric tests of CameraFragment, hosted in a minimal activity whose use case and flash-UI
 * bits come from static fields set before each launch. Each test registers cameras through
 * ShadowCamera and starts the host with start. The tests cover flash-button cycling, a capture
 * saved as an image file from the 40x30 red picture set in setUp, lens switching, frame analysis
 * for use case 9 and not for 3, the torch, and the failure path when there is no camera.
 */
package cz.dorvezo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.MediaType;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    /** A host as MediaActivity (3, capturing UI, flash 1) or QRCodeActivity (9, torch 2) is. */
    public static class Host extends AppCompatActivity implements CameraFragment.CameraFragmentInterface {
        /**
         * Static because Robolectric creates the activity itself; start writes these fields before
         * each build, and the getters read them.
         */
        static int sUseCase;
        static int sFlashUi;
        CameraFragment mFragment = new CameraFragment();
        File mImage;
        /**
         * Volatile because the test thread polls it while frames reach the analyzer callback; it
         * stays 0 until a frame is analysed.
         */
        volatile int mFrameWidth;

        @Override
        public void onCameraStarted() {
            // The analyzer is installed only after the camera has started. It records the frame
            // width and closes the image so that further frames can be delivered.
            mFragment.setOnImageAnalyzeCallback(image -> {
                mFrameWidth = image.getWidth();
                image.close();
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(cz.dorvezo.gui.softphone.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment synchronously, so its views exist by the time setup
            // returns.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commitNow();
        }

        public void hideSystemBars() {
        }

        public void restoreSystemBars() {
        }

        public int getCameraUseCase() {
            return sUseCase;
        }

        public boolean shouldShowCapturingUi() {
            // Only use case 3 gets the shutter and the other capture controls; the second test
            // checks that use case 9 hides them.
            return sUseCase == 3;
        }

        public int getFlashUiModeSetting() {
            return sFlashUi;
        }

        @Override
        public void onImageCaptured(File image, MediaType type) {
            assertEquals(MediaType.IMAGE, type);
            mImage = image;
        }
    }

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        CameraX.setStandInPicture(picture);
        // Declares a flash unit so that the flash button can be shown for a back lens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Host start(int useCase, int flashUi) {
        Host.sUseCase = useCase;
        Host.sFlashUi = flashUi;
        // setup runs create, start, postCreate, resume and visible; idling the main looper
        // afterwards lets the posted camera start-up finish.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void capturesSwitchesLensAndCyclesFlash() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Host host = start(3, CameraXController.FLASH_UI_REGULAR);
        Button flash = host.findViewById(R.id.camera_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // Starting from the initial mode, each click advances the label through auto, on and off.
        for (int label : new int[]{R.string.camera_flash_auto, R.string.camera_flash_on, R.string.camera_flash_off}) {
            flash.performClick();
            assertEquals(host.getString(label), flash.getText().toString());
        }

        host.findViewById(R.id.camera_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved file decodes to the 40x30 picture from setUp, so a width of 40 shows that the
        // captured frame was written.
        Bitmap saved = BitmapFactory.decodeFile(host.mImage.getPath());
        assertEquals(40, saved.getWidth());

        // the front lens has no flash unit
        host.findViewById(R.id.camera_switch).performClick();
        assertEquals(View.GONE, flash.getVisibility());
    }

    @Test
    public void analysisAndTorchOnlyWithTheirBits() throws InterruptedException {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Host host = start(3, CameraXController.FLASH_UI_REGULAR);
        // Looper time plus a real sleep gives analysis a chance to run; a width still at 0 shows
        // that use case 3 delivers no analysis frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(100);
        assertEquals(0, host.mFrameWidth);

        host = start(9, CameraXController.FLASH_UI_REGULAR | CameraXController.FLASH_UI_TORCH);
        // Polls at most 50 times, about 5 s of looper time, until a frame has been analysed.
        for (int i = 0; i < 50 && host.mFrameWidth == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(40, host.mFrameWidth);
        assertEquals(View.GONE, host.findViewById(R.id.camera_controls).getVisibility());
        assertNotNull(host.findViewById(R.id.camera_preview).getBackground());
        View torch = host.findViewById(R.id.camera_torch);
        torch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The torch is a checkable view; one click turns it on.
        assertTrue(((android.widget.Checkable) torch).isChecked());
        // no image capture: the flash mode still cycles
        Button flash = host.findViewById(R.id.camera_flash);
        flash.performClick();
        assertEquals(host.getString(R.string.camera_flash_auto), flash.getText().toString());
    }

    @Test
    public void failsWithoutAnyLensAndStartsOnABackOnlyDevice() {
        Host host = start(3, CameraXController.FLASH_UI_REGULAR);
        assertTrue(host.isFinishing());
        // With no camera registered, the host finishes and shows the failure toast; one back
        // camera is enough for it to start.
        assertEquals(host.getString(R.string.camera_failure), ShadowToast.getTextOfLatestToast());

        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        host = start(3, CameraXController.FLASH_UI_REGULAR);
        assertFalse(host.isFinishing());
        // The back lens has a flash unit, so the flash button stays visible.
        assertEquals(View.VISIBLE, host.findViewById(R.id.camera_flash).getVisibility());
    }
}
