// Stand-in for google-http-client's com.google.api.client.http.HttpRequest. No app or decompiled file names
// this type (its obfuscated name is unknown), so it carries the real simple name. It holds what the
// Google API client stand-in sends: method, URL and headers.
package e.d.b.a.a;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private final String requestMethod;
    private final String url;
    private final Map<String, String> headers = new HashMap<>();

    public HttpRequest(String requestMethod, String url) {
        this.requestMethod = requestMethod;
        this.url = url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }
}
