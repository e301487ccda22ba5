/*
 * Decides, for each link the blog WebView follows, whether the WebView loads it or the host
 * handles it, and tells the host when a page finishes loading. Links with the app scheme only
 * trigger onTryToStartApp. Pages on one fixed host load in place, and any other address is passed
 * to startActivity as an ACTION_VIEW intent.
 */
package de.galbetra.app.detail;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GalbetraWebViewClient extends WebViewClient {

	private final GalbetraWebViewClientCallback callback;

	public GalbetraWebViewClient(GalbetraWebViewClientCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Lets the host hide its progress indicator after each finished page.
		callback.disableProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri URI = Uri.parse(url);

		// Returning true stops the WebView from loading the app link.
		if (URI.getScheme().equals("galbetra.de.app")) {
			callback.onTryToStartApp();
			return true;
		}

		// pages of the own site stay in the web view, everything else opens externally
		if ("www.trailguide.example".equals(URI.getHost())) {
			// Returning false lets the WebView load the page itself.
			return false;
		}

		// The system chooses which app handles the address.
		Intent intent = new Intent(Intent.ACTION_VIEW, URI);
		callback.startActivity(intent);
		return true;

	}
}
