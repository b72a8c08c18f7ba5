/*
 * Application subclass that hands the base context to NBMsa first, then in onCreate keeps the
 * application context in a static field and runs the SDK's Application-stage init.
 */
package com.belsano.main;

import android.app.Application;
import android.content.Context;

import com.belsano.helper.msa.NBMsa;

public class BELSANOApplication extends Application {
	private static Context mAppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();

		BELSANO.getInstance().NBApplicationInit(getApplicationContext());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		NBMsa.attachBaseContext(base);
	}

	public static Context getAppContext() {
		return mAppContext;
	}
}
