/*
 * Exercises the project's WebView after Instance.start with a stored user agent. It checks the
 * view's settings and how downloads are routed: PDFs go into an asset viewer page that gets the
 * PDF url as its query, and other types go to an ACTION_VIEW intent. It also covers the javascript
 * page-turn calls, the JSInterface bridge that reports page counts and the scripts YTPlayer
 * evaluates. The @After clears Instance.preferences so the state started here does not reach other
 * tests.
 */
package cz.dorvezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.util.YTPlayer;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void stopSdk() {
        Instance.preferences = null;
    }

    @Test
    public void pdfOpensTheViewerOthersGoToActionViewYTPlayerPlays() throws IOException {
        Instance.start(mActivity);
        // The agent is committed before the view is built, and the assertion below expects the new
        // view to carry it.
        Instance.preferences.edit().putString("webUserAgent", "Agent/1").commit();
        WebView webView = new WebView(mActivity);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertEquals("Agent/1", webView.getSettings().getUserAgentString());

        // The space, ? and & in this url check that it survives encoding into the viewer's query.
        String pdf = "https://example.org/a b.pdf?x=1&y=2";
        shadow.getDownloadListener().onDownloadStart(pdf, "", "", WebView.MIME_PDF, 100);
        // The limit of 2 keeps the PDF's own ?x=1&y=2 in the second part; Uri.decode of that part
        // must give back the exact original.
        String[] viewer = shadow.getLastLoadedUrl().split("\\?", 2);
        assertEquals(pdf, Uri.decode(viewer[1]));
        // the page, its calls and the two scripts the build puts beside it
        try (InputStream in = mActivity.getAssets().open(viewer[0].replace("file:///android_asset/", ""))) {
            String page = new String(in.readAllBytes());
            for (String name : new String[]{"function goNext(", "function goPrevious(",
                    "JSInterface.updatePageCounts(", "\"pdf.min.js\"", "'pdf.worker.min.js'"}) {
                assertTrue(name, page.contains(name));
            }
        }
        // AssetManager.open throws IOException for a missing asset, so these two lines fail the
        // test when the scripts are not packaged.
        mActivity.getAssets().open("PDF.js/pdf.min.js").close();
        mActivity.getAssets().open("PDF.js/pdf.worker.min.js").close();

        webView.moveNext();
        assertEquals("javascript:goNext()", shadow.getLastLoadedUrl());
        webView.moveBack();
        assertEquals("javascript:goPrevious()", shadow.getLastLoadedUrl());
        String[] counts = new String[1];
        WebView.WebViewJavaScriptInterface bridge = (WebView.WebViewJavaScriptInterface) shadow.getJavascriptInterface("JSInterface");
        bridge.updatePageCounts(1, 5); // no listener yet
        webView.setOnPdfPageChangeListener((index, count) -> counts[0] = index + "/" + count);
        // The index and count pass through unchanged, so the listener builds "2/5".
        bridge.updatePageCounts(2, 5);
        assertEquals("2/5", counts[0]);

        // A non-PDF type such as text/plain is handed to the system as a view intent for the same
        // url.
        shadow.getDownloadListener().onDownloadStart("https://example.org/a.txt", "", "", "text/plain", 3);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a.txt"), intent.getData());

        YTPlayer player = new YTPlayer(webView);
        // The tag name and index go straight into the script: index 2 of the elements named video.
        player.play("video", 2);
        assertEquals("javascript:(function(){ var player = document.getElementsByTagName('video')[2]; player.play(); })()",
                shadow.getLastEvaluatedJavascript());
        player.pause("iframe", 0);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("('iframe')[0]; player.pause(); })"));
    }
}
