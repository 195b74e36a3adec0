/*
 * Handles GCM callbacks. It supplies the sender id from the app properties. Each incoming message
 * becomes a status-bar notification that opens NotificationActivity, and the message text is also
 * saved to private preferences and forwarded to GameActivity. On registration and unregistration
 * it sets or blanks the "deviceToken" user preference and passes the registration id to
 * ServerUtilities.
 */
package com.cyrolio.us.epaper.m;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import de.syritia.haxe.android.gcm.NotificationActivity;
import de.syritia.haxe.android.gcm.ServerUtilities;

import org.velritor.nme.ApplicationProperties;
import org.velritor.nme.GameActivity;

/**
 * Service that handles GCM messages from Google server.
 * */
public class GCMIntentService extends GCMBaseIntentService {
    private final static String LOG_TAG = "Haxalog";
	private final static boolean debug = BuildConfig.DEBUG;
    
	@Override
	protected void onError(Context context, String errorId) 
	{
	}
	
	@Override
	protected String[] getSenderIds(Context context)
	{
		Log.v(LOG_TAG, "getSenderIds called");
		// If the property lookup throws, this stays null and the method returns null instead of an
		// array.
		String[] result = null;
		try
		{
			String senderId = ApplicationProperties.getInstance(context).getProperty("gcm.sender.id");
			result = new String[] {
				senderId
			};
			Log.v(LOG_TAG, "getSenderIds called - result: " + senderId + "\n" + result);
		}
		catch (Exception e) 
		{
			Log.e(LOG_TAG, "exception " + e);
		}
		return result;
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try  
		{
	        String message = intent.getStringExtra("message");
			// A missing or non-numeric "message_id" makes parseInt throw NumberFormatException.
			// The outer catch then logs it, and no notification is posted, nothing is saved and
			// nothing is forwarded.
			int message_id = Integer.parseInt(intent.getStringExtra("message_id"));
			
			Intent resultIntent = new Intent(this, NotificationActivity.class);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addNextIntent(resultIntent);
	 
	        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	        // PendingIntent, which is updated in place rather than created again.
	        PendingIntent resultPendingIntent = stackBuilder
	                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			 NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		        Notification notification = builder.setContentIntent(resultPendingIntent)
		                .setSmallIcon(R.drawable.icon).setAutoCancel(true).setContentTitle(getString(R.string.app_name))
		                .setContentText(message).build();
		        // The message id doubles as the notification id. Ids 3 and 4 give two entries, and
		        // a later message with id 3 replaces the first entry.
		        nm.notify(message_id, notification);
			
			// Only the latest text is kept under "GCM_MESSAGE". commit writes synchronously, so
			// the value is stored before the message is forwarded.
			SharedPreferences sharedPref = context.getSharedPreferences("de.syritia.blaetterkatalog.android.GCM", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("GCM_MESSAGE", message);
			editor.commit();
	        
	        // The separate try keeps a failure in GameActivity from being logged as a notify
	        // failure. By then the notification and the saved text already exist.
	        try 
			{
				GameActivity.onGCMMessage(message);
			}
			catch (Exception e)
			{
				 Log.e(LOG_TAG, "Exception calling GameActivity onGCMMessage: " + e.getMessage());
			}
		}
		catch (Exception e)
		{
			 Log.e(LOG_TAG, "Unable to notify: " + e.getMessage());
		}
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
	    GameActivity.setUserPreference("deviceToken", registrationId);
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Unregistering stores an empty string rather than removing the "deviceToken" key.
		GameActivity.setUserPreference("deviceToken", "");
		ServerUtilities.unregister(context, registrationId);
	}
}
