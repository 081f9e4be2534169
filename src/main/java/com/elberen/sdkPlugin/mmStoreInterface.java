/*
 * Default store implementation that mmSDKWrapper forwards to: most methods do nothing, log a line
 * or return fixed values, and a subclass overrides them for a real SDK. Results go out through
 * mmCWrapper.IapCallback and UserCallback as JSONObjects, which formatStringToJSONObject builds
 * from key=value&key=value text. The default purchase reports success at once for the requested
 * product, and exit shows a confirm dialog on the UI thread. networkReachable and exit both read
 * mmSDKWrapper.mainActivity, which mmSDKWrapper.onCreate(Activity) sets.
 */
package com.elberen.sdkPlugin;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elberen.mmsdk.R;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mmSDK接口的定义封装，所有渠道方接入必须从这里Override<br>
 * 添加新的SDK接入。
 * 1、通过mmSDKWrapper.setStoreInterface()或setStoreInterfaceClass()指定你要实现的用户SDK接口。
 * 2、从mmStoreInterface派生出新接入的SDK新类，实现和覆盖此类中定义好的接口，通过mmCWrapper回传相应的结果， 这些方法包括： <br>
 * 1) void init() //初始化SDK <br>
 * 2) boolean isLogin() //是否已经登录 <br>
 * 3) void login() //登录<br>
 * 4) String getUid() //获取用户唯一标识<br>
 * 5) void showToolBar( int place ) //现在一些渠道浮窗功能，显示工具条<br>
 * 6) void switchUser() //显示切换账号的登录界面<br>
 * 7) boolean networkReachable() //检查网络是否可达 <br>
 * 8) void logout() //执行注销操作 <br>
 * 9) void purchase( String prodId ) //购买操作 <br>
 * 10) String getOrderId() //获取订单id <br>
 * 11) void enterPlatform() //进入用户SDK平台，带有富媒体功能的用户SDK <br>
 *
 */
public class mmStoreInterface {
    /**
     * A subclass sets this to decide what happens after the exit dialog; while null, confirming
     * finishes the Activity and ends the process.
     */
    protected ExitListener mExitListener = null;

    public interface ExitListener {
        void exitCallback(int code);
    }

    private static mmStoreInterface instance = null;

    /**
     * Builds an object separate from the one mmSDKWrapper creates by reflection; calling this does
     * not hand it to the wrapper.
     */
    public static mmStoreInterface getInstance() {
        if (instance == null) {
            instance = new mmStoreInterface();
        }
        return instance;
    }

    /**
     * 初始化用户SDK
     */
    public void init() {

    }

    public boolean isLogin() {
        return false;
    }

    /**
     * 登陆用户SDK
     */
    public void login() {

    }

    /**
     * 获取uid
     */
    public String getUid() {
        return "";
    }

    /**
     * 显示工具条
     */
    public void showToolBar(int place) {

    }

    public void switchUser() {

    }

    /**
     * 退出用户SDK
     */
    public void logout() {
        Log.i("mmSDK", "mmSDK logout");
    }

    /**
     * 支持进入用户SDK平台
     */
    public void enterPlatform() {
    }

    /**
     * 设置用户账号
     */
    public void setAccount(String json) {
    }

    /**
     * 获取SDK的厂商类型ID
     */
    public String storeId() {
        // Store ID that mmSDKWrapper.storeId returns when no subclass overrides it.
        return "no-store";
    }

