/*
 * Shows a title-less dialog holding a web page, with optional title text and a back button that
 * dismisses it. Requests are logged and ignored when the context is null or not an Activity, or
 * the URL is null or empty.
 */
package de.syritia.haxe.android.helpdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrolio.us.epaper.m.R;

public class HelpdialogInterface 
{
	private final static String LOG_TAG = "HelpdialogInterface";
	
	public static void launchHelpdialog(final Context ctx, final String url, final String title)
	{
		// Views must be built and shown on the UI thread, so the work is posted there. The method
		// returns before the dialog appears.
		if (ctx != null && url != null && !url.equals("") && ctx instanceof Activity) 
		{
			Log.d(LOG_TAG, "Launching help-dialog on url: '"+url+"'.");
			((Activity)ctx).runOnUiThread(new Runnable()  
			{
				public void run()
				{
					final Dialog myDialog = new Dialog(ctx);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// inflated with the activity, so that the webview's bk://close can finish it
					myDialog.setContentView(LayoutInflater.from(ctx).inflate(R.layout.helpdialog, null));
					
					
					// A null or empty title leaves the layout's own title text in place.
					if (title != null && !title.equals(""))
					{
						View titleView = myDialog.findViewById(R.id.helpdialog_topbar_title);
						// The cast assumes the title view is a TextView. If the layout has no such
						// id, the title is skipped.
						if (titleView != null) 
						{
							((TextView)titleView).setText(title);
							titleView.invalidate();
						}
					}
					
					WebView contentView = myDialog.findViewById(R.id.helpdialog_webview);
					View imgButton = myDialog.findViewById(R.id.helpdialog_topbar_backbutton);
			        imgButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});

			        // The URL is loaded before show, so the page may already be loading when the
			        // dialog appears.
			        contentView.loadUrl(url );
			        
			        myDialog.show();
				}
			});
		} 
		else 
		{
			Log.e(LOG_TAG, "Error launching helpdialog. Context invalid or no url set.");
		}
	}
}
