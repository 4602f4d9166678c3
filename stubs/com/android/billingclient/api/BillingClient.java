// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient and its Builder (3.x API);
// Play Billing is not served here. Member names as BillingManager writes them: f(String) = queryPurchases,
// c(String) = isFeatureSupported, Builder.b() = enablePendingPurchases, Builder.a() = build.
//
// It answers as a Play store account that has paid for nothing: queryPurchases lists no purchases, and a
// billing flow ends without payment (USER_CANCELED to the PurchasesUpdatedListener). Only a test's own call
// to deliverTestPurchase adds a purchase (it is then owned, listed by queryPurchases, and can be
// acknowledged or consumed). SkuDetails are made for exactly the SKUs queried: the title is the SKU's last
// dot-separated part (e.g. "5credits"), and the price is the placeholder "n/a" (the stand-in has no price
// list). Listeners are called at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int ITEM_NOT_OWNED = 8;

    // The account's purchases, with their SKU types; only deliverTestPurchase adds to them
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();
    // The client built last; test purchases go to its listener
    private static BillingClient current;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: the account buys {@code purchase} (skuType "inapp" or "subs"). The purchase is owned from
     * now on and goes with OK to the PurchasesUpdatedListener of the client built last.
     */
    public static void deliverTestPurchase(String skuType, Purchase purchase) {
        if (current == null) {
            throw new IllegalStateException("No BillingClient has been built");
        }
        ownedPurchases.add(purchase);
        ownedTypes.add(skuType);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        current.listener.onPurchasesUpdated(new BillingResult(OK, ""), purchases);
    }

    /** Test hook: forgets every purchase added by deliverTestPurchase. */
    public static void clearTestPurchases() {
        ownedPurchases.clear();
        ownedTypes.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public BillingResult c(String feature) {
        if ("subscriptions".equals(feature)) {
            return new BillingResult(OK, "");
        }
        return new BillingResult(FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String title = sku.substring(sku.lastIndexOf('.') + 1);
            details.add(new SkuDetails(sku, params.getSkuType(), title, "n/a"));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
    }

    public Purchase.PurchasesResult f(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedTypes.get(i).equals(skuType)) {
                purchases.add(ownedPurchases.get(i));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        }
        // The flow starts, and the user leaves it without paying
        listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int i = indexOf(params.getPurchaseToken());
        if (i == -1) {
            responseListener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
            return;
        }
        ownedPurchases.remove(i);
        ownedTypes.remove(i);
        responseListener.onConsumeResponse(new BillingResult(OK, ""), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int i = indexOf(params.getPurchaseToken());
        if (i == -1) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        ownedPurchases.get(i).acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK, ""));
    }

    private static int indexOf(String purchaseToken) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).d().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            current = new BillingClient(listener);
            return current;
        }
    }
}
