/*
 * Holds shared constants and helpers for QR scanning. It checks whether a Firebase Vision instance
 * can be obtained, injects the bundled softphone.js asset into a WebView page, passes scanned text
 * to the page's softphone.onQrCode function, and plays short feedback sounds. handleUrl calls
 * softphone.onQrCode in the page, so that object must already exist there when the call runs.
 */
package cz.dorvezo.qrcode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.google.firebase.ml.vision.FirebaseVision;

import org.json.JSONObject;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

import java.io.IOException;
import java.io.InputStream;

public class QRCodeUtils {

    /**
     * QRCodeActivity reports a new code only when more than this many milliseconds have passed
     * since its last report.
     */
    public static final long MIN_DELAY_BETWEEN_CODES_IN_MS = 2000;

    public static final String QR_CODES = "qrcodes";

    public static final int REQUEST_SCAN = 1234;

    /**
     * Extra key under which QRCodeActivity returns the scanned fragments as an ArrayList of
     * strings.
     */
    public static final String QRCODE_RESULT = "qrcode";

    public static final String SCANNED_QR_CODE =
            AndroidUtil.getApplicationId() + ".SCANNED_QR_CODE";


    /**
     * Checks if QR code processor is available on the device.<br>
     *
     * @return true if available, false otherwise
     */
    public static boolean isQRScannerAvailable() {
        try {
            // Only an IllegalStateException from getInstance is treated as unavailable; any other
            // exception propagates to the caller.
            FirebaseVision.getInstance();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Injects script which can handle QR code commands<br>
     *
     * @param webView WebView
     */
    public static void injectSoftphoneScript(WebView webView) {
        try {
            InputStream inputStream = AndroidUtil.getAssets().open("softphone.js");
            try (inputStream) {
                // The buffer is sized from available() and filled by a single read, so the whole
                // asset is expected in one call.
                byte[] buffer = new byte[inputStream.available()];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read(buffer);

                // The script bytes are Base64-encoded with NO_WRAP so the JavaScript string
                // literal contains no line breaks. The page decodes them with atob and appends
                // them as a script element to head.
                webView.evaluateJavascript(
                        "javascript:(function() {" +
                                "var parent = document.getElementsByTagName('head').item(0);" +
                                "var script = document.createElement('script');" +
                                "script.type = 'text/javascript';" +
                                // Tell the browser to BASE64-decode the string into your script !!!
                                "script.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.NO_WRAP) + "');" +
                                "parent.appendChild(script)" +
                                "})()",
                        null);
            }
        } catch (IOException ioException) {
            // On a read failure the error is only printed and nothing is injected.
            ioException.printStackTrace();
        }
    }

    public static void handleUrl(WebView webView, String url) {
        // A null or empty url, or a null WebView, makes this a no-op.
        if (!TextUtils.isEmpty(url) && webView != null) {
            // The scanned text is passed as an escaped string literal
            String javascriptCode = "softphone.onQrCode(" + JSONObject.quote(url) + ");";
            webView.evaluateJavascript(javascriptCode, null);
        }
    }

    public static void playSound(boolean isThisGood) {
        playSound(isThisGood ? R.raw.qr_ack : R.raw.qr_error);
    }

    private static void playSound(int sound) {
        AudioManager audioManager = (AudioManager) AndroidUtil.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Sounds play only in normal ringer mode; silent and vibrate modes skip them.
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }

        AssetFileDescriptor assetFileDescriptor = AndroidUtil.getResources().openRawResourceFd(sound);
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor is closed once setDataSource has taken its file, offset and length.
            assetFileDescriptor.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            // The player releases itself after playback completes.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (IOException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

}
