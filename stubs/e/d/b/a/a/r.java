// Stand-in for google-http-client's com.google.api.client.http.HttpRequestInitializer (obfuscated
// e.d.b.a.a.r, as googleapis/d/d/a.java writes it).
package e.d.b.a.a;

import java.io.IOException;

public interface r {
    void initialize(HttpRequest request) throws IOException;
}
