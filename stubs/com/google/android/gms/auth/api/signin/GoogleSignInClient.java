// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignInClient (not served
// here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    // The sign-in screen; its result comes back to onActivityResult, built by a run or a test with
    // GoogleSignIn.signInResultIntent
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
