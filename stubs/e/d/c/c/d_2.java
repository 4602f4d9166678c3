// Stand-in for google-auth-library's com.google.auth.oauth2.OAuth2Credentials (obfuscated e.d.c.c.d_2, as
// PurchaseVerifyTask writes it); k() = refreshIfExpired. This base class cannot get a token itself.
package e.d.c.c;

import java.io.IOException;

public class d_2 {
    private String accessToken;

    public void k() throws IOException {
        if (accessToken == null) {
            accessToken = refreshAccessToken();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    protected String refreshAccessToken() throws IOException {
        throw new IllegalStateException("OAuth2Credentials instance does not support refreshing the access token.");
    }
}
