/*
 * Shows a web page in a WebView: the blog of the followed track, or a site address from the string
 * resources when no track is followed. onCreateView binds the view and, if the activity's intent
 * asks for it and a network is up, clears the WebView cache. It then sets cache-first loading and
 * JavaScript and installs a GalbetraWebViewClient with this fragment as its callback. The client
 * calls disableProgress when a page finishes and onTryToStartApp for app-scheme links, and the
 * callback's startActivity is met by the Fragment's own method.
 */
package de.galbetra.app.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.Constants;
import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;

public class BlogViewFragment extends Fragment implements
		GalbetraWebViewClientCallback {

	/**
	 * Set by ButterKnife.bind in onCreateView, so it is null before the view is created.
	 */
	@BindView(R.id.blog) WebView blogWebView;

	/**
	 * Does nothing unless the intent carries the clean-blog extra as true. Offline the cache is
	 * kept, so the cached copy can still be shown under the cache-first mode set after this call;
	 * either way a toast reports the outcome.
	 */
	private void cleanWebsiteCache(WebView blogWebView) {
		Intent intent = getActivity().getIntent();
		if (intent.getBooleanExtra(Constants.DETAIL_INTENT_CLEAN_BLOG, false)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null active network means no connection, which counts as unavailable.
			boolean networkAvailable = activeNetworkInfo != null? activeNetworkInfo.isConnectedOrConnecting(): false;
			if (networkAvailable) {
				blogWebView.clearCache(true);
				Toast.makeText(getActivity(), R.string.cache_info_blog_reloaded,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.cache_error_nonetwork,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private ATContext getATContext() {
		return ((GalbetraActivity) getActivity()).getATContext();
	}

	@Override
	public void disableProgress() {
		// The progress view belongs to the activity layout, so it is looked up there. isVisible is
		// false once the fragment is detached or hidden, and then nothing is changed.
		if (isVisible()) {
			getActivity().findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.blog_view_fragment,
				container, false);
		ButterKnife.bind(this, rootView);
		
		Track trackFollowing = getATContext().getTrackFollowing();


		// Runs before the cache mode is set and before loadUrl, so an emptied cache makes the
		// first load come from the network.
		cleanWebsiteCache(blogWebView);
		// Cached content is used even when expired, and the network only when nothing is cached.
		blogWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		blogWebView.getSettings().setJavaScriptEnabled(true);

		blogWebView.setWebViewClient(new GalbetraWebViewClient(this));

		if (trackFollowing != null) {
			blogWebView.loadUrl(trackFollowing.getBlogUrl().toString());
		} else {
			blogWebView.loadUrl(getString(R.string.url_galbetra));
		}

		return rootView;
	}

	@Override
	public void onTryToStartApp() {
		Toast.makeText(getActivity().getApplicationContext(),
				getString(R.string.blog_info_try_to_open_app),
				Toast.LENGTH_SHORT).show();
	}
}
