package de.syritia.haxe.android.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * webclient to handle page changes in webview
 * 
 */
public class BKWebViewClient extends WebViewClient {

	Activity activity;
	/**
	 * These are static, so every client instance and BKWebViewGroup share them; each new client
	 * resets them so that the next close click finishes the activity.
	 */
	static Boolean clickClosesActivity;
	static String goBackUrl;
	String returningMainActivity;

	public BKWebViewClient(Activity activity, String returningMainActivity) {
		this.activity = activity;
		this.returningMainActivity = returningMainActivity;
		clickClosesActivity = false;
		goBackUrl=null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Log.v("BKWebView", "shouldOverrideUrlLoading " + url);

		// is it a special url?
		if (url != null) {
			if (url.startsWith("bk://")) {
				Log.v("BKWebView", "IS SPECIAL URL: " + url);

				if (url.equalsIgnoreCase("bk://close")) {
					// close webview and restart main activity
					Log.e("BKWebView", "IS SPECIAL CLOSE URL - close webview");
					BKWebViewLauncher.relaunchGameActivity(this.activity, this.returningMainActivity,null,null,null);
					return true;
				}

			} else if (url.startsWith("mailto:")) {

			    Log.v("BKWebView","mailto link");
			    MailTo.parse(url);
			    Uri uri = Uri.parse(url);
			    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
			        activity.getApplicationContext().startActivity(sendIntent);
			    } catch (ActivityNotFoundException e) {
			        // no mail app is installed: the link is dropped
			    }
				// Returns true even when no mail app is installed, so the WebView never tries to
				// load the mailto URL itself.
				return true;

			} else {

				if(url.indexOf("phone")>0&&url.indexOf("index.html")<0){
					clickClosesActivity=false;
					goBackUrl=view.getUrl();
			    }else{
					clickClosesActivity=true;
					goBackUrl=null;
				}

			}
		}

		// let webview decide
		return false;

	}

}
