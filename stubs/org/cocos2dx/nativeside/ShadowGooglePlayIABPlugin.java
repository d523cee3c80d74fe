// Stand-in for the game's native side of GooglePlayIABPlugin (see NativeLog).
package org.cocos2dx.nativeside;

import org.CyleTix.GooglePlayIABPlugin;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records each call in NativeLog instead of reaching the game's code; a null argument is logged as
 * the text null.
 */
@Implements(GooglePlayIABPlugin.class)
public class ShadowGooglePlayIABPlugin {
    @Implementation
    public static void nativeOnReceiveItemInfoFailed() {
        NativeLog.record("nativeOnReceiveItemInfoFailed");
    }

    @Implementation
    public static void nativeOnReceiveItemInfo() {
        NativeLog.record("nativeOnReceiveItemInfo");
    }

    @Implementation
    public static void nativeOnPurchased(String strJsonPurchaseInfo, String strSignature) {
        NativeLog.record("nativeOnPurchased", strJsonPurchaseInfo, strSignature);
    }

    @Implementation
    public static void nativeOnFailed(String strItemKey, String strInfo) {
        NativeLog.record("nativeOnFailed", strItemKey, strInfo);
    }

    @Implementation
    public static void nativeOnRestore(String strJsonPurchaseInfo, String strSignature) {
        NativeLog.record("nativeOnRestore", strJsonPurchaseInfo, strSignature);
    }

    @Implementation
    public static void nativeOnConsumption(String strJsonPurchaseInfo, String strSignature) {
        NativeLog.record("nativeOnConsumption", strJsonPurchaseInfo, strSignature);
    }
}
