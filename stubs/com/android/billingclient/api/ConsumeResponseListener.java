// Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeResponseListener (3.x API); the app
// passes it only as a lambda.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
