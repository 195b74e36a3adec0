/*
 * Activity opened from GCM notifications. It adds nothing to MainActivity.
 */
package de.syritia.haxe.android.gcm;

import com.cyrolio.us.epaper.m.MainActivity;

public class NotificationActivity extends MainActivity
{}
