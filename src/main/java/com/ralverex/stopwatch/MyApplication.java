package com.ralverex.stopwatch;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context from the moment the app starts, for code that has no context of
 * its own.
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
