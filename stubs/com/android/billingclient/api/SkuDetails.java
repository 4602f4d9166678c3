// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails (3.x API). Member names as
// BillingManager writes them: c() = getSku, d() = getTitle, b() = getPrice.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    public String c() {
        return sku;
    }

    public String d() {
        return title;
    }

    public String b() {
        return price;
    }

    String getType() {
        return type;
    }
}
