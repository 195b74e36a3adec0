/*
 * Robolectric tests of ZipDownloadTask against a local HttpServer that builds each zip from the
 * request's query. download runs the task into the temporary folder, waits for its background work
 * and idles the main looper so its result handling runs. getProgress then reads 100 on success, -1
 * on failure and -2 after a cancel.
 */
package de.syritia.haxe.android.ziploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zips served from this machine: the query lists their entries, each holding its own name. */
@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {

	/**
	 * The expected paths show this 32-character prefix removed along with a slash after it.
	 * PREFIX/pages/1.txt lands at pages/1.txt and PREFIXcover.txt at cover.txt, while
	 * journal\index.txt, which lacks the prefix, lands at journal/index.txt.
	 */
	private static final String PREFIX = "0123456789abcdef0123456789abcdef";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private String baseUrl;

	@Before
	public void serveZips() throws Exception {
		// Port 0 lets the system pick a free port. baseUrl is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				// getQuery decodes %5C, so "journal%5Cindex.txt" becomes an entry whose name
				// contains a backslash.
				for (String name : exchange.getRequestURI().getQuery().split(",")) {
					out.putNextEntry(new ZipEntry(name));
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
			}
			// The length is sent as the exact zip size. The zip stream is closed above first, so
			// its final records are counted.
			exchange.sendResponseHeaders(200, zip.size());
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		server.start();
		baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ZipDownloadTask download(String url) throws Exception {
		ZipDownloadTask task = new ZipDownloadTask();
		task.execute(url, folder.getRoot().getPath());
		// get waits up to ten seconds for the background work. The result handling is posted to
		// the main looper, hence the idle after it.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void entriesAreUnzippedUnderTheTarget() throws Exception {
		assertEquals(100, download(baseUrl + "issue.zip?" + PREFIX + "/pages/1.txt," + PREFIX + "cover.txt").getProgress(), 0);
		assertEquals(PREFIX + "/pages/1.txt", read("pages/1.txt"));
		assertEquals(PREFIX + "cover.txt", read("cover.txt"));

		assertEquals(100, download(baseUrl + "journal.zip?journal%5Cindex.txt").getProgress(), 0);
		assertEquals("journal\\index.txt", read("journal/index.txt"));
	}

	@Test
	public void badUrlsAndEntriesLeavingTheTargetFail() throws Exception {
		assertEquals(-1, download("no url").getProgress(), 0);
		// The entry ..\outside.txt would leave the target folder, so the download fails with -1
		// and nothing is written beside that folder.
		assertEquals(-1, download(baseUrl + "journal.zip?..%5Coutside.txt").getProgress(), 0);
		assertFalse(new File(folder.getRoot().getParentFile(), "outside.txt").exists());

		ZipDownloadTask task = new ZipDownloadTask();
		// Cancelling a task that was never executed still sets -2 once the main looper runs.
		task.cancelDownload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, task.getProgress(), 0);
	}
}
