/*
 * Downloads a zip file from a URL and extracts its entries into a target directory on a background
 * thread, publishing progress as it goes. doInBackground reads entries one by one and writes each
 * file entry out. onProgressUpdate stores the latest value, which getProgress then returns.
 * cancelDownload sets a flag that the entry loop checks before each entry.
 */
package de.syritia.haxe.android.ziploader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * AsyncTask, responsible for downloading and 
 * "unzipping" the zip-file loaded from the server.
 */

public class ZipDownloadTask extends AsyncTask<String, Integer, Integer> {

	private static final String LOG_TAG = "ZipDownloadTask";
	
	/**
	 * Set from params[0] in doInBackground; holds the URL that is both opened and checked for the
	 * "journal.zip" name.
	 */
	private String identifier = "";
	/**
	 * Holds 0 to 100 for progress, -1 after an error and -2 after cancelDownload.
	 */
	private double currentProgress = 0;
	private boolean isCancelled = false;
	
	/**
	 * The flag is only checked at the start of the next entry, so an entry already being written
	 * is finished first.
	 */
	public void cancelDownload() {
		Log.i(LOG_TAG, "Cancelling Task.");
		isCancelled = true;
		currentProgress = -2;
		publishProgress(-2);
		cancel(true);
	}
	
	public double getProgress() {
		return this.currentProgress;
	}
	
	/**
	 * Values above 100 are clamped to 100; negative markers such as -1 and -2 are stored
	 * unchanged.
	 */
	protected void onProgressUpdate(Integer... progress) {
		if (progress[0] > 100) {
			this.currentProgress = 100;
		} else {
			this.currentProgress = progress[0];
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops "/a/b"
	 * from matching a sibling such as "/a/bc/file".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * params[0] is the zip URL and params[1] is the target directory. The method returns 100 when
	 * the loop ends and -1 on any exception.
	 */
	protected Integer doInBackground(String... params) {

		this.identifier = params[0];
		
		// Status:
		// 100 = Success
		// -1 = Error
		int status = 0;
		
		byte[] data;
		
		ZipInputStream zipIn = null;
		
		try {
			URL url = new URL(identifier);
			URLConnection connection;
			long totalBytes = 0, readBytes = 0;
			
			File unzipFile;
			
			ZipEntry entry;

			connection = url.openConnection();
			connection.connect();
			
			// Gives -1 when the server sends no length; the data itself is read through a second
			// stream from url.openStream().
			totalBytes = connection.getContentLength();
			
            zipIn = new ZipInputStream(new BufferedInputStream(url.openStream()));
            
			entry = zipIn.getNextEntry();
			String name;
			
			while (entry != null) {
				
				// Are we cancelled?
				if (isCancelled) {
					status = 100;
					break;
				}
				
				if (!entry.isDirectory()) {
					// Start Unzipping
					int size;
					data = new byte[2048];

					if (identifier.indexOf("journal.zip") == -1) {  // strip the 32-character prefix from the entry name
						name = entry.getName().substring(32);
					} else {
						// Backslashes become slashes so that entries using them still create
						// subdirectories.
						name = entry.getName().replace("\\", "/");
					}
					
					unzipFile = new File(params[1], name);
					
					// Rejects entries whose names climb out of params[1], for example "../x",
					// before anything is written.
					if (!isInsideDirectory(new File(params[1]), unzipFile)) {
						throw new IOException("Zip entry resolves outside target directory: " + entry.getName());
					}
					
					// Creates any nested directories the entry path needs, since FileOutputStream
					// does not create them.
					unzipFile.getParentFile().mkdirs();
													
					BufferedOutputStream dest = null;
					FileOutputStream fos = null;
					try {
						
						fos = new FileOutputStream(unzipFile);
						dest = new BufferedOutputStream(fos, data.length);

						while ((size = zipIn.read(data, 0, data.length)) != -1) {
				            dest.write(data, 0, size);
					    }
						
					} catch (IOException e) {
						Log.e(LOG_TAG, "Error writing to output stream.", e);
						publishProgress(-1);
						return -1;
					} finally {
						// Closing dest also closes fos.
						if (dest != null && fos != null) {
							dest.flush();
							dest.close();
						}
					}
					// The compressed size is known once the entry has been read.
					readBytes += entry.getCompressedSize();
					
					// Example: 250 of 1000 compressed bytes read gives 25. The cap of 99 leaves
					// 100 to be published only after the whole loop is done.
					int progress = Math.min(99, (int) (((float)readBytes/totalBytes) * 100));
					// Publishes only when the length is known and the value changes.
					if (totalBytes > 0 && this.currentProgress != progress) {
						publishProgress(progress);
					}
				}
					
				entry = zipIn.getNextEntry();
			}
			
			status = 100;
			publishProgress(100);
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error while loading / unzipping zip file", e);
			status = -1;
			currentProgress = -1;
			publishProgress(-1);
		} finally {
			
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Error cleaning up ZipLoader.", e);
				}
			}
			
			Log.v(LOG_TAG, "Finished ZIP-Download.");
		}
		
		return status;
	}
}
