// Stand-in for the Play Billing library: only the members that GooglePlayIABPlugin calls. The
// store is kept here for the process: the products that the caller lists, the purchases owned,
// and whether payment goes through (only a test's own call sets it). Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paymentGoesThrough = false;

    public static void listProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.getSku(), details);
    }

    public static void setPaymentGoesThrough(boolean goesThrough) {
        paymentGoesThrough = goesThrough;
    }

    public static List<Purchase> getOwnedPurchases() {
        return owned;
    }

    public static void resetStore() {
        products.clear();
        owned.clear();
        paymentGoesThrough = false;
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub; in the library this call turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    /**
     * Always succeeds here, with OK and no service to bind, once the main looper runs; the
     * library's connection to the Play Store can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainThread.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Only clears the ready flag here; the library also unbinds from the Play service.
     */
    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    private static String typeOf(Purchase purchase) {
        SkuDetails details = products.get(purchase.getSkus().get(0));
        return details == null ? "" : details.getType();
    }

    /**
     * No ready check here, unlike the library, which answers SERVICE_DISCONNECTED before the
     * connection is up.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainThread.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (typeOf(purchase).equals(skuType)) {
                found.add(purchase);
            }
        }
        mainThread.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Starts the purchase flow. Its outcome follows in onPurchasesUpdated: unpaid, USER_CANCELED;
     * paid, a new purchase that the store now owns. No signing key exists, so signatures are "".
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen in this stub. The outcome depends only on paymentGoesThrough,
        // and the returned result is OK either way, whereas the library shows the Play purchase
        // screen and returns the result of launching it.
        if (!paymentGoesThrough) {
            mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "Payment not completed"), null));
            return result(BillingResponseCode.OK, "");
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", params.getSkuDetails().getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.add(purchase);
            mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            return result(BillingResponseCode.OK, "");
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
    }

    private int ownedIndex(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int index = ownedIndex(params.getPurchaseToken());
        if (index >= 0) {
            owned.remove(index);
        }
        BillingResult answer = result(index >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        mainThread.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int index = ownedIndex(params.getPurchaseToken());
        BillingResult answer = result(BillingResponseCode.ITEM_NOT_OWNED, "");
        if (index >= 0) {
            try {
                Purchase purchase = owned.get(index);
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                owned.set(index, new Purchase(json.toString(), purchase.getSignature()));
                answer = result(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                answer = result(BillingResponseCode.ERROR, e.toString());
            }
        }
        BillingResult done = answer;
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(done));
    }
}
