package com.elberen.store;

import static com.elberen.game.GameStart.logs;
import static com.elberen.stubs.ShadowmmCWrapper.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elberen.game.GameActivity;
import com.elberen.game.GameStart;
import com.elberen.games.basegameutils.GameHelper;
import com.elberen.sdkPlugin.mmSDKWrapper;
import com.elberen.stubs.BillingServiceStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Google Play store that storeApplication sets, with the game Activity of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest {
    /**
     * Engine purchase request for game product 1, which the store maps to the SKU checked in the
     * checkout test.
     */
    static final String BUY_1 = "{\"product_id\":\"1\"}";

    Application app;
    ActivityController<GameActivity> game;
    /**
     * Cast from whatever the wrapper returns after startup, so setup fails with a
     * ClassCastException if the application chose another store.
     */
    GooglepayInterface store;

    @Before
    public void start() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn.register(app);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        store = (GooglepayInterface) mmSDKWrapper.getStoreInterface();
        GameStart.idle();
    }

    IntentForResult opened() {
        // Takes the next for-result start off the shadow's queue, or null if there is none, so
        // each screen is seen once.
        return shadowOf(game.get()).getNextStartedActivityForResult();
    }

    @Test
    public void appStartSetsGooglePlayAndSetsUpBilling() {
        assertTrue(app instanceof storeApplication);
        assertEquals(List.of("Application create"), logs("mmSDK", "Application"));
        assertEquals(List.of("Query inventory was successful."), logs("GooglepayInterface", "Query inventory was"));
        assertTrue(received().isEmpty());
    }

    @Test
    public void purchaseRunsTheCheckoutAndTheSignatureCheckHolds() {
        mmSDKWrapper.purchase(BUY_1);
        IntentForResult checkout = opened();
        assertEquals(10001, checkout.requestCode);
        assertEquals("elberen.gp.heroesoutlaws2.h2", checkout.intent.getStringExtra("sku"));
        // A cancelled checkout reaches the engine as code 1 with response -5, the first callback
        // asserted below.
        shadowOf(game.get()).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);

        mmSDKWrapper.purchase(BUY_1);
        checkout = opened();
        // Response 0 alone is not enough: this signature does not verify, so the engine gets
        // response -3 instead of a success.
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"elberen.gp.heroesoutlaws2.h2\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(game.get()).receiveResult(checkout.intent, Activity.RESULT_OK, bought);
        assertEquals(List.of("IapCallback {\"code\":\"1\",\"msg\":\"Purchase cancelled (response -5)\"}",
                "IapCallback {\"code\":\"1\",\"msg\":\"Purchase signature verification failed (response -3)\"}"),
                received());
    }

    @Test
    public void purchaseFailuresReachTheGame() {
        mmSDKWrapper.purchase("{}");
        mmSDKWrapper.purchase(BUY_1);
        mmSDKWrapper.purchase("{\"product_id\":\"2\"}");
        // With no active network the last request fails with the network message, the third
        // callback.
        shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mmSDKWrapper.purchase(BUY_1);
        assertEquals(List.of("IapCallback {\"code\":\"1\",\"msg\":\"Unable to buy null (response 4)\"}",
                "IapCallback {\"code\":\"1\"}", "IapCallback {\"code\":\"1\",\"msg\":\"无法连接网络！\"}"), received());
    }

    @Test
    public void otherResultsLeaveThePurchasePendingAndDestroyUnbinds() {
        mmSDKWrapper.purchase(BUY_1);
        IntentForResult checkout = opened();
        // A result for a request code other than the checkout's 10001 is ignored, leaving the
        // purchase pending with no callback.
        mmSDKWrapper.onActivityResult(999, Activity.RESULT_CANCELED, null);
        assertTrue(received().isEmpty());
        shadowOf(game.get()).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, received().size());
        // The billing connection stays bound while the activity lives and is unbound once, on
        // destroy.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        game.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void productIdsMapBothWays() {
        // getStorePid maps an engine id to a Play SKU and getPurchaseId maps back; an SKU with no
        // entry gives "0".
        assertEquals("elberen.gp.heroesoutlaws2.openchest2", store.getStorePid("10"));
        assertEquals("6", store.getPurchaseId("elberen.gp.heroesoutlaws2.pack1"));
        assertEquals("0", store.getPurchaseId("unknown"));
    }

    @Test
    public void startSignsInAndStopSignsOut() {
        assertTrue(store.mGameHelper.isSignedIn());
        game.pause().stop();
        assertFalse(store.mGameHelper.isSignedIn());
    }

    @Test
    public void showLeaderboardOpensItOrSignsIn() throws InterruptedException {
        mmSDKWrapper.callVoidFunc("showLeaderboard");
        IntentForResult board = opened();
        // showLeaderboard passes no id, so the default leaderboard is opened under request code
        // 5001.
        assertEquals(5001, board.requestCode);
        assertEquals("YOUR_LEADERBOARD_ID", board.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        game.pause().stop();
        // Signed out, showLeaderboard opens nothing and starts a sign-in instead, which completes
        // once the looper idles.
        mmSDKWrapper.callVoidFunc("showLeaderboard");
        assertNull(opened());
        assertTrue(store.mGameHelper.isConnecting());
        GameStart.idle();
        assertTrue(store.mGameHelper.isSignedIn());
    }

    @Test
    public void reportScoreWhenSignedIn() {
        mmSDKWrapper.callVoidFunc("reportScore", "{\"score\":\"120\",\"identifier\":\"lb1\"}");
        // An empty request still submits: a missing score becomes 0 and a missing identifier the
        // default leaderboard.
        mmSDKWrapper.callVoidFunc("reportScore", "{}");
        game.pause().stop();
        // Signed out, the score is dropped, so only two submissions are logged.
        mmSDKWrapper.callVoidFunc("reportScore", "{\"score\":\"5\"}");
        assertEquals(List.of("score 120 submitted to lb1", "score 0 submitted to YOUR_LEADERBOARD_ID"),
                logs("PlayGames", "score"));
    }

    @Test
    public void signInFailures() {
        GameHelper helper = store.mGameHelper;
        PendingIntent consent = PendingIntent.getActivity(app, 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE);
        // A failure with a resolution is held: no error is set and nothing opens yet.
        helper.onConnectionFailed(new ConnectionResult(4, consent));
        assertFalse(helper.hasSignInError());
        assertNull(opened());

        game.pause().stop();
        // The next sign-in, started by showLeaderboard while signed out, opens the held consent
        // resolution.
        mmSDKWrapper.callVoidFunc("showLeaderboard");
        IntentForResult resolution = opened();
        assertEquals("consent", resolution.intent.getAction());
        // Cancelling the resolution turns the held failure into a sign-in error, shown in a dialog
        // with its code 4.
        shadowOf(game.get()).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertTrue(helper.hasSignInError());
        assertEquals("Play Games sign-in failed (error 4).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A failure with no resolution goes straight to the error dialog with its own code.
        helper.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals("Play Games sign-in failed (error 7).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        mmSDKWrapper.callVoidFunc("rateUs");
        Intent page = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=elberen.gp.heroesoutlaws2", page.getDataString());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
