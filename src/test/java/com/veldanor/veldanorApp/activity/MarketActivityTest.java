/*
 * Runs the market screen against the SOAP server at SERVER, whose address setUp passes to the app
 * through the veldanor.server property. openMarket reaches MarketActivity by the user's route and
 * waits for its grid. signIn and signOut drive the profile views and the Google sign-in result,
 * checking the name label, the credits and the locked room's position. The first test covers the
 * download sync, preview, buying, owned rooms and voting; the second switches between accounts.
 * tearDown clears the database and, by reflection, the static premium flags and sign-in
 * singletons, so none of that state reaches the next test.
 */
package com.veldanor.veldanorApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import app.billing.SignInManager;
import app.ui.adapter.PremiumWallAdapter;
import app.ui.adapter.WallAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.RoomPicture;
import com.veldanor.veldanorApp.data.VeldaNorSoapClient;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The market and sign-in against the SOAP stand-in server (stubs/server, started by .ci/run on port 18731). */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
    static final String SERVER = "http://127.0.0.1:18731";
    static final String LOCKED = "dreamstime_xxl_14866140.jpg"; // bundled premium room at 10001

    @Before
    public void setUp() {
        System.setProperty("veldanor.server", SERVER);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.setStatic(PremiumWallAdapter.class, "premiumUnlocked", false);
        TestSupport.setStatic(PremiumWallAdapter.class, "premiumOverride", false);
        TestSupport.setStatic(SignInManager.class, "instance", null);
        TestSupport.setStatic(GoogleSignIn.class, "signedInAccount", null);
    }

    /** Wall button -> SelectWallActivity -> Market button (request 611) -> MarketActivity with its grid. */
    static MarketActivity openMarket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        wall.findViewById(R.id.wallBtn).performClick();
        SelectWallActivity select = Robolectric.buildActivity(SelectWallActivity.class,
                shadowOf(wall).getNextStartedActivityForResult().intent).setup().get();
        select.findViewById(R.id.marketBtn).performClick();
        // The market button starts MarketActivity only after background work, so the test waits
        // until the started intent has been recorded.
        TestSupport.idleUntil(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(611, started.requestCode);
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, started.intent).setup().get();
        TestSupport.idleUntil(() -> grid(market).getAdapter() != null);
        return market;
    }

    static GridView grid(MarketActivity m) {
        return m.findViewById(R.id.gridViewMarket);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the new-mark image of grid child i. The first test reads a BitmapDrawable as a shown
     * mark and a ColorDrawable as no mark.
     */
    static Object mark(GridView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.newMarkImage)).getDrawable();
    }

    /**
     * signIn expects the locked room to move below 10000 once its account owns it, and signOut
     * expects it back at 10001.
     */
    static int position(Context c, String fileName) {
        return AppDatabase.getInstance(c).pageDao().getByFileName(fileName).getPosition();
    }

    @Test
    public void syncDownloadsNewWallsThenPreviewBuyOwnedAndVote() throws Exception {
        MarketActivity m = openMarket();
        DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
        // The sync queues six requests; the loop below serves them by id, 0 to 5.
        TestSupport.idleUntil(() -> shadowOf(dm).getRequestCount() == 6);
        // The host's DownloadManager: fetch each queued file to its destination, then broadcast its completion;
        // the user leaves the screen for the third one
        for (long id = 0; id < 6; id++) {
            // Pausing before the third download and resuming before the fourth checks that a
            // completion broadcast sent while the screen is paused is still handled, since all six
            // files must arrive.
            if (id == 2) InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
            if (id == 3) InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // Files.copy throws if the destination already exists, so each destination must
                // not exist yet.
                Files.copy(in, Paths.get(request.getDestination().getPath()));
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            m.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            TestSupport.idle(2);
        }
        // Completed files are moved out of tempDirPath into premiumWallsDir, and one new wall gets
        // position 10004.
        assertEquals(6, WallActivity.premiumWallsDir.list().length);
        assertEquals(0, new File(WallActivity.tempDirPath).list().length);
        assertEquals(10004, position(m, "dreamstime_xxl_42775824.jpg"));

        // Newest first: the three new walls (marks: new, free, new), then the two bundled premium walls
        GridView grid = grid(m);
        assertEquals(5, grid.getAdapter().getCount());
        // WallAdapter.walls is static and backs the grid, so index 1 is the second tile, the free
        // one.
        assertTrue(WallAdapter.walls.get(1).isFree());
        // Marks load asynchronously, so the test waits for the new-wall marks at 0 and 2 before it
        // checks the free mark at 1 and the unmarked bundled wall at 3.
        TestSupport.idleUntil(() -> mark(grid, 0) instanceof BitmapDrawable && mark(grid, 2) instanceof BitmapDrawable);
        assertTrue(mark(grid, 1) instanceof BitmapDrawable);
        assertTrue(mark(grid, 3) instanceof ColorDrawable);

        // Long press: the wall with its watermark replaces header and grid; the release restores them
        ViewGroup screen = m.findViewById(R.id.marketScreen);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // During the preview, child 0 of marketScreen is the preview group: its child 0 is the
        // wall and its child 1 is the watermark, which loads later.
        ViewGroup preview = (ViewGroup) screen.getChildAt(0);
        TestSupport.idleUntil(() -> ((ImageView) preview.getChildAt(1)).getDrawable() != null);
        assertNotNull(((ImageView) preview.getChildAt(0)).getDrawable());
        long t = SystemClock.uptimeMillis();
        // Any ACTION_UP on the screen ends the preview; afterwards the screen has two children
        // again, with the original grid object second.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(2, screen.getChildCount());
        assertSame(grid, screen.getChildAt(1));

        // Tap the free wall: buy dialog; buying ends in the no-internet dialog (Lite)
        shadowOf(grid).performItemClick(1);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(m.getString(R.string.buy_dialog_free_title), ((TextView) buy.findViewById(R.id.titleDialog)).getText().toString());
        buy.findViewById(R.id.buyBtnDialog).performClick();
        // The no-internet dialog appears only after background work, so the test waits on the
        // dialog's class.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(m.getString(R.string.no_internet_text), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // All rooms stored for the user: a tap shows the owned dialog
        new VeldaNorSoapClient(m).storeRoom("all-" + System.nanoTime(), "ALL");
        shadowOf(grid).performItemClick(0);
        assertEquals(m.getString(R.string.active_rooms), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        m.findViewById(R.id.voteBtn).performClick();
        WebViewVoteActivity vote = Robolectric.buildActivity(WebViewVoteActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) vote.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/vote"));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the name label starts sign-in for a result with request code 952. The test answers
     * with a signed-in result carrying the id, an email and a photo URL on SERVER, after which the
     * label shows the email.
     */
    static void signIn(MarketActivity m, String id) throws Exception {
        m.findViewById(R.id.profileNameTv).performClick();
        TestSupport.idleUntil(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(952, signIn.requestCode);
        shadowOf(m).receiveResult(signIn.intent, Activity.RESULT_OK,
                GoogleSignIn.signInResultIntent(id, id + "@example.com", Uri.parse(SERVER + "/images/dreamstime_xxl_39816868.png")));
        assertEquals(id + "@example.com", text(m, R.id.profileNameTv));
    }

    static void signOut(MarketActivity m, String id) throws Exception {
        m.findViewById(R.id.profileImageIv).performClick();
        // The profile dialog becomes complete only after its data loads, so the wait also requires
        // the log-out button to be present.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_log_out) != null);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals(id, text(profile, R.id.dialog_profile_name));
        profile.findViewById(R.id.dialog_profile_log_out).performClick();
        TestSupport.idle(2);
        // Signing out resets the label and credit count and moves the locked room back to 10001.
        assertEquals("Sign In", text(m, R.id.profileNameTv));
        assertEquals("0", text(m, R.id.credits));
        assertEquals(10001, position(m, LOCKED));
    }

    @Test
    public void signInFetchesTheAccountsRoomsAndCreditsSignOutResets() throws Exception {
        MarketActivity m = openMarket();
        // The nanoTime suffixes give each run two accounts that have never been used.
        String ann = "ann-" + System.nanoTime(), bob = "bob-" + System.nanoTime();
        signIn(m, ann);
        new VeldaNorSoapClient(m).storeRoom(ann, LOCKED);
        new VeldaNorSoapClient(m).storeCredits(ann, 25);
        // Storing the room for the signed-in account moves it below 10000 without signing in
        // again.
        assertTrue(position(m, LOCKED) < 10000);
        signOut(m, ann);

        signIn(m, bob);
        // Fifty rounds of 10 ms give the second account's credit request time to return. Its count
        // must stay 0, so the first account's 25 credits were not carried over.
        TestSupport.idle(50); // bob's credits request ends
        assertEquals("0", text(m, R.id.credits));
        signOut(m, bob);

        signIn(m, ann);
        // On the second sign-in, the first account's credits and room come back from the server.
        TestSupport.idleUntil(() -> "25".equals(text(m, R.id.credits)));
        assertEquals("25", text(m, R.id.credits));
        TestSupport.idleUntil(() -> position(m, LOCKED) < 10000);
        assertTrue(position(m, LOCKED) < 10000);

        // An account without a profile photo takes the signed-out path, also while the market starts
        signOut(m, ann);
        m.findViewById(R.id.profileNameTv).performClick();
        TestSupport.idleUntil(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        // This sign-in result carries no photo URI.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                GoogleSignIn.signInResultIntent(ann, ann + "@example.com"));
        // A row placed at 10005 while signed in; the new market instance must leave it there.
        RoomPicture owned = new RoomPicture("owned.jpg", false, 40, 0.5, 250, 0.1, 0.5, false);
        owned.setDefaultPosition(10005);
        AppDatabase.getInstance(m).pageDao().insert(owned);

        // The market opened again while signed in shows the account's credits
        MarketActivity again = Robolectric.buildActivity(MarketActivity.class).setup().get();
        assertEquals("Sign In", text(again, R.id.profileNameTv));
        assertEquals(10005, position(again, "owned.jpg"));
        TestSupport.idleUntil(() -> "25".equals(text(again, R.id.credits)));
        assertEquals("25", text(again, R.id.credits));
    }
}
