/*
 * Robolectric tests of the launched app. They cover the lifecycle hooks (the static running
 * instance and the connectivity receiver), the device info JSON, the properties asset, and how
 * connectivity broadcasts reach NME. Launcher.launch starts the app the way the system launcher
 * would.
 */
package com.cyrolio.us.epaper.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import de.syritia.haxe.android.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.velritor.nme.ApplicationProperties;
import org.velritor.nme.GameActivity;
import org.velritor.nme.NME;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A plain connectivity broadcast without extras, which reads as "connected"; the network test
	 * adds EXTRA_NO_CONNECTIVITY to copies of it.
	 */
	private final Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

	@Test
	public void launcherStartsTheGameWithBillingAndNetworkReceiver() throws Exception {
		ActivityController<?> controller = Launcher.launch();
		MainActivity activity = (MainActivity) controller.get();

		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
		assertSame(activity, GameActivity.getInstance());
		assertTrue(ShadowLog.getLogsForTag("InAppPurchaseActivity").get(0).msg.startsWith("In-app Billing set up"));
		assertTrue(shadowOf(app).hasReceiverForIntent(connectivity));

		controller.destroy();
		// Destroying clears the static instance because it still points at this activity. The
		// receiver is unregistered in the same step.
		assertNull(GameActivity.getInstance());
		assertFalse(shadowOf(app).hasReceiverForIntent(connectivity));
	}

	@Test
	public void deviceInfosDescribeTheDevice() throws Exception {
		JSONObject json = new JSONObject(DeviceInfo.getDeviceInfos());

		// These exact values tie the test to the SDK level Robolectric emulates and to the app's
		// version; changing either needs these expectations updated.
		assertEquals(35, json.getInt("sdkVersion"));
		assertEquals("2.0.0_114", json.getString("version"));
		assertTrue(json.getString("systemVersion").startsWith("15_REL_"));
		assertTrue(json.has("device") && json.has("product"));
	}

	@Test
	public void settingsComeFromThePropertiesAsset() {
		ApplicationProperties properties = ApplicationProperties.getInstance(app);

		assertEquals("http://localhost:8089", properties.getProperty("gcm.server.url"));
		// A missing key gives the empty string, not null. ServerUtilities relies on that string
		// when it builds its URL.
		assertEquals("", properties.getProperty("no.such.key"));
	}

	@Test
	public void onlyNetworkTransitionsReachNME() throws Exception {
		Launcher.launch();

		app.sendBroadcast(connectivity);
		app.sendBroadcast(new Intent(connectivity).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Broadcasts are delivered on the main looper, so nothing reaches the receiver until the
		// looper is idled; the last broadcast then decides the state.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NME.networkConnected);

		app.sendBroadcast(new Intent(connectivity).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		app.sendBroadcast(connectivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NME.networkConnected);
		// Four broadcasts produce only two log lines, so a broadcast that repeats the previous
		// state is not passed to NME. Traced from connected: the plain broadcast repeats and is
		// dropped, then no-connectivity (logged), no-connectivity (dropped), plain (logged).
		assertEquals(2, ShadowLog.getLogsForTag("NME").size());
	}
}
