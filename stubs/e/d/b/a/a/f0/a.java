// Stand-in for google-http-client's com.google.api.client.http.json.JsonHttpContent (obfuscated
// e.d.b.a.a.f0.a, as googleapis/d/d/b.java writes it): a JSON request body; h(String) = setWrapperKey.
package e.d.b.a.a.f0;

import e.d.b.a.b.c_2;

public class a {
    private final c_2 jsonFactory;
    private final Object data;
    private String wrapperKey;

    public a(c_2 jsonFactory, Object data) {
        this.jsonFactory = jsonFactory;
        this.data = data;
    }

    public a h(String wrapperKey) {
        this.wrapperKey = wrapperKey;
        return this;
    }
}
