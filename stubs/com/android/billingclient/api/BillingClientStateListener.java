// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener (3.x API).
// a() = onBillingServiceDisconnected, as BillingManager writes it.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void a();
}
