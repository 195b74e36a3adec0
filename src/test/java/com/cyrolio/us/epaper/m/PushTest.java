package com.cyrolio.us.epaper.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.sun.net.httpserver.HttpServer;

import de.syritia.haxe.android.gcm.NotificationActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.velritor.nme.ApplicationProperties;

import pushserver.PushServer;

/** GCM's intents reach GCMIntentService, whose work runs on the service's own thread. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 200 times at 25 ms, about five seconds, and idles the main looper each round so
	 * that toasts posted there get shown. The final assert makes a timeout fail the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static ServiceController<GCMIntentService> send(Intent intent) {
		// Start id 1 is used for the first intent. IntentService hands the intent to its worker
		// thread, so this returns before the work is done.
		return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void registrationIsStoredAndPostedToThePushServer() throws Exception {
		final String serverUrl = ApplicationProperties.getInstance(app).getProperty("gcm.server.url");
		// The server takes the port from the property (8089 in AppTest). It is stopped in finally
		// so that a later test can bind that port again.
		HttpServer server = PushServer.start(new URL(serverUrl).getPort());
		// A GET on the server's base URL returns the registered ids: "device-1" after registering,
		// and "" once it has been unregistered.
		Callable<String> devices = () -> new String(new URL(serverUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			Launcher.launch();
			send(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "device-1"));
			await(() -> devices.call().equals("device-1"));
			assertEquals("device-1", PreferenceManager.getDefaultSharedPreferences(app).getString("deviceToken", null));
			assertTrue(ShadowLog.getLogsForTag("GCMBaseIntentService").get(0).msg.contains("[123456789012]"));

			send(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "device-1"));
			await(() -> devices.call().isEmpty());
			// After unregistering, the stored token is the empty string rather than removed; a
			// removed key would give the null default here.
			assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("deviceToken", null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void messageIsNotifiedStoredAndShownOnTheGame() throws Exception {
		Launcher.launch();
		Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", "New issue");
		// The same message is sent twice through one controller, with start ids 1 and 2: first
		// with a message id that is not a number, then with 7. Afterwards the manager holds
		// exactly one notification, under id 7.
		send(new Intent(message).putExtra("message_id", "seven"))
				.withIntent(new Intent(message).putExtra("message_id", "7")).startCommand(0, 2);
		await(() -> "New issue".equals(ShadowToast.getTextOfLatestToast()));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification notification = shadowOf(nm).getNotification(7);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals("ePaper", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New issue", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The message is also kept in a private preferences file of its own, under the key
		// GCM_MESSAGE.
		assertEquals("New issue", app.getSharedPreferences("de.syritia.blaetterkatalog.android.GCM", Context.MODE_PRIVATE)
				.getString("GCM_MESSAGE", null));
		// A line starting "Unable to notify" must be the first logged under Haxalog, although the
		// toast was still shown.
		assertTrue(ShadowLog.getLogsForTag("Haxalog").get(0).msg.startsWith("Unable to notify"));
	}
}
