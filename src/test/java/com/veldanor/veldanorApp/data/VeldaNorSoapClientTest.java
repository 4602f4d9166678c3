/*
 * Checks the SOAP client against a server on a local port, then its date and expiry rules without
 * a server. setUp points the client at that server through the veldanor.server system property.
 * Each test instance uses its own user name, so records the server keeps across tests stay apart.
 * Results are read back in two ways: through room positions in the local database, where a locked
 * room keeps 10001 and an unlocked one drops below 10000, and through serverHolds, which sends its
 * own request and returns the server's raw reply. storeRoom takes effect before it returns, while
 * fetches finish later on the AsyncTask serial executor, so tests wait for them with idleUntil.
 */
package com.veldanor.veldanorApp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import app.ui.adapter.PremiumWallAdapter;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.activity.MarketActivity;
import com.veldanor.veldanorApp.activity.WallActivity;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server client against the SOAP stand-in server (stubs/server, started by .ci/run on port 18731), then its rules. */
@RunWith(RobolectricTestRunner.class)
public class VeldaNorSoapClientTest {
    /**
     * Base address for the client, for the download checks and for serverHolds.
     */
    static final String SERVER = "http://127.0.0.1:18731";
    static final String LOCKED = "dreamstime_xxl_14866140.jpg"; // room code 4, a premium room at 10001
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime makes the name new on every run, so nothing the server kept from earlier tests
     * shows up.
     */
    final String user = "user-" + System.nanoTime();

    @Before
    public void setUp() {
        // Set before each test because storeWithoutOkLeavesTheRoomLocked points the property at a
        // port with no server.
        System.setProperty("veldanor.server", SERVER);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
        // The premium flag is static and outlives the test, so the ALL test would otherwise leave
        // every later test unlocked.
        TestSupport.setStatic(PremiumWallAdapter.class, "premiumUnlocked", false);
    }

    int position(String fileName) {
        return AppDatabase.getInstance(app).pageDao().getByFileName(fileName).getPosition();
    }

    void insertLockedRoom() {
        // Position 10001 is the locked value that the assertions compare against.
        AppDatabase.getInstance(app).pageDao().insert(new RoomPicture(LOCKED, false, 10001, 0.5, 250, 0.25, 0.6, false));
    }

