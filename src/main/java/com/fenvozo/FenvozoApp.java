/*
 * Application subclass that publishes itself through the static instance in onCreate and creates
 * one LocalData, which activities reach through FenvozoApp.instance.getLocalData().
 */
package com.fenvozo;

import android.app.Application;

import com.fenvozo.db.LocalData;

public class FenvozoApp extends Application {

	public static FenvozoApp instance;
	
	private LocalData localData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
	    // initialize local storage
		localData = new LocalData(this);
	}
	
	public LocalData getLocalData() {
		return localData;
	}
}
