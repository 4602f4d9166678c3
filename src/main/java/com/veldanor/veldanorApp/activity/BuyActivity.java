/*
 * Screen that lists products and subscriptions from the shared BillingManager and starts purchases
 * from buttons. onStart shows a cancelable loading dialog and calls init on the manager with this
 * activity. refreshPurchases fills the product rows, updates the subscription banner and dismisses
 * that dialog; it and refreshSubscription are public and reachable through the static
 * getInstance(). Buy clicks take the product id from the clicked view's resource entry name and
 * ask for confirmation first when the manager already reports premium. Cancelling the loading
 * dialog finishes the activity.
 */
package com.veldanor.veldanorApp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.SkuDetailsParams;
import com.veldanor.lite.R;

import app.billing.BillingManager;
import app.billing.Product;
import app.util.UiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BuyActivity extends AppCompatActivity {
    /**
     * Set in onCreate and never cleared here, so getInstance() returns the most recently created
     * screen, or null before the first onCreate.
     */
    private static BuyActivity instance;
    /**
     * Replaced on every showLoadingDialog call. hideLoadingDialog dismisses the latest one and
     * needs showLoadingDialog to have run first, because the field starts null.
     */
    private Dialog loadingDialog;

    /**
     * Assigned in onStart. Every click and refresh method dereferences it, so they depend on
     * onStart having run.
     */
    private BillingManager billingManager;

    private void setFullscreen() {
        // Both must be set before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // onWindowFocusChanged applies a different visibility value each time focus returns, so
        // this call only covers the first display.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * For each product id P, UiUtils.getResourceId is asked for P + ".name", P + ".price" and P
     * itself with type "id". The first two views receive the name and price, and all three are
     * made visible.
     */
    private void showProducts() {
        for (int i = 0; i < this.billingManager.getProducts().length; i++) {
            Product product = this.billingManager.getProducts()[i];
            TextView textView = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), product.getId() + ".name", "id"));
            textView.setText(product.getName());
            TextView textView2 = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), product.getId() + ".price", "id"));
            textView2.setText(product.getPrice());
            TextView textView3 = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), product.getId(), "id"));
            textView.setVisibility(0);
            textView2.setVisibility(0);
            textView3.setVisibility(0);
        }
        // Subscriptions get the same three lookups and the same treatment as one-time products.
        for (int i2 = 0; i2 < this.billingManager.getSubscriptions().length; i2++) {
            Product subscription = this.billingManager.getSubscriptions()[i2];
            TextView textView4 = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), subscription.getId() + ".name", "id"));
            textView4.setText(subscription.getName());
            TextView textView5 = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), subscription.getId() + ".price", "id"));
            textView5.setText(subscription.getPrice());
            TextView textView6 = (TextView) findViewById(UiUtils.getResourceId(getApplicationContext(), subscription.getId(), "id"));
            textView4.setVisibility(0);
            textView5.setVisibility(0);
            textView6.setVisibility(0);
        }
    }

    private DateFormat createDateFormat() {
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
    }

    public static BuyActivity getInstance() {
        return instance;
    }

    private void hideLoadingDialog() {
        this.loadingDialog.dismiss();
    }

    /**
     * Returns RESULT_CANCELED with the starting intent to a caller that launched this screen for a
     * result. The view argument is not read.
     */
    private void closeActivity(View view) {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    // The negative button ("Buy anyway") starts the purchase, the positive one only closes the dialog
    private void handleConfirmClick(Dialog dialog, SkuDetailsParams.Builder type, String str, DialogInterface dialogInterface, int i) {
        // Both handled buttons fall through to dialog.cancel(); any other value returns with no
        // effect.
        if (i == -2) {
            this.billingManager.purchase(type, str);
        } else if (i != -1) {
            return;
        }
        dialog.cancel();
    }

    private void showConfirmDialog(SkuDetailsParams.Builder type, String str) {
        final Dialog dialog = new Dialog(this);
        DialogInterface.OnClickListener listener = (dialog2, i) -> handleConfirmClick(dialog, type, str, dialog2, i);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomWhite));
        builder.setMessage("You purchased all the premium walls or have an active subscription.");
        builder.setPositiveButton("Cancel", listener);
        builder.setNegativeButton("Buy anyway", listener);
        builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
        builder.setTitle("Confirm purchase");
        builder.show();
    }

    private void showLoadingDialog() {
        // The cancelable flag ends up true, and the dialog can also be cancelled by touching
        // outside it. Cancelling it finishes the whole activity, so leaving the wait also leaves
        // the purchase screen.
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.setContentView(R.layout.loading_dialog);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(true);
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                BuyActivity.this.finish();
            }
        });
        this.loadingDialog.show();
    }

    /**
     * The branches are checked in order. If subscribed and the expiry is known, the screen shows
     * the valid-to date. If not premium but an expiry is known, it shows the expired date on red.
     * If only premium, it shows the all-active text. Otherwise the banner is emptied and hidden,
     * and the method returns before the final visibility call. For example, subscribed with a null
     * expiry and premium true lands in the third branch, while subscribed with a null expiry and
     * premium false is hidden.
     */
    private void updateSubscriptionView() {
        String str;
        TextView textView = (TextView) findViewById(R.id.subTv);
        Date expiry = this.billingManager.getExpiryDate();
        if (this.billingManager.isSubscribed() && expiry != null) {
            str = "Subscription is valid to " + createDateFormat().format(expiry);
            textView.setText(str);
            textView.setBackgroundColor(-16711936);
        } else if (!this.billingManager.hasPremium() && expiry != null) {
            textView.setText("Subscription expired on " + createDateFormat().format(expiry));
            textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.red_e73a3d, null));
        } else if (this.billingManager.hasPremium()) {
            str = "All premium walls are active";
            textView.setText(str);
            textView.setBackgroundColor(-16711936);
        } else {
            textView.setText("");
            textView.setVisibility(4);
            return;
        }
        textView.setVisibility(0);
    }

    public void refreshSubscription() {
        updateSubscriptionView();
    }

    /**
     * The loading dialog is dismissed last, after both views are filled. This needs the dialog
     * created in onStart.
     */
    public void refreshPurchases() {
        showProducts();
        updateSubscriptionView();
        hideLoadingDialog();
    }

    public void onBuyClick(View view) {
        // The button's resource entry name is used as the product id sent to purchase, so button
        // ids in the layout must equal product ids.
        String resourceEntryName = getResources().getResourceEntryName(view.getId());
        // Without premium the purchase starts at once. With premium, the confirmation dialog's
        // negative button decides.
        if (!this.billingManager.hasPremium()) {
            BillingManager manager = this.billingManager;
            manager.purchase(manager.getProductType(), resourceEntryName);
            return;
        }
        showConfirmDialog(this.billingManager.getProductType(), resourceEntryName);
    }

    /**
     * Same flow as onBuyClick, but using the subscription type instead of the product type.
     */
    public void onBuySubsClick(View view) {
        String resourceEntryName = getResources().getResourceEntryName(view.getId());
        if (!this.billingManager.hasPremium()) {
            BillingManager manager = this.billingManager;
            manager.purchase(manager.getSubscriptionType(), resourceEntryName);
            return;
        }
        showConfirmDialog(this.billingManager.getSubscriptionType(), resourceEntryName);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setFullscreen();
        setContentView(R.layout.activity_buy);
        // Set before onStart calls init, so getInstance() is already non-null by then.
        instance = this;
        ((ImageButton) findViewById(R.id.backBtnBuy)).setOnClickListener(view -> closeActivity(view));
    }

    public void onInfoClick(View view) {
        // Maps each info button to an index passed as purchase_id: 1credit 0, 5credits 1,
        // 10credits 2, 20credits 3, 50credits 4, allrooms 5, monthly 6, yearly 7. A view not
        // listed keeps its raw view id as the value.
        int i = view.getId();
        switch (i) {
            case R.id.android_veldanor_10credits_info:
                i = 2;
                break;
            case R.id.android_veldanor_1credit_info:
                i = 0;
                break;
            case R.id.android_veldanor_20credits_info:
                i = 3;
                break;
            case R.id.android_veldanor_50credits_info:
                i = 4;
                break;
            case R.id.android_veldanor_5credits_info:
                i = 1;
                break;
            case R.id.android_veldanor_allrooms_info:
                i = 5;
                break;
            case R.id.android_veldanor_allroomsmonthly_info:
                i = 6;
                break;
            case R.id.android_veldanor_allroomsyearly_info:
                i = 7;
                break;
            default:
                break;
        }
        Intent intent = new Intent(getApplicationContext(), PurchaseDetailActivity.class);
        intent.putExtra("purchase_id", i);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingDialog();
        // Runs on every onStart, so returning to the screen shows the loading dialog again and
        // repeats init. refreshPurchases must then run for the dialog to be dismissed.
        this.billingManager = BillingManager.getInstance();
        this.billingManager.init(this, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied each time the window regains focus, unlike the single call in setFullscreen.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
