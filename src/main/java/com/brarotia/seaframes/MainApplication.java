/*
 * An Application subclass whose onCreate adds nothing to the default.
 */
package com.brarotia.seaframes;

import android.app.Application;

public class MainApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
