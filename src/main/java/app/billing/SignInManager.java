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

import e.d.a.b.g.c_2;

import java.util.Arrays;

public class SignInManager {

    private static SignInManager instance;

    private String userId = null;
    private String email = null;
    private Uri photoUri = null;

    private GoogleSignInClient signInClient;
    private Context context;

    private void applyAccount(GoogleSignInAccount acc) {
        if (acc != null) {
            this.userId = acc.e();
            this.email = acc.c();
            this.photoUri = acc.j();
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

        GoogleSignInOptions.Builder optBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.r_2);
        optBuilder.d(client_id);
        optBuilder.b();
        GoogleSignInOptions gso = optBuilder.a();

        // Build a GoogleSignInClient with the options specified by gso.
        this.signInClient = GoogleSignIn.getClient(context, gso);
    }

    private void handleSignInResult(c_2<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acc = completedTask.b(ApiException.class);

            // Signed in successfully, show authenticated UI.
            applyAccount(acc);
            Toast.makeText(context, acc.c() + " has logged in.", Toast.LENGTH_LONG).show();
        } catch (ApiException e) {
            Log.w("LOG_IN", "signInResult:failed code=" + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
    }

    private void restoreSession(boolean updateInfo) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(context);
        if (updateInfo) {
            applyAccount(acc);
        }
        if (context instanceof WallActivity) {
            VeldaNorSoapClient soapClient = new VeldaNorSoapClient(context);
            if (acc != null) {
                soapClient.fetchUserRooms(acc.e());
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

    public void signIn() {
        Intent signInIntent = this.signInClient.l();
        Activity activity = (Activity) this.context;
        activity.startActivityForResult(signInIntent, 952);
    }

    public void signOut() {
        this.signInClient.n().a((Activity) context, new e.d.a.b.g.a<Void>() {
            @Override
            public void a(c_2<Void> task) {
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

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 952) {
            if (resultCode != Activity.RESULT_OK) {
                if (data == null) {
                    return false;
                } else {
                    Toast.makeText(context, "Result code: " + resultCode + " data: " + data, Toast.LENGTH_LONG).show();
                }
            }
            c_2<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return true;
        }

        return false;
    }
}
