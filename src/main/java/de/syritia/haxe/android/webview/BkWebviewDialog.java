package de.syritia.haxe.android.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrolio.us.epaper.m.R;

public class BkWebviewDialog extends Dialog implements View.OnClickListener {
	private WebView bkWebview;

	private String bkWebviewUrl;

	/**
	 * Lets the anonymous WebViewClient reach the dialog, because there this would mean the client.
	 */
	private final BkWebviewDialog mSelfReference = this;
	private final Context mParentContext;

	private static final String LOG_TAG = "BkWebviewDialog";

	/**
	 * X position of the last touch-down, shared by every event the touch listener handles.
	 */
	private float downX;

	public BkWebviewDialog(Context context, int theme) {
		super(context, theme);
		this.mParentContext = context;
	}

	public void triggerUrlLoading(String url) {

		this.bkWebviewUrl = url;

		// A null or empty URL, or a call made before onCreate, dismisses the dialog. The URL stays
		// stored in either case.
		if (bkWebview != null && url != null && !url.equals("")) {

			bkWebview.loadUrl(url);

		} else {

			dismiss();

		}

	}

	@Override
	public void onClick(View p_v) {
		switch (p_v.getId()) {
		case R.id.bkwebview_topbar_button_close:
			dismiss();
			break;
		case R.id.bkwebview_topbar_button_reload:
			if (bkWebview != null) {
				// Loading stops and the old content is cleared before reloading, so a half-loaded
				// page does not stay on screen.
				bkWebview.stopLoading();
				bkWebview.clearView();
				bkWebview.reload();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title (top)
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// enable hardware acceleration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		}

		// basic init
		setContentView(R.layout.bkwebview_dialog);

		// Stays null if the layout has no such view; setupBkWebview checks for that.
		bkWebview = findViewById(R.id.bkwebview_webview);

		// prepare handler
		setupButtonHandler();

		setupBkWebview();
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// UI-Handling
	// /////////////////////////////////////////////////////////////////////////////////

	private void setupButtonHandler() {

		// --- activate button handler
		findViewById(R.id.bkwebview_topbar_button_close)
				.setOnClickListener(this);
		findViewById(R.id.bkwebview_topbar_button_reload)
				.setOnClickListener(this);

	}

	// ================================= Prepare bkWebview
	// =====================================

	@SuppressLint("SetJavaScriptEnabled")
	private void setupBkWebview() {

		if (bkWebview != null) {

			try {

				bkWebview.getSettings().setSavePassword(false);
				bkWebview.getSettings().setSaveFormData(false);

				bkWebview
						.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				bkWebview.setScrollbarFadingEnabled(true);

				bkWebview.getSettings().setAllowFileAccess(true);

				// HONEYCOMB
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					bkWebview.getSettings().setAllowContentAccess(true);

					bkWebview.getSettings().setDisplayZoomControls(false);
				}

				bkWebview.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);
				// Pages are always fetched fresh instead of served from the cache.
				bkWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				bkWebview.getSettings().setJavaScriptEnabled(true);

				bkWebview.getSettings().setUseWideViewPort(true);
				bkWebview.getSettings().setLoadWithOverviewMode(true);

				bkWebview.getSettings().setLoadsImagesAutomatically(true);

				// ============================ touch listener
				// keeps the x position fixed to the touch-down point
				// ============================

				bkWebview.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_MOVE:
							// Move, up and cancel events are moved to the touch-down X, so
							// horizontal panning is removed and vertical scrolling still works.
							// Returning false passes the adjusted event on to the WebView.
							event.setLocation(downX, event.getY());
						default:
							break;
						}
						return false;
					}
				});

				bkWebview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						if (url != null) {

							// The scheme is normalised only for the prefix comparison; the intents
							// below use the original url.
							final String requestedUrl = url.replace("https://",
									"http://");
							// The page being left, because navigation has not happened yet.
							String currentUrl = bkWebview.getUrl();
							if (currentUrl != null) {
								currentUrl = currentUrl.replace("https://", "http://");
							}
							// is it a special url?

							if (url.startsWith("bk://")) {

								if (url.equalsIgnoreCase("bk://close")) {

									// close
									mSelfReference.dismiss();
									return true;

								}

							} else if (url.startsWith("mailto:")) {

								Uri uri = Uri.parse(url);

								Intent sendIntent = new Intent(
										Intent.ACTION_SENDTO, uri);

								sendIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								try {
									mParentContext.getApplicationContext()
											.startActivity(sendIntent);
								} catch (ActivityNotFoundException ee) {
									// no mail app is installed: the link is dropped
								}

								return true;

							} else if (currentUrl != null
									&& !requestedUrl.startsWith(currentUrl)
									&& !currentUrl.startsWith(requestedUrl)) {

								// open in browser
								try {

									Uri uri = Uri.parse(url);

									Intent sendIntent = new Intent(
											Intent.ACTION_VIEW, uri);

									sendIntent
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									// Starting from the application context requires the NEW_TASK
									// flag set above.
									mParentContext.getApplicationContext()
											.startActivity(sendIntent);

									return true;

								} catch (Exception ee) {

								}

							}
						}
						// Also reached when no app accepts the browser intent, so the link then
						// loads inside the dialog.
						return false;
					}
				});

			} catch (Exception eee) {

				// some problem
				cancel();
			}

		}
	}

	// ================================== GETTER & SETTER ================================
	public String getBkWebviewUrl() {
		return bkWebviewUrl;
	}

	public void setBkWebviewUrl(String bkWebviewUrl) {
		// Compares references, so an equal URL held in a different String object still triggers a
		// reload. Passing null while a URL is stored dismisses the dialog.
		if (this.bkWebviewUrl != bkWebviewUrl) {
			triggerUrlLoading(bkWebviewUrl);
		}
	}

}
