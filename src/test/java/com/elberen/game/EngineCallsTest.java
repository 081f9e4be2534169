/*
 * Robolectric tests of mmSDKWrapper's static engine entry points with a plain mmStoreInterface,
 * checking return values, log lines under the mmSDK and mmsdk tags, and the JSON text that reaches
 * the engine, read back through received(). Most tests install a fresh store first because the
 * wrapper holds its store statically. The lifecycle, exit and network tests build a real
 * GameActivity; networkCheck shows isNetworkEnable is false until one exists.
 */
package com.elberen.game;

import static com.elberen.stubs.ShadowmmCWrapper.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elberen.mmsdk.R;
import com.elberen.sdkPlugin.mmSDKWrapper;
import com.elberen.sdkPlugin.mmStoreInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine's calls with the base store.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    @Test
    public void storeChoice() {
        // The store installed when the test begins has storeId google_play; it is put back at the
        // end.
        mmStoreInterface given = mmSDKWrapper.getStoreInterface();
        mmSDKWrapper.setStoreInterfaceClass(mmStoreInterface.class);
        mmStoreInterface built = mmSDKWrapper.getStoreInterface();
        assertEquals(mmStoreInterface.class, built.getClass());
        assertEquals("no-store", mmSDKWrapper.storeId());
        // Setting the same class again keeps the instance already built instead of making a new
        // one.
        mmSDKWrapper.setStoreInterfaceClass(mmStoreInterface.class);
        assertSame(built, mmSDKWrapper.getStoreInterface());
        mmSDKWrapper.setStoreInterface(given);
        assertSame(given, mmSDKWrapper.getStoreInterface());
        assertEquals("google_play", mmSDKWrapper.storeId());
    }

    @Test
    public void lifecycleReachesTheStore() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // setup already gave create, start and resume. restart also brings a start callback, which
        // is why "mmSDK start" appears twice.
        game.newIntent(new Intent()).pause().stop().restart().stop().destroy();
        assertEquals(List.of("Application create", "mmSDK create", "mmSDK start", "mmSDK resume", "mmSDK new intent",
                "mmSDK pause", "mmSDK stop", "mmSDK restart", "mmSDK start", "mmSDK stop", "mmSDK destroy"),
                GameStart.logs("mmSDK", ""));
        // Destroying the Activity clears the wrapper's reference to it.
        assertNull(mmSDKWrapper.mainActivity);
    }

    @Test
    public void accountCallsGiveTheBaseAnswers() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        mmSDKWrapper.init();
        mmSDKWrapper.login();
        mmSDKWrapper.showToolBar(0);
        mmSDKWrapper.switchUser();
        mmSDKWrapper.enterPlatform();
        mmSDKWrapper.setAccount("{}");
        mmSDKWrapper.logout();
        assertFalse(mmSDKWrapper.isLogin());
        assertEquals("", mmSDKWrapper.getUid());
        assertEquals("", mmSDKWrapper.getOrderId());
        // "Application create" is logged before the test body runs. Of the account calls, only
        // logout logs anything with the base store, and none of them calls back into the engine.
        assertEquals(List.of("Application create", "mmSDK logout"), GameStart.logs("mmSDK", ""));
        assertTrue(received().isEmpty());
    }

    @Test
    public void basePurchaseSucceedsAtOnce() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        mmSDKWrapper.purchase("{\"product_id\":\"p1\"}");
        // Text that isn't JSON still reports code 0, with pid "0"; valid JSON takes its pid from
        // product_id.
        mmSDKWrapper.purchase("not json");
        assertEquals(List.of("IapCallback {\"code\":\"0\",\"pid\":\"p1\"}", "IapCallback {\"code\":\"0\",\"pid\":\"0\"}"),
                received());
    }

    @Test
    public void callbacksReachTheEngineAsJson() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        // The "k=v&k=v" text becomes JSON in the same key order, and a key with an empty value,
        // here "empty", is dropped.
        mmSDKWrapper.callVoidFunc("iapCallback", "code=1&msg=no&empty=");
        mmSDKWrapper.callVoidFunc("userCallback", "code=27");
        assertEquals(List.of("IapCallback {\"code\":\"1\",\"msg\":\"no\"}", "UserCallback {\"code\":\"27\"}"), received());
    }

    @Test
    public void callsByName() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        assertTrue(mmSDKWrapper.isSupportFunc("login"));
        assertFalse(mmSDKWrapper.isSupportFunc("rateUs"));
        // With an argument, the check looks for the one-argument method: purchase has one, login
        // doesn't.
        assertTrue(mmSDKWrapper.isSupportFunc("purchase", "{}"));
        assertFalse(mmSDKWrapper.isSupportFunc("login", "{}"));
        assertFalse(mmSDKWrapper.callBoolFunc("isLogin"));
        assertEquals("no-store", mmSDKWrapper.callObjectFunc("storeId"));
        // Unknown names answer null, false or 0 instead of throwing.
        assertNull(mmSDKWrapper.callObjectFunc("rateUs"));
        assertFalse(mmSDKWrapper.callBoolFunc("rateUs"));
        assertEquals(0, mmSDKWrapper.callIntFunc("rateUs"));
        mmSDKWrapper.callVoidFunc("rateUs");
        mmSDKWrapper.callVoidFunc("reportScore", "{}");
        // Only the reportScore line is checked, through its prefix under the mmsdk tag.
        assertEquals(List.of("method :reportScore with param:{} is not support"),
                GameStart.logs("mmsdk", "method :reportScore"));
    }

    @Test
    public void exitAsksThenTellsTheGame() {
        List<Integer> outcomes = new ArrayList<>();
        // The anonymous subclass sets mExitListener in an instance initializer, so each exit
        // outcome is recorded as an int.
        mmSDKWrapper.setStoreInterface(new mmStoreInterface() {{ mExitListener = outcomes::add; }});
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        mmSDKWrapper.callVoidFunc("exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_title), shadowOf(dialog).getTitle());
        assertEquals(game.getString(R.string.exit_alert), shadowOf(dialog).getMessage());
        assertEquals(game.getString(R.string.exit_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(game.getString(R.string.exit_sure), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Confirming records 1 and sends code 30; cancelling, below, records 0 and sends code 29.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        mmSDKWrapper.callVoidFunc("exit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1, 0), outcomes);
        assertEquals(List.of("UserCallback {\"code\":\"30\"}", "UserCallback {\"code\":\"29\"}"), received());
    }

    @Test
    public void networkCheck() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        assertFalse(mmSDKWrapper.isNetworkEnable());
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(mmSDKWrapper.isNetworkEnable());
        // Removing the active network turns the answer back to false.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(mmSDKWrapper.isNetworkEnable());
    }

    @Test
    public void simplifiedChineseAndKeyLookup() {
        mmSDKWrapper.setStoreInterface(new mmStoreInterface());
        // A bare "zh" counts as simplified Chinese, as does zh_CN; zh_TW doesn't.
        Locale.setDefault(new Locale("zh"));
        assertTrue(mmSDKWrapper.callBoolFunc("isZh_hans"));
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertTrue(mmSDKWrapper.callBoolFunc("isZh_hans"));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertFalse(mmSDKWrapper.callBoolFunc("isZh_hans"));
        Map<String, String> map = Map.of("a", "x", "b", "y");
        // Looks up the key whose value matches; a value that isn't present gives null.
        assertEquals("b", mmStoreInterface.getKeyByValue("y", map));
        assertNull(mmStoreInterface.getKeyByValue("z", map));
    }
}
