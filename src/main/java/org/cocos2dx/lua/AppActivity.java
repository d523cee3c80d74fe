package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import org.CyleTix.GooglePlayIABPlugin;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity. It starts the three bridges and hands them its results, new intents and
 * its end; push data and link data reach native code through the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity sInstance;
    private FacebookManager facebookManager;

    /**
     * The live activity, or null once it is destroyed.
     */
    public static AppActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        GooglePlayIABPlugin.getInstance();
        facebookManager = new FacebookManager();
        facebookManager.init();
        MyFirebaseMessagingService.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyFirebaseMessagingService.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        GooglePlayIABPlugin.getInstance().onDestroy();
        facebookManager.onDestroy();
        sInstance = null;
        super.onDestroy();
    }

    public void parseNotificationData(final String data) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnPushData(data);
            }
        });
    }

    /**
     * Hands on the link's text, or "" when the intent carries no data URI.
     */
    public void getLinkData(Uri data) {
        final String link = (data == null ? "" : data.toString());
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnLinkData(link);
            }
        });
    }

    private static native void nativeOnPushData(String data);
    private static native void nativeOnLinkData(String link);
}
