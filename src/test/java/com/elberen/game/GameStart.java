package com.elberen.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elberen.sdkPlugin.mmSDKWrapper;
import com.elberen.stubs.BillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the game on Android (Robolectric) making the engine calls given in the system
 * property calls, separated by |, e.g. storeId|purchase {"product_id":"0"}. A call with a JSON
 * argument goes through callVoidFunc, one without through callObjectFunc.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        BillingServiceStandIn.register(RuntimeEnvironment.getApplication());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        settle(game.get());
        for (String call : System.getProperty("calls", "").split("\\|")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            Object result = null;
            if (space < 0) {
                result = mmSDKWrapper.callObjectFunc(call);
            } else {
                mmSDKWrapper.callVoidFunc(call.substring(0, space), call.substring(space + 1).trim());
            }
            settle(game.get());
            System.out.println("> " + call + " returned " + result);
        }
        game.pause().stop().destroy();
    }

    /**
     * Lets the main looper run until it is idle and no billing work runs in the background.
     */
    public static void idle() throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!shadowOf(Looper.getMainLooper()).isIdle() || billingWorkRuns());
    }

    /**
     * The messages logged under the tag that start with the prefix.
     */
    public static List<String> logs(String tag, String prefix) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) msgs.add(item.msg);
        }
        return msgs;
    }

    static boolean billingWorkRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IabHelper")) return true;
        }
        return false;
    }

    /**
     * Idles, and closes each screen opened for a result with RESULT_CANCELED: nobody pays or
     * plays there.
     */
    static void settle(Activity activity) throws InterruptedException {
        idle();
        ShadowActivity.IntentForResult opened;
        while ((opened = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("> screen opened for result " + opened.requestCode + ": " + opened.intent
                    + " " + opened.intent.getExtras());
            shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
            idle();
        }
    }
}
