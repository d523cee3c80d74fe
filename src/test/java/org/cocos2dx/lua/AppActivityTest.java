/*
 * Checks that one plain start from AppActivity.onCreate sets every bridge going: the instance is
 * published, billing connects, the device token arrives and the launch link reaches native code.
 * It also checks that Facebook results reach native code and that destroying the activity clears
 * the instance and stops the token tracker.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;
import java.util.List;

import org.CyleTix.GooglePlayIABPlugin;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.nativeside.NativeLog;
import org.junit.Test;

public class AppActivityTest extends GameTestBase {
    @Test
    public void startSetsEveryBridgeGoing() {
        startGame();
        assertSame(activity, AppActivity.getInstance());
        assertNotNull(Cocos2dxGLSurfaceView.getInstance());
        // Billing is connected: a purchase gets as far as the store's SKU lookup.
        GooglePlayIABPlugin.PayStart("gold", "100");
        idle();
        // clearWorld left the store with no products, so the lookup for gold is expected to find
        // nothing.
        assertTrue(NativeLog.CALLS.contains("nativeOnFailed(, ??>>NULLSkuDetail)"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), MyFirebaseMessagingService.getDeviceToken());
        // setup() launches with no data URI, and getLinkData passes that on as an empty link.
        assertTrue(NativeLog.CALLS.contains("nativeOnLinkData()"));

        // Facebook's callbacks are registered: a cancelled login reaches native code.
        FacebookManager.login("public_profile");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(NativeLog.CALLS.contains("onLoginResult(false, userCancel)"));

        // The end stops the token tracker: a later login reaches no native callback.
        controller.pause().stop().destroy();
        assertNull(AppActivity.getInstance());
        int calls = NativeLog.CALLS.size();
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "1001", List.of("email"), new Date(Long.MAX_VALUE)));
        assertEquals(calls, NativeLog.CALLS.size());
    }
}
