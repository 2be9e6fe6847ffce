package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YTPlayerTest {
    @Test
    public void playsAndPausesTheNthPlayerElement() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        YTPlayer player = new YTPlayer(webView);
        player.play("video", 2);
        assertEquals("javascript:(function(){ var player = document.getElementsByTagName('video')[2]; player.play(); })()",
                shadowOf(webView).getLastEvaluatedJavascript());
        player.pause("iframe", 0);
        assertEquals("javascript:(function(){ var player = document.getElementsByTagName('iframe')[0]; player.pause(); })()",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
