// Stand-in for the Android Publisher API client com.google.api.services.androidpublisher.AndroidPublisher
// with Purchases, Purchases.Subscriptions and Subscriptions.Get. No app file names these types (their
// obfuscated names are unknown), so they carry the real simple names. The client extends the decompiled
// AbstractGoogleJsonClient (googleapis/d/d/a.java) and Get extends the decompiled
// AbstractGoogleJsonClientRequest (googleapis/d/d/b.java), so a call runs through both files.
// Names as PurchaseVerifyTask writes them: k() = purchases, Purchases.a() = subscriptions,
// Subscriptions.a(String, String, String) = get; Get.g() = execute is inherited.
package e.d.b.b.a.a;

import java.io.IOException;

public class AndroidPublisher extends com.google.api.client.googleapis.d.d.a {
    static final String DEFAULT_ROOT_URL = "https://androidpublisher.googleapis.com/";
    static final String DEFAULT_SERVICE_PATH = "androidpublisher/v3/applications/";

    AndroidPublisher(a_2 builder) {
        super(builder);
    }

    public Purchases k() {
        return new Purchases();
    }

    public class Purchases {

        public Subscriptions a() {
            return new Subscriptions();
        }
    }

    public class Subscriptions {

        public Get a(String packageName, String subscriptionId, String token) throws IOException {
            return new Get(packageName, subscriptionId, token);
        }
    }

    public class Get extends com.google.api.client.googleapis.d.d.b<SubscriptionPurchase> {
        private static final String REST_PATH = "{packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}";

        Get(String packageName, String subscriptionId, String token) {
            super(AndroidPublisher.this, "GET", REST_PATH, null, SubscriptionPurchase.class);
            d("packageName", packageName);
            d("subscriptionId", subscriptionId);
            d("token", token);
        }
    }
}
