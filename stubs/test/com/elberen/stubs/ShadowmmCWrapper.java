package com.elberen.stubs;

import android.util.Log;

import com.elberen.sdkPlugin.mmCWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the game engine's C side, which is not rebuilt here: a Robolectric shadow that
 * implements mmCWrapper's JNI natives and logs each callback the engine receives, under one tag.
 */
@Implements(mmCWrapper.class)
public class ShadowmmCWrapper {
    public static final String TAG = "GameEngine";

    @Implementation
    protected static void nativeIapCallback(String json) {
        Log.i(TAG, "IapCallback " + json);
    }

    @Implementation
    protected static void nativeUserCallback(String json) {
        Log.i(TAG, "UserCallback " + json);
    }

    /**
     * The callbacks received so far in this test, each as "kind json".
     */
    public static List<String> received() {
        List<String> callbacks = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            callbacks.add(item.msg);
        }
        return callbacks;
    }
}
