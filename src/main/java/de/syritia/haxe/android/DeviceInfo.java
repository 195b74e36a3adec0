/*
 * Builds a JSON string describing the device: model, product, SDK level, system version and a
 * fixed app version. If a put throws JSONException, the error is logged and the JSON holding the
 * fields added so far is returned.
 */
package de.syritia.haxe.android;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo 
{
    public static String getDeviceInfos()
    {
    	StringBuilder versionInfo = new StringBuilder();
        // Joins release, codename and incremental with underscores, in the form
        // "release_codename_incremental".
        versionInfo.append(android.os.Build.VERSION.RELEASE).append('_')
                .append(android.os.Build.VERSION.CODENAME).append('_')
                .append(android.os.Build.VERSION.INCREMENTAL);
    
        JSONObject json = new JSONObject();
        
        try
        {
        	json.put("device",android.os.Build.MODEL);
        	json.put("product",android.os.Build.PRODUCT);
        	json.put("sdkVersion",android.os.Build.VERSION.SDK_INT);
        	json.put("systemVersion",versionInfo.toString());
        	json.put("version","2.0.0_114"); 
        }
        catch(JSONException jex) 
        {
        	Log.e(DeviceInfo.class.getName(), "JSON error", jex);
		}
        
        return json.toString();
    }    
}
