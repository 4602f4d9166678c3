/*
 * Each test plays purchases into the billing library's test hooks and checks what BillingManager
 * does with them: which store calls reach a local SOAP server, which toasts and log lines appear,
 * which premium flags are set, and what the buy screen's status line says. setUp starts the
 * server, points the app at it through a system property, runs AsyncTask work at once, opens the
 * wall screen and then the buy screen, and takes the manager singleton. Purchases are checked once
 * on delivery and again each time reopen runs the buy screen through its lifecycle. tearDown stops
 * the server and clears the statics, the test purchases and the database, so the tests stay
 * independent.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import app.ui.adapter.PremiumWallAdapter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.activity.BuyActivity;
import com.veldanor.veldanorApp.activity.WallActivity;
import e.d.b.b.a.a.PlayDeveloperService;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Purchases a test adds, handled by BillingManager on the billing and Play API stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.billing") // BillingManager reads Robolectric's clock, so the pending wait can pass
public class BillingManagerTest {
    /**
     * The server's handler threads add to this list while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private final List<String> stored = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ActivityController<BuyActivity> buy;
    private BillingManager manager;

    /** Drops the billing state the app keeps in statics, and the test's purchases. */
    public static void reset() throws Exception {
        // Static state outlives a test under Robolectric; clearing the singleton makes the next
        // getInstance build a fresh manager with no remembered purchases.
        BillingClient.clearTestPurchases();
        PlayDeveloperService.clearTestSubscriptions();
        TestSupport.setStatic(BillingManager.class, "instance", null);
        TestSupport.setStatic(PremiumWallAdapter.class, "premiumUnlocked", false);
        TestSupport.setStatic(PremiumWallAdapter.class, "premiumOverride", false);
    }

    @Before
    public void setUp() throws Exception {
        // A SOAP server on loopback that records "<action> <value>" of each store call and answers "200 OK"
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A missing header becomes the text "null" rather than a NullPointerException; the
            // regex removes everything up to the last slash and every quote, so
            // "\"ns/StoreCredit\"" gives StoreCredit.
            String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replaceAll(".*/|\"", "");
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // The greedy prefix makes the group take the last matching element, and (?s) lets it
            // cross line breaks; a body with none of the three elements is recorded whole.
            if (action.startsWith("Store")) stored.add(action + " " + body.replaceAll("(?s).*<(creditsValue|roomFileName|inAppPurchase)>([^<]*)<.*", "$2"));
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><r xmlns=\"http://tempuri.org/\">"
                    + "<x>200 OK</x></r></soap:Body></soap:Envelope>").getBytes("UTF-8");
            // The length sent must equal the bytes written, or the client waits for more or gets a
            // cut reply.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.setProperty("veldanor.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // With the executor running tasks on the calling thread, a delivered purchase is stored
        // and toasted before deliverTestPurchase returns, which the credit pack test relies on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // server calls and checks run at once
        Robolectric.buildActivity(WallActivity.class).setup();
        // The wall screen must finish its start-up, signalled by this toast, before the buy screen
        // and manager are created.
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        buy = Robolectric.buildActivity(BuyActivity.class).setup();
        manager = BillingManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        reset();
        TestSupport.resetDatabase();
    }

    /**
     * Cycling the buy screen back to resumed makes it look at the current purchases again, as a
     * user returning to it would.
     */
    private void reopen() throws Exception {
        buy.pause().stop().start().resume();
        TestSupport.idle(3);
    }

    private String line() {
        return ((TextView) buy.get().findViewById(R.id.subTv)).getText().toString();
    }

    @Test
    public void purchasesAreConsumedStoredUnlockedAndVerified() throws Exception {
        // Credits and rooms are in-app products, the monthly plan a subscription; the order here
        // gives the order in stored.
        BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor.10credits", "c", 1, 0, false));
        BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor.allrooms", "a", 1, 0, false));
        Purchase sub = new Purchase("android.veldanor.allroomsmonthly", "s", 1, 0, true);
        BillingClient.deliverTestPurchase("subs", sub);
        TestSupport.idle(3);

        assertEquals(Arrays.asList("StoreCredit 10", "StoreRoom ALL"), stored.subList(0, 2));
        assertTrue(stored.get(2).matches("StorePurchase .*allroomsmonthly"));
        assertTrue(PremiumWallAdapter.isPremium());
        assertTrue(sub.g());
        assertTrue(manager.isSubscribed());
        // The Play API stand-in answers unpaid: no expiry saved or shown
        assertNull(manager.getExpiryDate());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(buy.get()).contains("subs_expiry"));
        assertEquals("All premium walls are active", line());
        // Consumed credits and rooms are not listed again, the acknowledged subscription is not stored again
        reopen();
        // Only three calls after reopen shows that none of the purchases was stored a second time.
        assertEquals(3, stored.size());
    }

    @Test
    public void eachCreditPackStoresItsAmount() {
        // There is no idle between deliveries, yet all five amounts are stored in order, because
        // the tasks run at once.
        for (String sku : new String[] {"1credit", "5credits", "10credits", "20credits", "50credits"}) {
            BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor." + sku, sku, 1, 0, false));
        }
        assertEquals(Arrays.asList("StoreCredit 1", "StoreCredit 5", "StoreCredit 10", "StoreCredit 20", "StoreCredit 50"), stored);
        assertEquals("You purchased 50 room credit/s.", ShadowToast.getTextOfLatestToast());
        // Credit packs alone leave premium locked.
        assertFalse(manager.hasPremium());
    }

    @Test
    public void pendingPurchaseWaitsFiveMinutesThenIsDroppedUnpaid() throws Exception {
        // The third Purchase argument is 2 here and 1 in the other tests, and this delivery toasts
        // the wait for payment instead of storing.
        BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor.20credits", "p", 2, 0, false));
        assertEquals("Purchase: Waiting for payment", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        reopen();
        // Four minutes are not yet enough to give up; the next minute reaches five and logs the
        // drop exactly once.
        assertTrue(ShadowLog.getLogsForTag("Purchase NO_PAY").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        reopen();
        assertEquals(1, ShadowLog.getLogsForTag("Purchase NO_PAY").size());

        // A pending subscription follows the same five minute limit under its own log tag.
        BillingClient.deliverTestPurchase("subs", new Purchase("android.veldanor.allroomsyearly", "q", 2, 0, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        reopen();
        assertEquals(1, ShadowLog.getLogsForTag("Sub Purchase NO_PAY").size());
        // Neither pending purchase reaches the server or unlocks premium.
        assertTrue(stored.isEmpty());
        assertFalse(manager.hasPremium());
    }

    @Test
    public void subscriptionLineFollowsSubscriptionExpiryAndPremium() throws Exception {
        long expiry = 1_900_000_000_000L;
        // The expected text uses the same pattern and default locale as the line shown, so the
        // test holds in any time zone.
        String date = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(new Date(expiry));
        PlayDeveloperService.addTestSubscription(buy.get().getPackageName(), "android.veldanor.allroomsyearly", "y", expiry);
        BillingClient.deliverTestPurchase("subs", new Purchase("android.veldanor.allroomsyearly", "y", 1, 0, true));
        TestSupport.idle(3);
        assertEquals("Subscription is valid to " + date, line());
        // The expiry read from the Play API is saved in preferences, which later lets the line
        // name it after the subscription is gone.
        assertEquals(expiry, PreferenceManager.getDefaultSharedPreferences(buy.get()).getLong("subs_expiry", -1));

        // The subscription is gone from the store: only its saved expiry is left
        BillingClient.clearTestPurchases();
        reopen();
        assertFalse(manager.hasPremium());
        assertEquals("Subscription expired on " + date, line());

        // A lifetime room purchase restores premium without a subscription, and the line switches
        // back from the expired text.
        BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor.allrooms", "a", 1, 0, false));
        assertTrue(manager.hasPremium());
        assertFalse(manager.isSubscribed());
        assertEquals("All premium walls are active", line());
    }
}
