// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetailsResponseListener (3.x API); the
// app passes it only as a lambda.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
