// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignIn (not served here).
// An account comes back only through the sign-in result: getSignedInAccountFromIntent reads it from the
// result data, and from then on getLastSignedInAccount returns it until GoogleSignInClient.signOut().
// Result data without an account fails with ApiException 12501 (sign-in cancelled).
// signInResultIntent is for tests and runs: it builds the result data of a sign-in as the given account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        signedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                photoUrl != null ? Uri.parse(photoUrl) : null);
        return Tasks.forResult(signedInAccount);
    }

    /** Test and run helper: the result data of a sign-in as the account {@code id} / {@code email}. */
    public static Intent signInResultIntent(String id, String email) {
        return signInResultIntent(id, email, null);
    }

    /** Test and run helper: as above, with a profile photo URL (may be null). */
    public static Intent signInResultIntent(String id, String email, Uri photoUrl) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_EMAIL, email);
        if (photoUrl != null) {
            data.putExtra(EXTRA_PHOTO_URL, photoUrl.toString());
        }
        return data;
    }
}
