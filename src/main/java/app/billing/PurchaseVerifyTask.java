/*
 * Runs a verification on a background thread with two string parameters and hands the returned
 * long to BillingManager.setExpiry on the main thread. setContext must be called before execute,
 * since the background step reads resources and the package name from the context. A nonzero time
 * is also saved through the SOAP client, while an IOException yields -1, which setExpiry treats as
 * no expiry.
 */
package app.billing;

import android.content.Context;
import android.os.AsyncTask;

import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.VeldaNorSoapClient;

import e.d.b.a.a.e0.e_2;
import e.d.b.a.b.j.a;
import e.d.b.b.a.a.a_2;
import e.d.c.c.c_2;
import e.d.c.c.d_2;

import java.io.IOException;
import java.util.Collections;

public class PurchaseVerifyTask extends AsyncTask<String, Void, Long> {

    private Context context;

    // Asks the Play Developer API for the subscription's expiry time and stores it
    private long verifyWithPlay(String... params) {
        // params[0] and params[1] go in that order into the final lookup and into
        // saveSubscription; a time of 0 is returned without being saved.
        try {
            e_2 jsonFactory = new e_2();
            a transport = a.k();
            d_2 credential = c_2.p(context.getResources().openRawResource(R.raw.credentials))
                    .o(Collections.singleton("https://www.googleapis.com/auth/androidpublisher"));
            credential.k();
            e.d.c.b.a requestInitializer = new e.d.c.b.a(credential);

            long time = new a_2(jsonFactory, transport, requestInitializer)
                    .i(context.getPackageName()).h().k().a()
                    .a(context.getPackageName(), params[0], params[1]).g().j();
            if(time != 0) {
                VeldaNorSoapClient client = new VeldaNorSoapClient(context);
                client.saveSubscription(params[0], params[1], time);
            }
            return time;
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public static PurchaseVerifyTask create() {
        PurchaseVerifyTask task = new PurchaseVerifyTask();
        return task;
    }

    @Override
    protected Long doInBackground(String... strings) {
        return this.verifyWithPlay(strings);
    }

    public void setContext(Context cont) {
        this.context = cont;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        BillingManager m = BillingManager.getInstance();
        m.setExpiry(result);
    }
}
