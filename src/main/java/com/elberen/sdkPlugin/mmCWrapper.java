/*
 * Each callback serializes its JSONObject with toString and passes the text to its matching native
 * method, which the loaded native library must supply before either is called.
 */
package com.elberen.sdkPlugin;

import org.json.JSONObject;

/**
 * 回调到游戏引擎(C端)的接口，结果以JSON文本通过JNI传回
 */
public class mmCWrapper {

    /**
     * IAP结果回调
     */
    public static void IapCallback(JSONObject jo) {
        nativeIapCallback(jo.toString());
    }

    /**
     * 用户消息回调
     */
    public static void UserCallback(JSONObject jo) {
        nativeUserCallback(jo.toString());
    }

    private static native void nativeIapCallback(String json);

    private static native void nativeUserCallback(String json);
}
