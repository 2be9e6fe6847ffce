/*
 * Plays or pauses a media element in a WebView's page by running a script that picks the element
 * by tag name and index.
 */
package cz.dorvezo.util;

import android.webkit.WebView;

public class YTPlayer {
	WebView mWebView;
	/**
	 * Filled with tag, index and call, so play("video", 0) runs
	 * getElementsByTagName('video')[0].play().
	 */
	String getPlayerScript = "javascript:(function(){ var player = document.getElementsByTagName('%s')[%d]; player.%s; })()";

	public YTPlayer(WebView webView) {
		mWebView = webView;
	}

	public void play(String tagName, int playerIndex) {
		mWebView.evaluateJavascript(String.format(getPlayerScript, tagName, playerIndex, "play()"), null);
	}

	public void pause(String tagName, int playerIndex) {
		mWebView.evaluateJavascript(String.format(getPlayerScript, tagName, playerIndex, "pause()"), null);
	}
}
