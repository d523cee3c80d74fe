// Stand-in for the Play Billing library: only the members that GooglePlayIABPlugin calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
