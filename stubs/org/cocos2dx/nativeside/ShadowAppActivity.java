// Stand-in for the game's native side of AppActivity (see NativeLog).
package org.cocos2dx.nativeside;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Only records each call; no game native code runs.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    @Implementation
    protected static void nativeOnPushData(String data) {
        NativeLog.record("nativeOnPushData", data);
    }

    @Implementation
    protected static void nativeOnLinkData(String link) {
        NativeLog.record("nativeOnLinkData", link);
    }
}
