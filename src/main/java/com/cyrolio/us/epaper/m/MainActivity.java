/*
 * Game activity whose constructor stores each new instance in a static field. getInstance
 * therefore returns the latest instance, or null before any exists.
 */
package com.cyrolio.us.epaper.m;

import org.velritor.nme.GameActivity;

public class MainActivity extends GameActivity 
{// singleton to access Activity from outside
	private static MainActivity mSelf = null;
	public MainActivity() 
	{
		super();
		mSelf = this;
	}
	
	public static MainActivity getInstance()
	{
		return mSelf;
	}
}