    public void purchase(String prodId) {
        Log.i("mmSDK", "purchase :" + prodId);
        JSONObject jobj = new JSONObject();
        String pid = "0";
        try {
            // Expects JSON with a product_id field; if parsing fails or the field is missing, the
            // trace is printed and pid stays "0".
            jobj = new JSONObject(prodId);
            pid = jobj.getString("product_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: {"product_id":"p1"} gives code=0&pid=p1&msg=, which becomes
        // {"code":"0","pid":"p1"}; the empty msg pair is dropped and every value is a string.
        mmCWrapper.IapCallback(formatStringToJSONObject(String.format("code=%d&pid=%s&msg=", mmPayCode.Success, pid)));
    }

    /**
     * 发送IAP回调
     */
    public void iapCallback(String jsonStr) {
        // jsonStr must use the key=value&key=value form that formatStringToJSONObject parses.
        mmCWrapper.IapCallback(formatStringToJSONObject(jsonStr));
    }

    public void iapCallback(JSONObject jo) {
        mmCWrapper.IapCallback(jo);
    }

    /**
     * 发送用户消息回调
     */
    public void userCallback(String jsonStr) {
        mmCWrapper.UserCallback(formatStringToJSONObject(jsonStr));
    }

    public void userCallback(JSONObject jo) {
        mmCWrapper.UserCallback(jo);
    }

    /**
     * 使String转为JSONObject以供唯一参数进行传递
     */
    public JSONObject formatStringToJSONObject(String str) {
        JSONObject jobj = new JSONObject();
        String[] kvs = str.split("&");
        for (int i = 0; i < kvs.length; i++) {
            String[] kv = kvs[i].split("=");
            // A pair with nothing after '=' (such as msg=) or with no '=' splits into one piece
            // and is skipped. Text after a second '=' is dropped, so a=b=c stores a as b, and an
            // empty input gives an empty object.
            if (kv.length > 1) {
                try {
                    jobj.put(kv[0], kv[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jobj;
    }

    /**
     * 获取交易id
     */
    public String getOrderId() {
        return "";
    }

    /**
     * 网络是否可达
     */
    public boolean networkReachable() {
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) mmSDKWrapper.mainActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conn.getActiveNetworkInfo();
            if (net == null) {
                bRet = false;
            } else if (net != null && net.isAvailable() && net.isConnectedOrConnecting()) {
                bRet = true;
            }
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Application创建回调
     */
    public void registerApplication(Application app) {
        Log.i("mmSDK", "Application create");
    }

    /**
     * 游戏启动回调
     */
    public void onCreate() {
        Log.i("mmSDK", "mmSDK create");
    }

    /**
     * 游戏销毁
     */
    public void onDestroy() {
        Log.i("mmSDK", "mmSDK destroy");
    }

    /**
     * 游戏切后台
     */
    public void onPause() {
        Log.i("mmSDK", "mmSDK pause");
    }
    /**
     * 游戏进入前台
     */
    public void onResume() {
        Log.i("mmSDK", "mmSDK resume");
    }
    /**
     * 游戏开启
     */
    public void onStart() {
        Log.i("mmSDK", "mmSDK start");
    }
    /**
     * 游戏停止
     */
    public void onStop() {
        Log.i("mmSDK", "mmSDK stop");
    }
    /**
     * 游戏重启
     */
    public void onRestart() {
        Log.i("mmSDK", "mmSDK restart");
    }
    /**
     * activity结果响应
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * 游戏配置改变
     */
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 新的Intent
     */
    public void onNewIntent(Intent intent) {
        Log.i("mmSDK", "mmSDK new intent");
    }

    public boolean isZh_hans(){
        String languageCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        // Only language zh with no country or country CN counts, so zh_TW or zh_HK return false.
        if (languageCode.equals("zh")) {
            if (countryCode.isEmpty() || countryCode.equals("CN"))
                return true;
        }
        return false;
    }

    public void exit(){
        // The dialog is built on the UI thread through the main Activity, which must already be
        // set.
        mmSDKWrapper.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new  AlertDialog.Builder(mmSDKWrapper.mainActivity)
                        .setTitle(R.string.exit_title)
                        .setMessage(R.string.exit_alert)
                        .setPositiveButton(R.string.exit_sure, new DialogInterface.OnClickListener() {
                            public void  onClick(DialogInterface  dialog , int  which) {
                                // Confirm sends {"code":"30"} (GameExit) through UserCallback
                                // before dismissing; a listener then gets 1, and without one the
                                // Activity finishes and System.exit(0) ends the process.
                                mmCWrapper.UserCallback(formatStringToJSONObject(String.format("code=%d",  mmUserCode.GameExit)));
                                dialog.dismiss();
                                if(mExitListener!=null){
                                    mExitListener.exitCallback(1);
                                }else {
                                    mmSDKWrapper.mainActivity.finish();
                                    System.exit(0);
                                }
                            }})
                        .setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {
                            public void  onClick(DialogInterface  dialog , int  which) {
                                // Cancel sends code 29 (GameExitCancel) and calls the listener
                                // with 0 if one is set; nothing else happens.
                                mmCWrapper.UserCallback(formatStringToJSONObject(String.format("code=%d",  mmUserCode.GameExitCancel)));
                                dialog.dismiss();
                                if(mExitListener!=null){
                                    mExitListener.exitCallback(0);
                                }
                            }})
                        .show();

            }
        });
    }
    /**
     * Scans linearly and returns the key of the first entry in the map's iteration order whose
     * value equals value, or null if there is none; with duplicate values, that order decides
     * which key is returned.
     */
    public static String getKeyByValue(String value, Map<String, String> map) {
        String key = null;
        for (Map.Entry<String, String> kv : map.entrySet())
        {
            if (kv.getValue().equals(value)){
                key = kv.getKey();
                break;
            }
        }
        return key;
    }
}
