/*
 * Sends a device's GCM registration id to the push server as one UTF-8 form field, regId, under
 * /register or /unregister. The server's base URL is read from the gcm.server.url property on
 * every call. Both public methods share one private post, which runs on the calling thread and
 * blocks until the server answers. Callers therefore have to run off the main thread, where
 * Android refuses network calls.
 */
package de.syritia.haxe.android.gcm;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.velritor.nme.ApplicationProperties;

/**
 * Tells the push server (setting gcm.server.url) which devices are registered. Failures are
 * logged, not thrown.
 */
public final class ServerUtilities {

	private final static String LOG_TAG = "ServerUtilities";

	public static void register(Context context, String regId) {
		post(context, "/register", regId);
	}

	public static void unregister(Context context, String regId) {
		post(context, "/unregister", regId);
	}

	/**
	 * Every step from reading the property to reading the status sits in the try block. For
	 * example, a missing gcm.server.url reads as "", which gives the URL "/register". That URL has
	 * no protocol, so new URL throws and the failure is only logged.
	 */
	private static void post(Context context, String endpoint, String regId) {
		HttpURLConnection connection = null;
		try {
			String serverUrl = ApplicationProperties.getInstance(context).getProperty("gcm.server.url");
			// The id is URL-encoded so that characters such as & or = can't split the form field;
			// "a b" is sent as regId=a+b.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(serverUrl + endpoint).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Reading the status waits for the server's answer. Only exactly 200 counts as
			// success, so 201 or 204 is also logged as a failure.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(LOG_TAG, "Posting to " + endpoint + " failed with status " + status);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Posting to " + endpoint + " failed: " + e);
		} finally {
			// The connection is still null when the failure came before openConnection, for
			// example from a bad URL.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
