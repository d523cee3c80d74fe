/*
 * Exercises the billing bridge against the stub store. Each test lists three products, starts the
 * game through GameTestBase and calls the bridge's static entry points. It then runs the main
 * looper with idle(), so the store's posted answers and the native callbacks happen before the
 * assertions. Native calls are read back from NativeLog.CALLS, mostly the last entry, and the
 * store's static state is reset before every test by GameTestBase.clearWorld.
 */
package org.CyleTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.cocos2dx.nativeside.NativeLog;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GooglePlayIABPluginTest extends GameTestBase {
    /**
     * gold and gems are one-time products and vip is a subscription; the type field decides which
     * queries the store returns each one for.
     */
    private static final String GOLD = "{\"productId\":\"gold\",\"type\":\"inapp\",\"price\":\"$0.99\"}";
    private static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$1.99\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}";

    @Before
    public void listProducts() throws Exception {
        BillingClient.listProduct(GOLD);
        BillingClient.listProduct(GEMS);
        BillingClient.listProduct(VIP);
    }

    /**
     * Fails when nothing was logged, since the index is then -1.
     */
    private static String lastCall() {
        return NativeLog.CALLS.get(NativeLog.CALLS.size() - 1);
    }

    @Test
    public void itemInfoCachesListedSkusOnly() {
        startGame();
        // silver is not listed, so the store finds only gold and gems. One item-info callback is
        // expected, and "" for a SKU without details.
        GooglePlayIABPlugin.ReqItemInfo("gold gems silver");
        idle();
        assertTrue(NativeLog.CALLS.contains("nativeOnReceiveItemInfo()"));
        assertEquals(GOLD, GooglePlayIABPlugin.getSkuDetail("gold"));
        assertEquals("", GooglePlayIABPlugin.getSkuDetail("silver"));
    }

    @Test
    public void paidItemIsPurchasedConsumedAndGoneFromStore() {
        startGame();
        BillingClient.setPaymentGoesThrough(true);
        GooglePlayIABPlugin.PayStart("gold", "0.99");
        idle();
        // The stub adds each paid purchase to the owned list, so index 0 is this one; the text
        // after ", " is its signature, which the stub leaves empty.
        Purchase purchase = BillingClient.getOwnedPurchases().get(0);
        assertEquals("nativeOnPurchased(" + purchase.getOriginalJson() + ", )", lastCall());

        // Consuming removes the purchase from the stub's owned list, which the last assertion
        // checks.
        GooglePlayIABPlugin.PayEnd("gold");
        idle();
        assertEquals("nativeOnConsumption(" + purchase.getOriginalJson() + ", )", lastCall());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidSubscriptionIsAcknowledged() {
        startGame();
        BillingClient.setPaymentGoesThrough(true);
        GooglePlayIABPlugin.PaySubscriptionStart("vip", "4.99");
        idle();
        String json = BillingClient.getOwnedPurchases().get(0).getOriginalJson();
        assertEquals("nativeOnPurchased(" + json + ", )", lastCall());

        // A subscription is acknowledged instead of consumed: the stub swaps in a copy whose JSON
        // has acknowledged true, so it stays owned.
        GooglePlayIABPlugin.PayEndForSubs("vip");
        idle();
        assertEquals("nativeOnConsumption(" + json + ", )", lastCall());
        assertTrue(BillingClient.getOwnedPurchases().get(0).isAcknowledged());
    }

    @Test
    public void ownedPurchaseIsRestoredAtNextStart() {
        startGame();
        BillingClient.setPaymentGoesThrough(true);
        GooglePlayIABPlugin.PayStart("gems", "1.99");
        idle();
        String json = BillingClient.getOwnedPurchases().get(0).getOriginalJson();

        // The new activity meets a store that still owns gems, and that purchase is expected to
        // come back as a restore.
        startGame();
        idle();
        assertEquals("nativeOnRestore(" + json + ", )", lastCall());
    }

    @Test
    public void failedPurchasesReportTheirCause() {
        // create() alone runs only onCreate, and the stub's connection answer waits on the main
        // looper, so the first PayStart is expected to find the client not ready.
        controller = Robolectric.buildActivity(AppActivity.class).create();
        activity = controller.get();
        GooglePlayIABPlugin.PayStart("gold", "0.99");
        idle();
        assertEquals("nativeOnFailed(, ??>>BillingClient_is_not_ready)", lastCall());

        // idle() has now delivered the connection. Payment was never allowed (clearWorld resets it
        // to false), so the stub answers USER_CANCELED, which shows before ">>".
        GooglePlayIABPlugin.PayStart("gold", "0.99");
        idle();
        assertEquals("nativeOnFailed(, " + BillingClient.BillingResponseCode.USER_CANCELED + ">>Payment not completed)", lastCall());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void itemInfoAfterDisconnectReconnectsWithStoredList() {
        startGame();
        GooglePlayIABPlugin.ReqItemInfo("gold");
        idle();
        NativeLog.CALLS.clear();

        // After this disconnect, a single item-info callback is expected, with no details for gems
        // even though gems is listed.
        GooglePlayIABPlugin.getInstance().onBillingServiceDisconnected();
        GooglePlayIABPlugin.ReqItemInfo("gems");
        idle();
        assertEquals(List.of("nativeOnReceiveItemInfo()"), NativeLog.CALLS);
        assertEquals("", GooglePlayIABPlugin.getSkuDetail("gems"));
    }

    @Test
    public void destroyEndsConnectionAndNextInstanceIsNew() throws Exception {
        startGame();
        GooglePlayIABPlugin plugin = GooglePlayIABPlugin.getInstance();
        // Reflection reads the private billingClient so the stub's ready flag can be checked
        // around the activity's end.
        Field client = GooglePlayIABPlugin.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        BillingClient oldClient = (BillingClient) client.get(plugin);
        assertTrue(oldClient.isReady());

        controller.pause().stop().destroy();
        // The stub's endConnection only clears ready, so false shows that destroying the activity
        // reached it.
        assertFalse(oldClient.isReady());
        startGame();
        assertNotSame(plugin, GooglePlayIABPlugin.getInstance());
    }
}
