package cz.dorvezo.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cz.dorvezo.libsoftphone.Instance;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String ASSETS = "file:///android_asset/";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void stopSdk() {
        Instance.preferences = null;
    }

    private String asset(String path) throws IOException {
        try (InputStream in = mApp.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pdfDownloadOpensTheViewerWhichPagesAndReportsCounts() throws IOException {
        Instance.start(mApp);
        Instance.preferences.edit().putString("webUserAgent", "Agent/1").commit();
        WebView webView = new WebView(mApp);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Agent/1", webView.getSettings().getUserAgentString());

        String pdf = "https://example.org/a b.pdf?x=1&y=2";
        shadow.getDownloadListener().onDownloadStart(pdf, "", "", WebView.MIME_PDF, 100);
        String[] viewer = shadow.getLastLoadedUrl().split("\\?", 2);
        assertTrue(viewer[0].startsWith(ASSETS));
        assertEquals(pdf, Uri.decode(viewer[1]));
        // the page, its calls and the two scripts the build puts beside it are in the assets
        String page = asset(viewer[0].substring(ASSETS.length()));
        for (String name : new String[]{"function goNext(", "function goPrevious(", "JSInterface.updatePageCounts(",
                "src=\"pdf.min.js\"", "'pdf.worker.min.js'"}) {
            assertTrue(name, page.contains(name));
        }
        asset("PDF.js/pdf.min.js");
        asset("PDF.js/pdf.worker.min.js");

        webView.moveNext();
        assertEquals("javascript:goNext()", shadow.getLastLoadedUrl());
        webView.moveBack();
        assertEquals("javascript:goPrevious()", shadow.getLastLoadedUrl());

        int[] counts = new int[2];
        webView.setOnPdfPageChangeListener((index, count) -> {
            counts[0] = index;
            counts[1] = count;
        });
        ((WebView.WebViewJavaScriptInterface) shadow.getJavascriptInterface("JSInterface")).updatePageCounts(2, 5);
        assertArrayEquals(new int[]{2, 5}, counts);
    }

    @Test
    public void otherDownloadsGoToTheSystemViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/a.txt", "", "", "text/plain", 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a.txt"), intent.getData());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
