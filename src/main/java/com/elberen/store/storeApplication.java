/*
 * Registers the Google Play store implementation with the SDK wrapper before the base
 * application's startup runs.
 */
package com.elberen.store;

import com.elberen.sdkPlugin.mmApplication;
import com.elberen.sdkPlugin.mmSDKWrapper;

public class storeApplication extends mmApplication {

	
	@Override
	public void onCreate() {
		mmSDKWrapper.setStoreInterface(new GooglepayInterface());
		
		super.onCreate();
	}
	
	
}
