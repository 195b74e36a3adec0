/*
 * Listens for connectivity broadcasts and forwards only changes between connected and disconnected
 * to NME.onNetworkStateChanged, so repeated broadcasts of the same state are dropped. wasConnected
 * remembers the last reported state.
 */
package org.velritor.nme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

class NetworkStateReceiver extends BroadcastReceiver {
    
	 /**
	  * Starts as true, so a first connected broadcast is not forwarded but a first disconnected
	  * one is.
	  */
	 public boolean wasConnected = true;
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
	        
		 String action = intent.getAction();
		 
		 Log.w("Network Listener", "Action: "+action+" Context: "+context+" Intent: "+intent);
		 
		 if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
	    	 
			 Log.w("Network Listener", "Network Type Changed");
	    	
			 // A missing extra counts as connected, because the default is false.
			 boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
		        
			 if(!isConnected) {
				 Log.w("Network Listener", "Network Not Connected");
			 }
			 else {
		        Log.w("Network Listener", "Network Connected");
			 }
		        
			 if(isConnected && wasConnected == false)
			 {
		        	wasConnected = true;
		        	NME.onNetworkStateChanged(isConnected);
			 }
		        
			 if(!isConnected && wasConnected == true)
			 {
				 wasConnected = false;
				 NME.onNetworkStateChanged(isConnected);
			 }
		}   
	 }
}
