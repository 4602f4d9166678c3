// Stand-in for google-http-client's com.google.api.client.util.ObjectParser. No app or decompiled file names
// this type (its obfuscated name is unknown), so it carries the real simple name; it is the parser type that
// the Google API client stand-in (com.google.api.client.googleapis.d.a) holds and e_2 implements.
package e.d.b.a.b;

import java.io.IOException;

public interface ObjectParser {
    <T> T parseAndClose(String content, Class<T> dataClass) throws IOException;
}
