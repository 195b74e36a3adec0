/*
 * Loads key/value settings from a bundled asset into a Properties object once and shares them
 * through a lazily created singleton. If loading fails, the object stays with no properties and
 * each lookup logs an error.
 */
package org.velritor.nme;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationProperties {

	private static ApplicationProperties cInstance = null;
	private Properties _bkProperties;
	
	private ApplicationProperties(Context pContext) {
		try {
			_bkProperties = new Properties();
			InputStream tStream = pContext.getAssets().open("assets_bauer_relaunch_bk_properties");
			try {
				_bkProperties.load(tStream);
			} finally {
				tStream.close();
			}
		} catch (IOException pIOEx) {
			_bkProperties = null;
			Log.e("ApplicationProperties", "Couldn't load/read bk.properties.");
		}
	}
	
	/**
	 * A call with a null context before any instance exists returns null; later calls ignore the
	 * context.
	 */
	public static ApplicationProperties getInstance(Context pContext) {
		if (cInstance == null && pContext != null) {
			cInstance = new ApplicationProperties(pContext);
		}
		return cInstance;
	}
	
	public String getProperty(final String pProperty) {
		if (_bkProperties != null) {
			// Missing keys yield an empty string; null is returned only when loading failed.
			return _bkProperties.getProperty(pProperty, "");
		} else {
			Log.e("ApplicationProperties", "Trying to access property while bk.properties have not been initialized correctly.");
		}
		return null;
	}
}
