/*
 * Tests the buy screen end to end. openBuyScreen follows the user's route from WallActivity
 * through SelectWallActivity's Create button and the buy dialog, then builds BuyActivity from the
 * intent that dialog started. The first test checks every product row, the detail screen behind
 * each info button, and that purchases end in a cancel toast. The second delivers an all-rooms
 * purchase and checks that later buys ask for confirmation first. tearDown resets billing and the
 * database so each test starts from scratch.
 */
package com.veldanor.veldanorApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.billing.BillingManagerTest;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buy screen, opened from the Lite buy dialog, on the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    /**
     * Product suffixes in screen order. Index i must match both the purchase_id extra sent to
     * PurchaseDetailActivity and entry i of the purchase_details string array.
     */
    private static final String[] SKUS = {"1credit", "5credits", "10credits", "20credits", "50credits", "allrooms", "allroomsmonthly", "allroomsyearly"};

    @After
    public void tearDown() throws Exception {
        BillingManagerTest.reset();
        TestSupport.resetDatabase();
    }

    /**
     * Looks views up by resource name because the ids are named after product ids. For example,
     * android.veldanor.5credits.name is the name label of the 5credits row.
     */
    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Presses a button on the newest AlertDialog, then idles two rounds so the click's effects (a
     * started activity or a toast) are in place before the caller checks them.
     */
    private static void click(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle(2);
    }

    /** As the app does: WallActivity starts billing, then Create in SelectWallActivity shows the buy dialog. */
    private static BuyActivity openBuyScreen() throws InterruptedException {
        System.setProperty("veldanor.server", "http://127.0.0.1:1"); // no server: store calls are refused
        Robolectric.buildActivity(WallActivity.class).setup();
        // WallActivity's startup counts as done once its project toast appears. The screens opened
        // next depend on that setup having run.
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        SelectWallActivity select = Robolectric.buildActivity(SelectWallActivity.class).setup().get();
        select.findViewById(R.id.createBtn).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // The buy dialog's positive button started BuyActivity from SelectWallActivity; that
        // recorded intent is reused so BuyActivity receives the same extras.
        return Robolectric.buildActivity(BuyActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    @Test
    public void buyScreenShowsProductsBuysUnpaidAndOpensDetails() throws Exception {
        BuyActivity buy = openBuyScreen();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // the loading dialog, hidden again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String[] details = buy.getResources().getStringArray(R.array.purchase_details);
        for (int i = 0; i < SKUS.length; i++) {
            String sku = "android.veldanor." + SKUS[i];
            assertEquals(SKUS[i], text(view(buy, sku + ".name")));
            assertEquals("n/a", text(view(buy, sku + ".price")));
            assertEquals(View.VISIBLE, view(buy, sku).getVisibility());
            // Info buttons use the product id with dots replaced by underscores, for example
            // android_veldanor_1credit_info.
            view(buy, sku.replace('.', '_') + "_info").performClick();
            Intent intent = shadowOf(buy).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("purchase_id", -1));
            Activity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
            assertEquals(details[i], text(detail.findViewById(R.id.purchase_detail_text)));
        }
        // With nothing owned, the subscription status line stays hidden.
        assertEquals(View.INVISIBLE, buy.findViewById(R.id.subTv).getVisibility());

        // A credit pack and a subscription both end in the same cancel toast.
        view(buy, "android.veldanor.5credits").performClick();
        assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only see the toast from the second click.
        ShadowToast.reset();
        view(buy, "android.veldanor.allroomsmonthly").performClick();
        assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPremiumABuyIsConfirmedFirst() throws Exception {
        BuyActivity buy = openBuyScreen();
        // Delivers an owned all-rooms in-app purchase the way the store would report it.
        BillingClient.deliverTestPurchase("inapp", new Purchase("android.veldanor.allrooms", "a", 1, 0, false));
        // The store call is refused without the server; the rooms are unlocked all the same
        assertEquals("All premium walls are active", text(buy.findViewById(R.id.subTv)));
        // Cleared so the null check after Cancel proves that cancelling shows no toast at all.
        ShadowToast.reset();

        view(buy, "android.veldanor.5credits").performClick();
        assertEquals("You purchased all the premium walls or have an active subscription.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        click(DialogInterface.BUTTON_POSITIVE); // Cancel
        assertNull(ShadowToast.getTextOfLatestToast());
        // The yearly subscription is confirmed first too; the negative button goes on to the
        // purchase, which then ends in the cancel toast.
        view(buy, "android.veldanor.allroomsyearly").performClick();
        click(DialogInterface.BUTTON_NEGATIVE); // Buy anyway
        assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
    }
}
