// Stand-in for the Google Play Developer API service (androidpublisher v3), which the stand-in
// NetHttpTransport (e.d.b.a.a.e0.e_2) reaches instead of the network. It serves only
// purchases.subscriptions.get and answers as Play does for a subscription that was never paid: a
// SubscriptionPurchase with paymentState 0 and no expiry time. Only a test's own call to
// addTestSubscription records a paid subscription, which is then answered with paymentState 1 and its
// expiry time. Requests without a bearer token are refused with 401.
package e.d.b.b.a.a;

import e.d.b.a.a.HttpRequest;
import e.d.b.a.a.s;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class PlayDeveloperService {
    public static final String ROOT_URL = AndroidPublisher.DEFAULT_ROOT_URL;

    private static final Map<String, Long> paidSubscriptions = new HashMap<>();

    private PlayDeveloperService() {
    }

    /** Test hook: records a paid subscription, answered from now on with its expiry time. */
    public static void addTestSubscription(String packageName, String subscriptionId, String token, long expiryTimeMillis) {
        paidSubscriptions.put(packageName + "/" + subscriptionId + "/" + token, expiryTimeMillis);
    }

    /** Test hook: forgets every subscription recorded by addTestSubscription. */
    public static void clearTestSubscriptions() {
        paidSubscriptions.clear();
    }

    public static s handle(HttpRequest request) {
        try {
            String authorization = request.getHeader("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return error(401, "Unauthorized", "Request is missing required authentication credential.");
            }
            // {packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}
            String base = ROOT_URL + AndroidPublisher.DEFAULT_SERVICE_PATH;
            String[] path = request.getUrl().startsWith(base) ? request.getUrl().substring(base.length()).split("/") : new String[0];
            if (!"GET".equals(request.getRequestMethod()) || path.length != 6 || !"purchases".equals(path[1])
                    || !"subscriptions".equals(path[2]) || !"tokens".equals(path[4])) {
                return error(404, "Not Found", "Not found: " + request.getUrl());
            }
            String key = URLDecoder.decode(path[0], "UTF-8") + "/" + URLDecoder.decode(path[3], "UTF-8") + "/"
                    + URLDecoder.decode(path[5], "UTF-8");
            JSONObject purchase = new JSONObject();
            purchase.put("kind", "androidpublisher#subscriptionPurchase");
            Long expiry = paidSubscriptions.get(key);
            if (expiry != null) {
                purchase.put("paymentState", 1);
                purchase.put("expiryTimeMillis", String.valueOf(expiry));
            } else {
                purchase.put("paymentState", 0);
            }
            return new s(200, "OK", purchase.toString());
        } catch (JSONException | UnsupportedEncodingException ex) {
            return new s(500, "Internal Server Error", "{}");
        }
    }

    private static s error(int code, String status, String message) throws JSONException {
        JSONObject details = new JSONObject();
        details.put("code", code);
        details.put("message", message);
        return new s(code, status, new JSONObject().put("error", details).toString());
    }
}
