/*
 * Configures a WebView with JavaScript, zoom, wide viewport and no saved passwords or form data,
 * attaches a BKWebViewClient tied to the hosting activity, and loads the given URL, all inside the
 * constructor. The context must be an Activity because it is cast to one for the client, and
 * back-key presses are logged and then left to the default WebView handling.
 */
package de.syritia.haxe.android.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * custom webview
 * 
 */
public class BKWebView extends WebView {

	public BKWebView(Context inContext, String inURL,
			String returningMainActivity) {
		super(inContext);
		Log.v("BKWebView", "==========setup BKWebView ================ ");
		// Settings are applied before loadUrl so that the first page already loads with them.
		initWebSettings();
		setWebViewClient(new BKWebViewClient((Activity) getContext(),
				returningMainActivity));
		loadUrl(inURL);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("BKWebView", "onKeyDown " + keyCode);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !canGoBack()) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWebSettings() {
		final WebSettings webSettings = getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// setDisplayZoomControls exists only from API 11, so on older devices the built-in zoom
		// controls stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			initSpecialWebSettings();
		}
	}

	private void initSpecialWebSettings() {
		getSettings().setDisplayZoomControls(false);
	}
}
