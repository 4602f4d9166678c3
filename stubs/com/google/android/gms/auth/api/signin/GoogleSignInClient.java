// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignInClient (not served
// here). Names as SignInManager writes them: l() = getSignInIntent, n() = signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import e.d.a.b.g.c_2;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    // The sign-in screen; its result comes back to onActivityResult, built by a run or a test with
    // GoogleSignIn.signInResultIntent
    public Intent l() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public c_2<Void> n() {
        GoogleSignIn.signedInAccount = null;
        return c_2.forResult(null);
    }
}