    /** What the server holds for the user: the raw reply of a Get...ByUserID action. */
    static String serverHolds(String action, String user) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/tools/RoomServiceAndroid.asmx").openConnection();
            c.setDoOutput(true);
            // The action is named twice, in the quoted SOAPAction header and as the body element,
            // and userID is its only parameter.
            c.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><" + action
                        + " xmlns=\"http://tempuri.org/\"><userID>" + user + "</userID></" + action + "></Body></Envelope>").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The whole reply comes back as one string; tests search it, e.g. ">7<" matches an
                // element whose text is 7.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Unchecked, so the method can be called inside the lambdas given to idleUntil.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void storesAndFetchesRoomsCreditsPurchasesAndNewRooms() throws Exception {
        Robolectric.buildActivity(WallActivity.class).setup();
        // The wall screen has to finish loading its Default project before the market opens.
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // GetNewRoomsListFull2 (on the market's start): each new room queues its picture and its mask
        DownloadManager dm = (DownloadManager) market.getSystemService(Context.DOWNLOAD_SERVICE);
        // Six requests is a picture and a mask for each of three new rooms; the first room's
        // picture and mask share one base name.
        TestSupport.idleUntil(() -> shadowOf(dm).getRequestCount() == 6);
        assertEquals(SERVER + "/images/dreamstime_xxl_39816868.jpg", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(SERVER + "/images/dreamstime_xxl_39816868.png", shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());

        new VeldaNorSoapClient(market).storeRoom(user, LOCKED);
        assertTrue(position(LOCKED) < 10000);
        new VeldaNorSoapClient(market).storeCredits(user, 25);
        new VeldaNorSoapClient(market).storeSubscription(user, VeldaNorSoapClient.BillingPeriod.YEAR);
        // the credits are shown once the request ends; the call does not wait for it
        TextView credits = market.findViewById(R.id.credits);
        new VeldaNorSoapClient(market).fetchCredits(user);
        // fetchCredits has returned, but the label still shows "0" until its request ends.
        assertEquals("0", credits.getText().toString());
        TestSupport.idleUntil(() -> "25".contentEquals(credits.getText()));
        assertEquals("25", credits.getText().toString());
        assertTrue(serverHolds("GetAllPurchasesByUserID", user).contains("android.example.allroomsyearly"));

        // refreshWalls locks the room again at 10001, so only the server's record can unlock it
        // through fetchUserRooms.
        market.refreshWalls();
        assertEquals(10001, position(LOCKED));
        new VeldaNorSoapClient(market).fetchUserRooms(user);
        TestSupport.idleUntil(() -> position(LOCKED) < 10000);
        assertTrue(position(LOCKED) < 10000);
    }

    @Test
    public void numericRoomCodeUnlocksItsRoomAndIsRenamedOnTheServer() throws Exception {
        insertLockedRoom();
        new VeldaNorSoapClient(app).storeRoom(user, "4");
        // Storing the numeric code "4" does not unlock the room locally; the unlock comes from the
        // fetch below.
        assertEquals(10001, position(LOCKED));
        // a second request issued before the first one runs: each sends its own action
        CountDownLatch queued = new CountDownLatch(1);
        // This task blocks the serial executor until countDown, so both client requests are queued
        // before either one runs.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                queued.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        VeldaNorSoapClient client = new VeldaNorSoapClient(app);
        client.fetchUserRooms(user);
        client.storeCredits(user, 7);
        queued.countDown();
        TestSupport.idleUntil(() -> position(LOCKED) < 10000);
        assertTrue(position(LOCKED) < 10000);
        TestSupport.idleUntil(() -> serverHolds("GetAllCreditsByUserID", user).contains(">7<"));
        assertTrue(serverHolds("GetAllCreditsByUserID", user).contains(">7<"));
        // The server swaps the code "4" for the room's file name; the test waits until the code
        // has gone.
        TestSupport.idleUntil(() -> !serverHolds("GetAllRoomsByUserID", user).contains(">4<"));
        assertTrue(serverHolds("GetAllRoomsByUserID", user).contains(">" + LOCKED + "<"));
        assertFalse(serverHolds("GetAllRoomsByUserID", user).contains(">4<"));
    }

    @Test
    public void allUnlocksEveryRoomWhenStoredAndWhenFetched() throws Exception {
        insertLockedRoom();
        new VeldaNorSoapClient(app).storeRoom(user, "ALL");
        assertTrue(PremiumWallAdapter.isPremium());
        assertTrue(PremiumWallAdapter.walls.stream().anyMatch(w -> w.getFileName().equals(LOCKED)));
        // tearDown is called halfway so the fetch starts from a locked room and a cleared flag,
        // proving the server's ALL record unlocks it again.
        tearDown();
        insertLockedRoom();
        new VeldaNorSoapClient(app).fetchUserRooms(user);
        TestSupport.idleUntil(PremiumWallAdapter::isPremium);
        assertTrue(PremiumWallAdapter.walls.stream().anyMatch(w -> w.getFileName().equals(LOCKED)));
    }

    @Test
    public void storeWithoutOkLeavesTheRoomLocked() {
        insertLockedRoom();
        // A null user is refused and a missing server fails; in both cases the room stays at 10001
        // and nothing is thrown.
        new VeldaNorSoapClient(app).storeRoom(null, LOCKED); // refused: "400 Bad Request"
        assertEquals(10001, position(LOCKED));
        System.setProperty("veldanor.server", "http://127.0.0.1:1"); // no server
        new VeldaNorSoapClient(app).storeRoom(user, LOCKED);
        assertEquals(10001, position(LOCKED));
    }

    static VeldaNorSoapClient.Subscription subscription(String sku, String start) {
        // Subscription is an inner class; a client with a null context exists only to create the
        // instance.
        VeldaNorSoapClient.Subscription s = new VeldaNorSoapClient(null).new Subscription();
        s.setSku(sku);
        s.setExpiry(start);
        return s;
    }

    @Test
    public void subscriptionExpiryAddsAMonthOrAYearToTheStart() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A month added to a month-end start is clamped to the last day of a shorter February; a
        // year from 29 February lands on 28 February.
        assertEquals("2020-02-29 10:00", day.format(subscription("android.example.allroomsmonthly", "2020-01-31T10:00:00.000").getExpiry()));
        assertEquals("2021-02-28 10:00", day.format(subscription("android.example.allroomsyearly", "2020-02-29T10:00:00.000").getExpiry()));
        // A sku that is neither monthly nor yearly adds nothing, so the expiry equals the start.
        assertEquals("2020-01-31 10:00", day.format(subscription("android.example.credits", "2020-01-31T10:00:00.000").getExpiry()));
        assertTrue(subscription("android.example.allroomsmonthly", "2020-01-31T10:00:00.000").toString().endsWith("Valid: no"));
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        // A monthly subscription starting now expires a month ahead and counts as valid, while the
        // old start above is already past.
        assertTrue(subscription("android.example.allroomsmonthly", now).toString().endsWith("Valid: yes"));
        // the service leaves out a zero fraction of a second
        assertEquals("2020-02-29 10:00", day.format(subscription("android.example.allroomsmonthly", "2020-01-31T10:00:00").getExpiry()));
        VeldaNorSoapClient.Room room = new VeldaNorSoapClient(null).new Room();
        // Room dates use the same parsing, also without a fraction of a second.
        room.setDate("2020-01-31T10:00:00");
        assertEquals("2020-01-31 10:00", day.format(room.getDate()));
    }
}
