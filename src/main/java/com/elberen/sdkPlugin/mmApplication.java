package com.elberen.sdkPlugin;

import android.app.Application;

/**
 * 应用的Application基类：创建时把Application交给选定的商店接口
 */
public class mmApplication extends Application {

    /**
     * Subclasses set their store before calling this.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mmSDKWrapper.getStoreInterface().registerApplication(this);
    }
}
