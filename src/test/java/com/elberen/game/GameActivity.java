/*
 * Forwards each Activity callback to the static mmSDKWrapper method of the same name, always after
 * the super call, so the framework step is done before the wrapper runs. onCreate is the only call
 * that passes the Activity itself.
 */
package com.elberen.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elberen.sdkPlugin.mmSDKWrapper;

/**
 * The game's Activity: forwards its lifecycle to mmSDKWrapper, as a C++ engine's Activity does.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mmSDKWrapper.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mmSDKWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mmSDKWrapper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mmSDKWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mmSDKWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mmSDKWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mmSDKWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and intent pass through unchanged, so results of screens
        // started for a result reach the wrapper.
        mmSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mmSDKWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent delivered to the running Activity goes to the wrapper as well.
        mmSDKWrapper.onNewIntent(intent);
    }
}
