// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase and Purchase.PurchasesResult
// (3.x API). Member names as BillingManager writes them: b() = getPurchaseState (1 purchased, 2 pending),
// c() = getPurchaseTime, d() = getPurchaseToken, f() = getSku, g() = isAcknowledged, h() = isAutoRenewing;
// PurchasesResult.a() = getBillingResult, b() = getPurchasesList.
// The public constructor is for tests only: a purchase reaches the app solely through
// BillingClient.deliverTestPurchase, called by a test.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final long purchaseTime;
    private final boolean autoRenewing;
    boolean acknowledged;

    public Purchase(String sku, String purchaseToken, int purchaseState, long purchaseTime, boolean autoRenewing) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
    }

    public int b() {
        return purchaseState;
    }

    public long c() {
        return purchaseTime;
    }

    public String d() {
        return purchaseToken;
    }

    public String f() {
        return sku;
    }

    public boolean g() {
        return acknowledged;
    }

    public boolean h() {
        return autoRenewing;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult a() {
            return billingResult;
        }

        public List<Purchase> b() {
            return purchasesList;
        }
    }
}
