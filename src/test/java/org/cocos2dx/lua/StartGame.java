/*
 * Runs one start of the game with a single listed product and calls a few bridge entry points as
 * the engine would. It then runs the main looper and prints three query results and every native
 * callback. It asserts nothing.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.CyleTix.GooglePlayIABPlugin;
import org.cocos2dx.nativeside.NativeLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game and does the engine's part: a few bridge calls, then the native callbacks. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        BillingClient.listProduct("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        // coins_500 is not listed, so only coins_100 can get details.
        GooglePlayIABPlugin.ReqItemInfo("coins_100 coins_500");
        GooglePlayIABPlugin.PayStart("coins_100", "0.99");
        MyFirebaseMessagingService.subscribeToTopic("All");
        // Runs what the calls above queued on the main looper, so their answers and native
        // callbacks are logged before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getSkuDetail(coins_100) = " + GooglePlayIABPlugin.getSkuDetail("coins_100"));
        System.out.println("getDeviceToken() = " + MyFirebaseMessagingService.getDeviceToken());
        System.out.println("isLoggedIn() = " + FacebookManager.isLoggedIn());
        for (String call : NativeLog.CALLS) {
            System.out.println("native <- " + call);
        }
    }
}
