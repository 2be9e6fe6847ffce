/*
 * Robolectric tests of how QRCodeActivity reports results, with the camera fed a QR code picture
 * drawn from ZXing's encoder. The first decoded code finishes the activity with RESULT_OK and a
 * one-element list. A new code seen within about 2 s of the last is dropped, a later one replaces
 * the result, and an unchanged code is not reported again. The tests also check that the indicator
 * shows when no code is seen and that the back button cancels.
 */
package cz.dorvezo.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.CameraX;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.camera.CameraFragmentTest;
import cz.dorvezo.gui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    private QRCodeActivity mActivity;

    @Before
    public void setUp() {
        // Registers a back and a front camera so that the camera fragment can start.
        CameraFragmentTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraFragmentTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** A picture of the QR code of the text, made with ZXing's encoder. */
    private static Bitmap qrPicture(String text) throws WriterException {
        // A 240x240 module matrix; each set module becomes a black pixel and every other pixel is
        // white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    /** Runs the camera's frames for about the given real time (QRCodeActivity's clock) or until done. */
    private void run(long millis, BooleanSupplier done) throws InterruptedException {
        // Advances looper time and real time together in 100 ms steps, because the activity
        // measures time with a real clock; millis 500, for example, gives five steps unless done
        // turns true first.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private Intent result() {
        return shadowOf(mActivity).getResultIntent();
    }

    private Object code() {
        return result().getSerializableExtra(QRCodeUtils.QRCODE_RESULT);
    }

    @Test
    public void returnsTheFirstCode() throws Exception {
        CameraX.setStandInPicture(qrPicture("sip:alice@example.org"));
        mActivity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        run(5000, mActivity::isFinishing);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // The result extra is a serializable list that holds the single decoded text.
        assertEquals(new ArrayList<>(Collections.singletonList("sip:alice@example.org")), code());
    }

    @Test
    public void reportsNoCodeTwiceNorTooSoonAndShowsTheIndicatorWithoutOne() throws Exception {
        CameraX.setStandInPicture(qrPicture("one"));
        mActivity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        View indicator = mActivity.findViewById(R.id.qr_scanner_indicator);
        run(5000, mActivity::isFinishing);
        Intent first = result();
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        // a new code within 2 s is dropped, later it is reported; the same code never twice
        CameraX.setStandInPicture(qrPicture("two"));
        // Half a second after the first code is too soon, so the result intent stays the same
        // object.
        run(500, () -> false);
        assertSame(first, result());
        run(5000, () -> result() != first);
        assertEquals(new ArrayList<>(Collections.singletonList("two")), code());
        Intent second = result();
        // 2.5 s more with the same code in view brings no new result intent.
        run(2500, () -> false);
        assertSame(second, result());

        CameraX.setStandInPicture(null);
        // With no picture there is nothing to decode, and the indicator becomes visible within at
        // most 3 s.
        run(3000, () -> indicator.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void backCancels() {
        CameraX.setStandInPicture(null);
        mActivity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        mActivity.findViewById(R.id.qr_scanner_back).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }
}
