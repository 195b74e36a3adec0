package org.velritor.nme;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.syritia.haxe.android.inapp.InAppPurchaseActivity;

/**
 * The game's activity. The game code reaches the running instance and the app's preferences
 * through its static methods.
 */
public class GameActivity extends InAppPurchaseActivity {

	private static GameActivity activity = null;
	private static Context appContext = null;

	private NetworkStateReceiver networkStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		appContext = getApplicationContext();

		networkStateReceiver = new NetworkStateReceiver();
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkStateReceiver);
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * The running game, or null while none runs.
	 */
	public static GameActivity getInstance() {
		return activity;
	}

	public static void setUserPreference(String inId, String inPreference) {
		PreferenceManager.getDefaultSharedPreferences(appContext).edit()
				.putString(inId, inPreference).commit();
	}

	/**
	 * Shows the message on the running game. Without one this throws, which the caller logs.
	 */
	public static void onGCMMessage(final String message) {
		final GameActivity game = activity;
		game.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(game, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
