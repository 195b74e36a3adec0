/*
 * Static entry points that report their outcome as strings: "DONE", or a message starting with
 * "ERROR". launchWebView starts BKWebViewActivity from the GameActivity instance and passes the
 * URL and context values as intent extras. relaunchGameActivity resolves an activity class from
 * its name and starts it from a given activity. Most failures become error strings. The exception
 * is relaunchGameActivity's startActivity, which is not wrapped, so its exceptions reach the
 * caller.
 */
package de.syritia.haxe.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.velritor.nme.GameActivity;

public class BKWebViewLauncher {


		
	/**
	 * STATIC method to start another activity
	 * 
	 * @param url
	 */
	public static String launchWebView(String url,String closeButtonUri,String returningMainActivity,String currentLang,String currentCatalog,String currentPage) {

		Log.v("BKWebViewLauncher", "launching webview with url " + url);

		// --------------
		// get the haxe MainActivity instance which is the main activity for the android device
		Activity mainActivity = GameActivity.getInstance();
		// Without a running main activity there is no context to start from, so the method returns
		// early.
		if (mainActivity == null) {
			Log.e("BKWebViewLauncher",
					"ERROR getting MainActivity");
			return "ERROR getting MainActivity";
		}
		// --------------
		
		// get destination activity
		Intent myIntent = new Intent(mainActivity, BKWebViewActivity.class);
		if (myIntent == null) {
			Log.e("BKWebViewLauncher",
					"ERROR resolving destination activity BKWebViewActivity");
			return "ERROR resolving destination activity BKWebViewActivity";
		}
		// put an extra String in the intent telling on which URL the webview
		// should be opened.
		// --------------
		myIntent.putExtra("url", url);
		myIntent.putExtra("closeButtonUri", closeButtonUri);
		myIntent.putExtra("returningMainActivity",returningMainActivity);

		myIntent.putExtra("currentLang", currentLang);
		myIntent.putExtra("currentCatalog", currentCatalog);
		myIntent.putExtra("currentPage", currentPage);
		// --------------

		try {

			// Started from an Activity context, so no FLAG_ACTIVITY_NEW_TASK is needed.
			mainActivity.startActivity(myIntent);

			Log.v("BKWebViewLauncher", "launching webview with url " + url
					+ " done");

		} catch (Throwable t) {
			t.printStackTrace();

			Log.e("BKWebViewLauncher",
					"ERROR startingActivity", t);
			return "ERROR startingActivity";
		}

		return "DONE";
	}
	
	

	/**
	 * The callers shown pass null for language, catalog and page, so those extras are stored as
	 * null.
	 */
	public static String relaunchGameActivity(Activity sourceActivity,String returningMainActivity,String currentLang,String currentCatalog,String currentPage) {

		Log.v("BKWebViewLauncher","relaunchGameActivity");

		if (sourceActivity == null) {
			Log.e("BKWebViewLauncher",
					"ERROR no sourceActivity");
			return "ERROR no sourceActivity";
		}

		Class gameActivity;
		try{
			 // The name must be a fully qualified class name. A null or unknown name makes forName
			 // throw, and the catch turns that into an error string.
			 gameActivity = Class.forName(returningMainActivity);
		}catch(Exception ee){
				Log.e("BKWebViewLauncher",
						"ERROR returningMainActivity NOT FOUND:: "+returningMainActivity);
				return "ERROR returningMainActivity NOT FOUND";
		}
		
		// get destination activity
		Intent myIntent = new Intent(sourceActivity, gameActivity);
		if (myIntent == null) {
			Log.e("BKWebViewLauncher",
					"ERROR resolving destination activity GameActivity");
			return "ERROR resolving destination activity GameActivity";
		}
		// --------------
		myIntent.putExtra("currentLang", currentLang);
		myIntent.putExtra("currentCatalog", currentCatalog);
		myIntent.putExtra("currentPage", currentPage);
		// --------------

		Log.v("BKWebViewLauncher","start Game Activity");
		// Not inside a try block, so a start failure propagates to the caller, such as
		// BKWebViewGroup.onClick.
		sourceActivity.startActivity(myIntent);

		
		Log.v("BKWebViewLauncher","start Game Activity done");
		
		return "DONE";
	}
}
