// Stand-in for google-auth-library's com.google.auth.oauth2.GoogleCredentials (obfuscated e.d.c.c.c_2, as
// PurchaseVerifyTask writes it); p(InputStream) = fromStream, o(Collection) = createScoped.
// fromStream reads a service-account JSON file (fields "type": "service_account", "client_id",
// "client_email", "private_key", "private_key_id") and fails with IOException on anything else, as the
// library does. Google's token endpoint cannot be reached from here: a scoped credential makes its access
// token itself (the stand-in Play Developer API only asks for a bearer token); without scopes it fails.
package e.d.c.c;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class c_2 extends d_2 {
    private final String clientEmail;
    private final Collection<String> scopes;

    private c_2(String clientEmail, Collection<String> scopes) {
        this.clientEmail = clientEmail;
        this.scopes = scopes;
    }

    public static c_2 p(InputStream credentialsStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = credentialsStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        credentialsStream.close();
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            String type = json.optString("type", null);
            if (type == null) {
                throw new IOException("Error reading credentials from stream, 'type' field not specified.");
            }
            if (!"service_account".equals(type)) {
                throw new IOException("Error reading credentials from stream, 'type' value '" + type
                        + "' not recognized. Expecting 'service_account'.");
            }
            String clientEmail = json.optString("client_email", null);
            if (json.optString("client_id", null) == null || clientEmail == null
                    || json.optString("private_key", null) == null || json.optString("private_key_id", null) == null) {
                throw new IOException("Error reading service account credential from JSON, expecting "
                        + "'client_id', 'client_email', 'private_key' and 'private_key_id'.");
            }
            return new c_2(clientEmail, Collections.<String>emptyList());
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    public c_2 o(Collection<String> newScopes) {
        return new c_2(clientEmail, new ArrayList<>(newScopes));
    }

    @Override
    protected String refreshAccessToken() throws IOException {
        if (scopes.isEmpty()) {
            throw new IOException("Scopes not configured for service account. Scoped should be specified by calling "
                    + "createScoped or passing scopes to constructor.");
        }
        return "stand-in." + UUID.randomUUID();
    }
}
