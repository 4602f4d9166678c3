package app.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.veldanor.veldanorApp.data.VeldaNorSoapClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background whether the app's service can be reached and reports the answer to
 * the listener on the main thread. The check starts when the object is created.
 */
public class BooleanCallback {
    public interface Listener {
        void onResult(Boolean result);
    }

    public BooleanCallback(Listener listener) {
        new CheckTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Any HTTP answer of the service counts as reachable
    private static boolean isServiceReachable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(VeldaNorSoapClient.serverUrl(VeldaNorSoapClient.ANDROID_SERVICE_URL)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class CheckTask extends AsyncTask<Void, Void, Boolean> {
        private final Listener listener;

        CheckTask(Listener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isServiceReachable();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            listener.onResult(result);
        }
    }
}
