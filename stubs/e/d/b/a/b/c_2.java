// Stand-in for google-http-client's com.google.api.client.json.JsonFactory (obfuscated e.d.b.a.b.c_2, as
// googleapis/d/d/a.java writes it). Only what the stand-ins use: reading a JSON text into an object.
package e.d.b.a.b;

import java.io.IOException;
import java.util.Set;

public abstract class c_2 {
    /**
     * Reads {@code content} into a new {@code dataClass}. With wrapper keys, the object under the first of
     * them that the text has is read instead.
     */
    public abstract <T> T fromString(String content, Class<T> dataClass, Set<String> wrapperKeys) throws IOException;
}
