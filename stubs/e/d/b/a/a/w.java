// Stand-in for google-http-client's com.google.api.client.http.HttpTransport (obfuscated e.d.b.a.a.w, as
// googleapis/d/d/a.java writes it). Only what the Google API client stand-in uses: sending one request.
package e.d.b.a.a;

import java.io.IOException;

public abstract class w {
    public abstract s execute(HttpRequest request) throws IOException;
}
