// Stand-in for google-http-client's com.google.api.client.json.JsonObjectParser and its Builder (obfuscated
// e.d.b.a.b.e_2 / e_2.a, as googleapis/d/d/a.java and b.java write them). b() = getJsonFactory,
// c() = getWrapperKeys, a.b(Collection) = setWrapperKeys, a.a() = build.
package e.d.b.a.b;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class e_2 implements ObjectParser {
    private final c_2 jsonFactory;
    private final Set<String> wrapperKeys;

    protected e_2(a builder) {
        this.jsonFactory = builder.jsonFactory;
        this.wrapperKeys = Collections.unmodifiableSet(new HashSet<>(builder.wrapperKeys));
    }

    public c_2 b() {
        return jsonFactory;
    }

    public Set<String> c() {
        return wrapperKeys;
    }

    /**
     * Takes the whole answer as a single String, whereas the library's parseAndClose reads from an
     * InputStream with a charset, or from a Reader, and closes it.
     */
    @Override
    public <T> T parseAndClose(String content, Class<T> dataClass) throws IOException {
        return jsonFactory.fromString(content, dataClass, wrapperKeys);
    }

    public static class a {
        private final c_2 jsonFactory;
        private Collection<String> wrapperKeys = new HashSet<>();

        public a(c_2 jsonFactory) {
            this.jsonFactory = jsonFactory;
        }

        public a b(Collection<String> wrapperKeys) {
            this.wrapperKeys = wrapperKeys;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
