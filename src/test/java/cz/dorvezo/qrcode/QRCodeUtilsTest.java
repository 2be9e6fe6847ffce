/*
 * Checks under Robolectric how QRCodeUtils loads a script asset into a WebView, passes scanned
 * text to that script as an escaped string argument, and plays the acknowledgment or error sound.
 * The script test reads the asset itself and compares it with what the shadow WebView last
 * evaluated. The sound test records every MediaPlayer that is created through a shadow listener,
 * then checks its source, state and audio stream under each ringer mode.
 */
package cz.dorvezo.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import cz.dorvezo.gui.R;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void injectedScriptGetsTheScannedTextQuoted() throws IOException {
        WebView webView = new WebView(mApp);
        ShadowWebView shadow = shadowOf(webView);
        QRCodeUtils.injectSoftphoneScript(webView);
        try (InputStream in = mApp.getAssets().open("softphone.js")) {
            byte[] asset = in.readAllBytes();
            // The asset must define a softphone object with an onQrCode function, because the
            // calls that handleUrl evaluates invoke exactly that function.
            assertTrue(new String(asset).contains("softphone = {\n    onQrCode: function"));
            // The injected JavaScript carries the whole asset as Base64 without line breaks and
            // decodes it in the page with window.atob.
            assertTrue(shadow.getLastEvaluatedJavascript().contains(
                    "window.atob('" + Base64.encodeToString(asset, Base64.NO_WRAP) + "')"));
        }

        // The expected call wraps the text in double quotes, escapes slashes as \/ and double
        // quotes as \", and leaves single quotes and the ampersand unchanged.
        String call = "softphone.onQrCode(\"https:\\/\\/x.org\\/?a=\\\"b\\\"&c='d'\");";
        QRCodeUtils.handleUrl(webView, "https://x.org/?a=\"b\"&c='d'");
        assertEquals(call, shadow.getLastEvaluatedJavascript());
        // Empty text and a null WebView both evaluate nothing, so the last evaluated script is
        // still the earlier call.
        QRCodeUtils.handleUrl(webView, "");
        QRCodeUtils.handleUrl(null, "x");
        assertEquals(call, shadow.getLastEvaluatedJavascript());
        assertTrue(QRCodeUtils.isQRScannerAvailable());
    }

    @Test
    public void soundPlaysOnlyInNormalRingerMode() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player created from here on is collected, so the test can count how many sounds
        // were actually started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 500 ms duration and no preparation delay, so idling the main
        // looper for one second runs past the end of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // File-descriptor sources are keyed by "at " plus their start offset, which lets the loop
        // below tell which raw resource each player was given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QRCodeUtils.playSound(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        QRCodeUtils.playSound(false);
        // Silent and vibrate ringer modes create no player at all, not just a muted one.
        assertEquals(0, players.size());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        QRCodeUtils.playSound(true);
        QRCodeUtils.playSound(false);
        assertEquals(2, players.size());
        int[] sounds = {R.raw.qr_ack, R.raw.qr_error};
        for (int i = 0; i < 2; i++) {
            ShadowMediaPlayer player = players.get(i);
            long offset = mApp.getResources().openRawResourceFd(sounds[i]).getStartOffset();
            assertEquals(DataSource.toDataSource("at " + offset), player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            assertEquals(AudioManager.STREAM_RING, player.getTheAudioStreamType());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once playback has completed, the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
