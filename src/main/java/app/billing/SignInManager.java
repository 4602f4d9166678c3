/*
 * Keeps one shared sign-in client plus the signed-in account's id, email and photo, and pushes
 * them to MarketActivity when it exists. init must run first: it builds the client, requesting an
 * ID token and email, and restores the last account without filling the fields, so isSignedIn
 * stays false until refreshAccount or a sign-in result. signIn starts the sign-in activity with
 * request code 952, and the host must forward the result to onActivityResult. signOut clears the
 * fields only once the client's sign-out completes.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.MarketActivity;
import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.VeldaNorSoapClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class SignInManager {

    private static SignInManager instance;

    private String userId = null;
    private String email = null;
    private Uri photoUri = null;

    private GoogleSignInClient signInClient;
    private Context context;

    /**
     * A null account changes nothing, so earlier values stay.
     */
    private void applyAccount(GoogleSignInAccount acc) {
        if (acc != null) {
            this.userId = acc.getId();
            this.email = acc.getEmail();
            this.photoUri = acc.getPhotoUrl();
            MarketActivity marketActivity = MarketActivity.getInstance();
            if (marketActivity != null) {
                marketActivity.setAccountInfo(photoUri, email, userId);
            }
        }
    }

    public static SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    private void buildClient() {
        String client_id = context.getResources().getString(R.string.client_id_lite);

        GoogleSignInOptions.Builder optBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        optBuilder.requestIdToken(client_id);
        optBuilder.requestEmail();
        GoogleSignInOptions gso = optBuilder.build();

        // Build a GoogleSignInClient with the options specified by gso.
        this.signInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * getResult throws ApiException on failure, which is only logged; the fields stay as they
     * were.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acc = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            applyAccount(acc);
            Toast.makeText(context, acc.getEmail() + " has logged in.", Toast.LENGTH_LONG).show();
        } catch (ApiException e) {
            Log.w("LOG_IN", "signInResult:failed code=" + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Account data is applied only when updateInfo is true; on a WallActivity context the user's
     * rooms are fetched whenever a last account exists, even when the fields are not updated.
     */
    private void restoreSession(boolean updateInfo) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(context);
        if (updateInfo) {
            applyAccount(acc);
        }
        if (context instanceof WallActivity) {
            VeldaNorSoapClient soapClient = new VeldaNorSoapClient(context);
            if (acc != null) {
                soapClient.fetchUserRooms(acc.getId());
            }
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The context must be an Activity, and 952 must match the check in onActivityResult.
     */
    public void signIn() {
        Intent signInIntent = this.signInClient.getSignInIntent();
        Activity activity = (Activity) this.context;
        activity.startActivityForResult(signInIntent, 952);
    }

    /**
     * The fields are cleared in the completion callback, so isSignedIn stays true until sign-out
     * finishes; the listener is tied to the context cast to Activity.
     */
    public void signOut() {
        this.signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Toast.makeText(context, email + " has logged out.", Toast.LENGTH_LONG).show();
                userId = null;
                email = null;
                photoUri = null;
                MarketActivity marketActivity = MarketActivity.getInstance();
                if (marketActivity != null) {
                    marketActivity.setAccountInfo(null, null, null);
                    marketActivity.refreshWalls();
                }
            }
        });
    }

    public void init(Context context) {
        this.context = context;
        this.buildClient();
        this.restoreSession(false);
    }

    public void refreshAccount() {
        this.restoreSession(true);
    }

    public boolean isSignedIn() {
        return this.userId != null;
    }

    /**
     * Returns true for request code 952 unless the result is non-OK with null data. A non-OK
     * result that carries data is still parsed after its code is shown, and other request codes
     * return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 952) {
            if (resultCode != Activity.RESULT_OK) {
                if (data == null) {
                    return false;
                } else {
                    Toast.makeText(context, "Result code: " + resultCode + " data: " + data, Toast.LENGTH_LONG).show();
                }
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return true;
        }

        return false;
    }
}
