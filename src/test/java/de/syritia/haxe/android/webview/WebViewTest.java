/*
 * Robolectric tests of the web view pieces started from the running main activity:
 * BKWebViewLauncher with BKWebViewActivity and its BKWebViewGroup, BkWebviewDialog, and the help
 * dialog. Most checks ask the web view client about a link. False keeps the link in the view; true
 * means the client took it over by starting an intent, closing or going back.
 */
package de.syritia.haxe.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrolio.us.epaper.m.Launcher;
import com.cyrolio.us.epaper.m.MainActivity;
import com.cyrolio.us.epaper.m.R;

import de.syritia.haxe.android.helpdialog.HelpdialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private static final String URL = "http://localhost/catalog/index.html";
	private static final String MAIN = MainActivity.class.getName();

	/**
	 * The shadow records started activities, and getNextStartedActivity pops them in order. Each
	 * check consumes one recorded start.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private String launchWebView() {
		return BKWebViewLauncher.launchWebView(URL, "bk://close", MAIN, "de", "catalog", "1");
	}

	/**
	 * launchWebView only requests the start and answers "DONE", so the activity is built here from
	 * the recorded intent.
	 */
	private BKWebViewActivity startWebView() {
		assertEquals("DONE", launchWebView());
		Intent intent = app.getNextStartedActivity();
		return Robolectric.buildActivity(BKWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void launchOpensTheWebViewOnlyFromARunningMainActivity() throws Exception {
		ActivityController<? extends Activity> main = Launcher.launch();
		BKWebViewActivity activity = startWebView();
		BKWebViewGroup group = (BKWebViewGroup) activity.view;

		assertEquals(URL, shadowOf(group.webview).getLastLoadedUrl());
		// The view with id 2 is the toolbar's ImageButton, which the next test clicks to go back.
		assertTrue(activity.findViewById(2) instanceof ImageButton);
		group.mytoolbar.draw(new Canvas(Bitmap.createBitmap(320, 44, Bitmap.Config.ARGB_8888)));
		// Drawing on a 320-pixel-wide canvas gives a toolbar bitmap 640 wide, twice the drawn
		// width.
		assertEquals(640, group.mytoolbar.bitmap.getWidth());

		main.destroy();
		// Once the main activity is destroyed, the launcher no longer finds it and answers with an
		// error string instead of starting anything.
		assertEquals("ERROR getting MainActivity", launchWebView());
	}

	@Test
	public void linksAndBackButtonLeadBackToTheMainActivity() throws Exception {
		Launcher.launch();
		BKWebViewActivity activity = startWebView();
		WebView webview = ((BKWebViewGroup) activity.view).webview;
		WebViewClient client = shadowOf(webview).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:help@example.com"));
		assertEquals(Intent.ACTION_SENDTO, app.getNextStartedActivity().getAction());
		// With checking on, a start that no activity resolves throws; the second mailto still
		// returns true, so the client handles that failure.
		app.checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:help@example.com"));
		assertTrue(client.shouldOverrideUrlLoading(webview, "bk://close"));
		assertEquals(MAIN, app.getNextStartedActivity().getComponent().getClassName());

		String phonePage = "http://localhost/catalog/phone/page_2.html";
		// A page under the catalog URL is kept in the view.
		assertFalse(client.shouldOverrideUrlLoading(webview, phonePage));
		webview.loadUrl(phonePage);
		activity.findViewById(2).performClick();
		// Back from a later page reloads the start URL and keeps the activity. Only a second back
		// finishes it and restarts the main activity.
		assertEquals(URL, shadowOf(webview).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		activity.findViewById(2).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(MAIN, app.getNextStartedActivity().getComponent().getClassName());
		// An unknown class name yields an error string rather than an exception.
		assertEquals("ERROR returningMainActivity NOT FOUND",
				BKWebViewLauncher.relaunchGameActivity(activity, "no.such.Activity", null, null, null));
	}

	@Test
	public void webviewDialogLoadsItsUrlAndSendsOtherSitesOut() throws Exception {
		BkWebviewDialog dialog = new BkWebviewDialog(Launcher.launch().get(), android.R.style.Theme_Dialog);
		dialog.show();
		// The URL is set after show, and the dialog loads it at once.
		dialog.setBkWebviewUrl(URL);
		WebView webview = dialog.findViewById(R.id.bkwebview_webview);
		WebViewClient client = shadowOf(webview).getWebViewClient();

		assertEquals(URL, shadowOf(webview).getLastLoadedUrl());
		dialog.findViewById(R.id.bkwebview_topbar_button_reload).performClick();
		assertEquals(1, shadowOf(webview).getReloadInvocations());
		// The same host and path is kept even with https and a fragment. Another site is handed
		// out with ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(webview, "https://localhost/catalog/index.html#page_2"));
		assertTrue(client.shouldOverrideUrlLoading(webview, "http://example.org/"));
		assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
		app.checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:help@example.com"));
		// With checking on, mailto is still taken over, but no start is recorded because nothing
		// resolves it.
		assertNull(app.getNextStartedActivity());
		dialog.findViewById(R.id.bkwebview_topbar_button_close).performClick();
		assertFalse(dialog.isShowing());

		dialog.show();
		assertTrue(client.shouldOverrideUrlLoading(webview, "bk://close"));
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.setBkWebviewUrl("");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpDialogShowsItsUrlUnderItsTitle() throws Exception {
		Activity main = Launcher.launch().get();
		HelpdialogInterface.launchHelpdialog(main, "", "Help");
		// An empty URL opens no dialog and only logs an error.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("HelpdialogInterface").get(0).type);

		HelpdialogInterface.launchHelpdialog(main, URL, "Help");
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView webview = dialog.findViewById(R.id.helpdialog_webview);
		WebViewClient client = shadowOf(webview).getWebViewClient();
		assertEquals("Help", ((TextView) dialog.findViewById(R.id.helpdialog_topbar_title)).getText().toString());
		assertEquals(URL, shadowOf(webview).getLastLoadedUrl());

		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:help@example.com"));
		assertEquals(Intent.ACTION_SENDTO, app.getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(webview, "http://example.org/"));
		assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(webview, "bk://close"));
		assertTrue(main.isFinishing());

		dialog.findViewById(R.id.helpdialog_topbar_backbutton).performClick();
		assertFalse(dialog.isShowing());
	}
}
