// Stand-in for google-auth-library's com.google.auth.http.HttpCredentialsAdapter (obfuscated e.d.c.b.a, as
// PurchaseVerifyTask writes it): the request initializer that puts the credential's bearer token on every
// request, refreshing the credential first when it has no token.
package e.d.c.b;

import e.d.b.a.a.HttpRequest;
import e.d.b.a.a.r;
import e.d.c.c.d_2;

import java.io.IOException;

public class a implements r {
    private final d_2 credentials;

    public a(d_2 credentials) {
        this.credentials = credentials;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        credentials.k();
        request.setHeader("Authorization", "Bearer " + credentials.getAccessToken());
    }
}
