package org.velritor.nme;

import android.util.Log;

/**
 * The game's side of the app's events.
 */
public class NME {

	/** The latest network state, where the game reads it. */
	public static volatile boolean networkConnected = true;

	public static void onNetworkStateChanged(boolean isConnected) {
		Log.i("NME", "onNetworkStateChanged: " + isConnected);
		networkConnected = isConnected;
	}
}
