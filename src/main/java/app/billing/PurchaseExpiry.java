/*
 * Holds only an expiry Date built from epoch milliseconds, or null when the constructor receives
 * -1; the SKU and token arguments are not stored.
 */
package app.billing;

import java.util.Date;

public class PurchaseExpiry {

    private Date expiry;

    public PurchaseExpiry(String skuId, String pToken, long expiry) {
        skuId.equals("");
        pToken.equals("");
        if(expiry != -1) {
            this.expiry = new Date(expiry);
        } else {
            this.expiry = null;
        }
    }

    public Date getExpiry() {
        return this.expiry;
    }
}
