// Stand-in for Google Play Billing's com.android.billingclient.api.BillingResult (3.x API; Play Billing is
// not served here). Member names as BillingManager writes them: b() = getResponseCode, a() = getDebugMessage.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
