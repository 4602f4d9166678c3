// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignInAccount (not served
// here). Member names as SignInManager writes them: e() = getId, c() = getEmail, j() = getPhotoUrl.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String e() {
        return id;
    }

    public String c() {
        return email;
    }

    public Uri j() {
        return photoUrl;
    }
}
