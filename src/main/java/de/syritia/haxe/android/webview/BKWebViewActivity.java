/*
 * Full-screen activity without a title bar that reads three extras from its launching intent: the
 * target URL, a close-button URI and the class name of the activity to return to. It shows them in
 * a BKWebViewGroup as its content view. The lifecycle overrides only log, and onDestroy drops the
 * stored view reference.
 */
package de.syritia.haxe.android.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class BKWebViewActivity extends Activity {

	View view;
	String myURL;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("BKWebView", "ACTIVITY onCreate");

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get the URL to open
		String myURL = getIntent().getStringExtra("url");

		String closeButtonUri = getIntent().getStringExtra("closeButtonUri");
		
		// Passed on to the group and the web view client, which later give it to
		// BKWebViewLauncher.relaunchGameActivity as a fully qualified class name.
		String returningMainActivity = getIntent().getStringExtra("returningMainActivity");
		Log.v("BKWebView","closeButtonUri: "+closeButtonUri);
		Log.v("BKWebView","returningMainActivity: "+returningMainActivity);
		Log.i("BKWebView", "ACTIVITY onCreate URL to open: " + myURL);

		Log.i("BKWebView", "ACTIVITY onCreate: setup WebViewGroup");
		view = new BKWebViewGroup(this, myURL,closeButtonUri,returningMainActivity);
		setContentView(view);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("BKWebView", "onStart *****************");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("BKWebView", "onResume *****************");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("BKWebView", "onPause *****************");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("BKWebView", "onPause *****************");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("BKWebView", "onDestroy *****************");
		myURL = null;
		view = null;
	}

}
