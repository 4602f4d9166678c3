// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetailsParams and its Builder (3.x API).
// c() = newBuilder, Builder.a() = build, as BillingManager writes them.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder c() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, whose build throws IllegalArgumentException
         * when the SKU type or SKU list is unset.
         */
        public SkuDetailsParams a() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
