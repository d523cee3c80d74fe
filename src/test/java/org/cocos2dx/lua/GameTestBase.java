package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;

import org.cocos2dx.nativeside.NativeLog;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Android does and ends it after each test; native callbacks are in NativeLog. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void clearWorld() {
        NativeLog.CALLS.clear();
        BillingClient.resetStore();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void endGame() {
        if (activity != null && AppActivity.getInstance() == activity) {
            controller.pause().stop().destroy();
        }
    }

    protected void startGame() {
        startGame(null);
    }

    protected void startGame(Intent launchIntent) {
        endGame();
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent).setup();
        activity = controller.get();
    }

    /** Runs what is queued on the main thread, which is also the stand-in engine's GL thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
