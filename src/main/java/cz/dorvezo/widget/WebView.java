/*
 * A WebView with JavaScript, zoom and DOM storage enabled, an optional configured user agent, and
 * its own handling of downloads. A PDF download is shown in a bundled PDF.js asset page, while any
 * other download goes to the system through an ACTION_VIEW intent. The page talks back through the
 * "JSInterface" bridge, whose page-count calls reach the registered OnPdfPageChangeListener, and
 * moveNext and moveBack call the page's goNext and goPrevious functions.
 */
package cz.dorvezo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cz.dorvezo.app.Application;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SDK;

public class WebView extends android.webkit.WebView
{
	public static final String MIME_PDF = "application/pdf";

	@SuppressLint("SetJavaScriptEnabled")
	static private Context getWorkaroundContext(Context context)
	{
		// Below API 23 the view gets a context made by createConfigurationContext with an empty
		// Configuration; newer versions use the given context.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return context.createConfigurationContext(new Configuration());

		return context;
	}

	/**
	 * The one- and two-argument constructors both end up in the three-argument one with defStyle
	 * 0.
	 */
	public WebView(Context context) {
		this(context, null);
	}

	@SuppressLint({"SetJavaScriptEnabled", "ThreadConstraint"})
	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(getWorkaroundContext(context), attrs, defStyle);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);

		// The user agent from GuiContext is read only when Instance.preferences exists; an empty
		// value leaves WebView's default user agent in place.
		if (Instance.preferences != null)
		{
			String userAgent = GuiContext.instance().webUserAgent.get();
			if (!TextUtils.isEmpty(userAgent))
			{
				getSettings().setUserAgentString(userAgent);
			}
		}

		// The PDF viewer, a local asset page, fetches the remote PDF across origins; other local
		// files stay unreadable.
		getSettings().setAllowUniversalAccessFromFileURLs(true);
		getSettings().setAllowFileAccess(false);

		getSettings().setDomStorageEnabled(true);

		setFocusableInTouchMode(true);
		setFocusable(true);

		addJavascriptInterface(new WebViewJavaScriptInterface(), "JSInterface");

		// Remote debugging is enabled when the SDK debug flag, a test build or test provisioning
		// is set; the setting is static and affects every WebView in the process.
		setWebContentsDebuggingEnabled(shouldEnableWebViewDebugging());

		setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			// Use our built-in PDF viewer to display PDF files, but bypass it for all other file formats (e.g. downloading text files will use the system's dialog)

			if (MIME_PDF.equals(mimetype))
				loadUrl("file:///android_asset/PDF.js/index.html?" + Uri.encode(url));
			else
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		});
	}

	private boolean shouldEnableWebViewDebugging()
	{
		return SDK.debug
				|| Application.instance().isTestBuild()
				|| Application.instance().isTestProvisioning();
	}

	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void moveNext(){
		// goNext and goPrevious must be defined by the loaded page, such as the PDF viewer; on
		// other pages these calls have no effect.
		loadUrl("javascript:goNext()");
	}

	public void moveBack(){
		loadUrl("javascript:goPrevious()");
	}

	public void setOnPdfPageChangeListener(OnPdfPageChangeListener listener){
		this.mOnPdfPageChangeListener = listener;
	}

	public class WebViewJavaScriptInterface {

		@JavascriptInterface
		public void updatePageCounts(final int pageIndex, final int pdfPageCount){
			// Calls that come before a listener is set are dropped.
			if (mOnPdfPageChangeListener != null)
				mOnPdfPageChangeListener.onPageChanged(pageIndex, pdfPageCount);
		}
	}

	public interface OnPdfPageChangeListener {
		void onPageChanged(int pdfPageIndex, int pdfPageCount);
	}

	private OnPdfPageChangeListener mOnPdfPageChangeListener;
}
