// Stand-in for the Android Publisher API model com.google.api.services.androidpublisher.model.
// SubscriptionPurchase (its obfuscated name is unknown; no app file names it). j() = getExpiryTimeMillis,
// as PurchaseVerifyTask writes it; an answer without an expiry time gives 0, which PurchaseVerifyTask
// treats as "nothing to save".
package e.d.b.b.a.a;

public class SubscriptionPurchase {
    private Long expiryTimeMillis;

    public long j() {
        return expiryTimeMillis != null ? expiryTimeMillis : 0;
    }
}
