// Stand-in for the Android Publisher API client's
// com.google.api.services.androidpublisher.AndroidPublisher.Builder (obfuscated e.d.b.b.a.a.a_2, as
// PurchaseVerifyTask writes it). It extends the decompiled AbstractGoogleJsonClient.Builder
// (googleapis/d/d/a.java). i(String) = setApplicationName, h() = build.
package e.d.b.b.a.a;

import e.d.b.a.a.r;
import e.d.b.a.a.w;
import e.d.b.a.b.c_2;

public class a_2 extends com.google.api.client.googleapis.d.d.a.a_2 {

    public a_2(w transport, c_2 jsonFactory, r httpRequestInitializer) {
        super(transport, jsonFactory, AndroidPublisher.DEFAULT_ROOT_URL, AndroidPublisher.DEFAULT_SERVICE_PATH,
                httpRequestInitializer, false);
    }

    public a_2 i(String applicationName) {
        return (a_2) super.e(applicationName);
    }

    public AndroidPublisher h() {
        return new AndroidPublisher(this);
    }
}
