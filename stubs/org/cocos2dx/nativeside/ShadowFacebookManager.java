// Stand-in for the game's native side of FacebookManager (see NativeLog).
package org.cocos2dx.nativeside;

import org.cocos2dx.lua.FacebookManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only records its call in NativeLog; the game's own handlers never run under these
 * shadows.
 */
@Implements(FacebookManager.class)
public class ShadowFacebookManager {
    @Implementation
    protected static void onShareResult(boolean success) {
        NativeLog.record("onShareResult", success);
    }

    @Implementation
    protected static void onRequestDialogResult(boolean success, String data) {
        NativeLog.record("onRequestDialogResult", success, data);
    }

    @Implementation
    protected static void onLoginResult(boolean isSuccess, String errorString) {
        NativeLog.record("onLoginResult", isSuccess, errorString);
    }

    @Implementation
    protected static void onPermissionResult(boolean hasPermission) {
        NativeLog.record("onPermissionResult", hasPermission);
    }

    @Implementation
    protected static void onApiResult(String return_code, String data) {
        NativeLog.record("onApiResult", return_code, data);
    }
}
