package de.syritia.haxe.android.helpdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpdialogWebview extends WebView 
{
	private final static String LOG_TAG = "HeldialogWebview";
	
	public HelpdialogWebview(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setWebViewClient( new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				
				Log.v(LOG_TAG,"shouldOverrideUrlLoading " + url);
				
				if (url.startsWith("bk://")) 
				{
					Log.v(LOG_TAG, "Special BK-Link detected.");
					if (url.equalsIgnoreCase("bk://close") && context instanceof Activity) 
					{
						((Activity)context).finish();
						handled = true;
					}
				} 
				else if (url.startsWith("mailto:")) 
				{
					Log.v(LOG_TAG, "Mail-Link detected.");
					try 
					{
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						// The intent is started from the application context rather than an
						// Activity, which is why it needs FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(intent);
						handled = true;
					} 
					catch (Exception e) 
					{
						Log.e(LOG_TAG,"Error opening mail-link: " + e.getMessage());
					}
				} 
				else 
				{
					try 
					{
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(intent);
						handled = true;
					} 
					catch (Exception e) 
					{
						Log.e(LOG_TAG,"Couldn't open " + url + " with intent ACTION_VIEW: " +e.getMessage());
					}
				}
				
				return handled;
			}
		});
		
		setWebChromeClient(new WebChromeClient());
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		
		// setAllowContentAccess exists only from Honeycomb (API 11) on, so both access settings
		// are applied only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	{
			getSettings().setAllowContentAccess(true); 
			getSettings().setAllowFileAccess(true); 
		}
		
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	
		getSettings().setJavaScriptEnabled(true);
		
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setLoadsImagesAutomatically(true);
		
		// This clearing runs once, at construction, before any URL is loaded into the view.
		this.clearFormData();
		this.clearHistory();
		this.clearCache(true);
		
		getSettings().setAppCacheEnabled(true);
		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);
		
	}
};
