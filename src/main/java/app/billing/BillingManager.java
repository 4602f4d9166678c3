/*
 * Wraps a BillingClient as a lazily created singleton. It lists six one-time items and two
 * subscription plans, starts purchase flows, and turns finished purchases into grants stored
 * through the SOAP client. init must run first, and purchases can only launch if its context is an
 * Activity. init resets state, builds and connects the client with this object as listener, and,
 * when setup reports b() of 0, loads product details and feeds the results of billingClient.f for
 * "inapp" and "subs" into onPurchasesUpdated. Each purchase then passes through handlePurchase and
 * a consume or acknowledge callback that grants credits, all rooms or a subscription, with
 * hasPremium, purchaseDate and pendingUntil carrying state between these steps.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.veldanor.veldanorApp.activity.BuyActivity;
import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.VeldaNorSoapClient;

import app.ui.adapter.PremiumWallAdapter;
import app.util.BooleanCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private SkuDetailsParams.Builder subsRequest;
    private SkuDetailsParams.Builder inAppRequest;
    /**
     * Sized for the six one-time SKUs and the two subscription SKUs listed in init; the load
     * callbacks fill both arrays by list index, and slots stay null until details arrive.
     */
    private Product[] products = new Product[6];
    private Product[] subscriptions = new Product[2];
    private boolean hasPremium;
    private Context context;
    /**
     * Set for subscription SKUs, or to Date(0) in the waiting branch; handlePurchase reads null as
     * consume and non-null as acknowledge, and isSubscribed requires it.
     */
    private Date purchaseDate;
    private List<String> inAppSkus;
    private List<String> subSkus;
    private boolean fromWallActivity;
    /**
     * Epoch-millisecond deadline for a purchase whose b() is 2; -1 means no wait is running.
     */
    private long pendingUntil = -1;
    /**
     * Cached by setExpiry from the verification task; getExpiryDate falls back to the saved
     * subscription when this is null.
     */
    private Date expiryDate;

    /**
     * Runs when an acknowledge call returns. On res.b() of 0, the plan depends on whether purc.f()
     * contains "monthly", so any other value, e.g. one containing "yearly", grants the yearly
     * period.
     */
    private void onSubscriptionAcknowledged(Purchase purc, BillingResult res) {
        if(res.b() == 0) {
            String period = purc.f().contains("monthly") ? "monthly" : "yearly";
            this.grantSubscription(period);
        } else {
            Log.e("Sub Purchase ERR", res.b() + " : " + res.a());
        }
    }

    /**
     * Callback of purchase(): scans the fetched details and launches the flow for each entry whose
     * c() equals productId. Nothing happens if res.b() is not 0, the list is null or no entry
     * matches; the cast requires that init received an Activity.
     */
    private void launchBillingFlow(String productId, BillingResult res, List list) {
        if(res.b() == 0 && list != null) {
            for(int i = 0; i < list.size(); i++) {
                SkuDetails sku = (SkuDetails) list.get(i);
                String proId = sku.c();
                if(proId.equals(productId)) {
                    BillingFlowParams.Builder bparams = BillingFlowParams.e().setSkuDetails(sku);
                    BillingFlowParams flow_params = bparams.a();
                    this.billingClient.launchBillingFlow((Activity) this.context, flow_params);
                }
            }
        }
    }

    private static BillingManager instance;


    private void logError(String content, boolean e)
    {
        Log.e("ERROR Google Billing", content);
    }

    /**
     * Clears the premium flag and both dates; pendingUntil is left untouched, so a running payment
     * wait survives a reset.
     */
    private void resetState()
    {
        this.hasPremium = false;
        this.purchaseDate = null;
        this.expiryDate = null;
    }

    /**
     * Records the "ALL" room for the signed-in user id, then also unlocks premium locally through
     * PremiumWallAdapter and sets its override.
     */
    private void grantAllRooms() {
        SignInManager sm = SignInManager.getInstance();
        VeldaNorSoapClient client = new VeldaNorSoapClient(this.context);
        client.storeRoom(sm.getUserId(), "ALL");
        Toast.makeText(this.context, "You purchased all premium rooms.", Toast.LENGTH_SHORT).show();
        PremiumWallAdapter.unlockPremium(this.context);
        PremiumWallAdapter.setPremiumOverride();
    }

    /**
     * Reached after a successful consume when hasPremium is false; e.g. amount 5 stores 5 credits
     * for the user and shows "You purchased 5 room credit/s.".
     */
    private void grantCredits(int amount) {
        SignInManager sm = SignInManager.getInstance();
        VeldaNorSoapClient client = new VeldaNorSoapClient(this.context);
        client.storeCredits(sm.getUserId(), amount);
        Toast.makeText(this.context, "You purchased " + amount + " room credit/s.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps "monthly" to BillingPeriod.MONTH and "yearly" to YEAR; any other plan stores nothing,
     * but the toast still shows.
     */
    private void grantSubscription(String plan)
    {
        SignInManager sm = SignInManager.getInstance();
        VeldaNorSoapClient client = new VeldaNorSoapClient(this.context);

        switch(plan) {
            case "monthly":
                client.storeSubscription(sm.getUserId(), VeldaNorSoapClient.BillingPeriod.MONTH);
                break;
            case "yearly":
                client.storeSubscription(sm.getUserId(), VeldaNorSoapClient.BillingPeriod.YEAR);
                break;
        }

        Toast.makeText(this.context, "You purchased subscription for all premium rooms.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The task executes only when the BooleanCallback delivers true; purc.f() and purc.d() become
     * its two parameters, and its result ends up in setExpiry.
     */
    private void verifyPurchase(Purchase purc) {
        PurchaseVerifyTask task = PurchaseVerifyTask.create();
        task.setContext(this.context);

        new BooleanCallback(v -> {
            if(v == true) {
                task.execute(purc.f(), purc.d());
            }
        });
    }

    /**
     * Always logs; the toast needs a context, so before init only the log appears.
     */
    private void showError(String userMessage, String errorMessage, boolean critical)
    {
        Log.e("ERROR Google Billing", errorMessage);
        if(this.context != null)
        {
            Toast.makeText(this.context, userMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All callers share this one instance and its fields, so each init replaces the context and
     * client for everyone.
     */
    public static BillingManager getInstance()
    {
        if(instance == null)
        {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Decides what a single purchase grants. When purc.b() is 1, it picks the credit amount or the
     * premium flag by SKU and, if purc.g() is false, consumes or acknowledges the purchase. When
     * purc.b() is 2, it runs the five-minute payment wait; any other value clears state.
     */
    private void handlePurchase(Purchase purc) {
        int res = purc.b();
        switch(res) {
            case 1:
                int amount = 0;
                switch(purc.f()) {
                    case "android.veldanor.allrooms":
                        amount = 0;
                        this.hasPremium = true;
                        break;
                    case "android.veldanor.allroomsmonthly":
                    case "android.veldanor.allroomsyearly": {
                        amount = 0;
                        this.hasPremium = true;
                        // This date routes subscriptions to acknowledge instead of consume further
                        // down.
                        this.purchaseDate = new Date(purc.c());
                        // The server-side check runs only when init was called with
                        // fromWallActivity false.
                        if (!this.fromWallActivity) {
                            this.verifyPurchase(purc);
                        }
                        break;
                    }
                    case "android.veldanor.1credit":
                        amount = 1;
                        break;
                    case "android.veldanor.5credits":
                        amount = 5;
                        break;
                    case "android.veldanor.10credits":
                        amount = 10;
                        break;
                    case "android.veldanor.20credits":
                        amount = 20;
                        break;
                    case "android.veldanor.50credits":
                        amount = 50;
                        break;
                }
                // The choice reads the shared fields, not only this purchase, and a null
                // purchaseDate means consume. Example: the 10credits SKU sets amount 10 and, if
                // purchaseDate is still null, is consumed; onInAppConsumed then grants 10 credits,
                // or all rooms if hasPremium is already true.
                if(!purc.g()) {
                    this.pendingUntil = -1;
                    if(this.purchaseDate == null) {
                        // amount is reassigned in the switch, so the lambda needs this effectively
                        // final copy.
                        int am = amount;
                        ConsumeParams consumeParams =
                                ConsumeParams.b()
                                        .b(purc.d())
                                        .a();
                        this.billingClient.consumeAsync(consumeParams,
                                (billingResult, outToken) -> this.onInAppConsumed(am, billingResult, outToken));
                    } else {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.b()
                                        .b(purc.d())
                                        .a();
                        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                (billingResult) -> this.onSubscriptionAcknowledged(purc, billingResult));
                    }
                }
                break;
            case 2:
                // The first call with b() of 2 starts the wait, and later calls do nothing until
                // the deadline passes, after which the purchase is settled without granting
                // anything. Example: first seen at time t, a call at t + 4 minutes is ignored and
                // one at t + 6 minutes acknowledges or consumes.
                if(this.pendingUntil != -1) {
                    if(this.pendingUntil <= System.currentTimeMillis()) {
                        this.pendingUntil = -1;
                        // SKUs containing "monthly" or "yearly" are acknowledged and all others
                        // consumed; neither callback grants anything.
                        if(purc.f().contains("monthly") || purc.f().contains("yearly")) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.b()
                                            .b(purc.d())
                                            .a();
                            this.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    (billingResult) -> {
                                        if(billingResult.b() == 0) {
                                            Log.e("Sub Purchase NO_PAY", "No payment. Sub was acknowledged without activating.");
                                        } else {
                                            Log.e("Sub Purchase NO_PAY_ERR", billingResult.b() + " : " + billingResult.a());
                                        }
                                    });
                        } else {
                            ConsumeParams consumeParams =
                                    ConsumeParams.b()
                                            .b(purc.d())
                                            .a();
                            this.billingClient.consumeAsync(consumeParams,
                                    (billingResult, outToken) -> {
                                        if(billingResult.b() == 0) {
                                            Log.e("Purchase NO_PAY", "No payment. Product was consumed without activating.");
                                        } else {
                                            Log.e("Purchase NO_PAY_ERR", billingResult.b() + " : " + billingResult.a());
                                        }
                                    });
                        }
                    }
                } else {
                    // wait five minutes for the payment before giving up
                    this.pendingUntil = System.currentTimeMillis() + 5 * 60 * 1000;
                    Toast.makeText(this.context, "Purchase: Waiting for payment", Toast.LENGTH_LONG).show();
                }
                Log.i("Purchase Info", "Waiting for payment");
                // Whatever the wait did, purc.h() sets the flags; Date(0) makes isSubscribed true
                // without a real purchase time.
                if(purc.h() == true) {
                    this.hasPremium = true;
                    this.purchaseDate = new Date(0);
                } else {
                    this.resetState();
                }
                break;
            default:
                this.resetState();
        }
    }

    /**
     * Grants all rooms when hasPremium is set, as after the allrooms SKU, and credits otherwise; a
     * failed consume only logs and grants nothing.
     */
    private void onInAppConsumed(int amount, BillingResult billingResult, String outToken) {
        if(billingResult.b() == 0) {
            if(this.hasPremium) {
                this.grantAllRooms();
            } else {
                this.grantCredits(amount);
            }
        } else {
            Log.e("InApp Purchase ERR", billingResult.b() + " : " + billingResult.a());
        }
    }

    /**
     * Any value of 0 or less, including the task's -1 on failure, clears the cached expiry; the
     * buy screen is refreshed only if an instance exists.
     */
    public void setExpiry(Long expr) {
        if(expr > 0) {
            this.expiryDate = new Date(expr);
        } else {
            this.expiryDate = null;
        }
        BuyActivity act = BuyActivity.getInstance();
        if(act != null) {
            act.refreshSubscription();
        }
    }

    /**
     * request must come from getProductType or getSubscriptionType, which stay null until setup
     * succeeds; the flow starts in launchBillingFlow once details return.
     */
    public void purchase(SkuDetailsParams.Builder request, String productId) {
        this.billingClient.querySkuDetailsAsync(request.a(),
                (billingResult, skuList) -> this.launchBillingFlow(productId, billingResult, skuList));
    }

    /**
     * Called by the client for new purchases and by setup for the f() results. b() of 0 handles
     * each purchase, 1 shows a cancel toast, and anything else shows the error text. In every case
     * the wall or buy screen is refreshed afterwards, chosen by fromWallActivity.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purcList) {
        if(billingResult.b() == 0) {
            if(purcList != null) {
                for(Purchase purc : purcList) {
                    this.handlePurchase(purc);
                }
            }
        } else if(billingResult.b() == 1) {
            Toast.makeText(this.context, "Purchase canceled.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.context, "Something went wrong: " + billingResult.a(), Toast.LENGTH_LONG).show();
        }
        if(this.fromWallActivity) {
            WallActivity wall = WallActivity.getInstance();
            wall.onResumeHook();
        } else {
            BuyActivity buy = BuyActivity.getInstance();
            buy.refreshPurchases();
        }
    }

    public SkuDetailsParams.Builder getProductType() {
        return this.inAppRequest;
    }

    public Product[] getProducts()
    {
        return this.products;
    }

    /**
     * Returns the first product, in array order, whose getSku() contains skuId, so partial ids
     * match too. E.g. "0credits" returns whichever of the 10, 20 or 50 credit items loaded first;
     * null means no match.
     */
    public Product findProduct(String skuId) {
        for(Product p : this.products) {
            if(p.getSku().contains(skuId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Same substring search, over the subscription array.
     */
    public Product findSubscription(String skuId) {
        for(Product p : this.subscriptions) {
            if(p.getSku().contains(skuId)) {
                return p;
            }
        }
        return null;
    }

    public Product[] getSubscriptions() {
        return this.subscriptions;
    }

    public SkuDetailsParams.Builder getSubscriptionType() {
        return this.subsRequest;
    }

    /**
     * Prefers the value cached by setExpiry; otherwise it reads the expiry saved by the
     * verification task through the SOAP client.
     */
    public Date getExpiryDate()
    {
        if(this.expiryDate != null) {
            return this.expiryDate;
        } else {
            return new VeldaNorSoapClient(this.context).getSavedSubscription().getExpiry();
        }
    }

    /**
     * Must run before purchase and the lookups. Resetting first drops premium state left from an
     * earlier init, and each call builds and connects a new client with this object as listener.
     */
    public void init(Context context, boolean fromWallActivity)
    {
        this.resetState();
        this.context = context;
        this.fromWallActivity = fromWallActivity;

        this.inAppSkus = new ArrayList<>();
        this.inAppSkus.add("android.veldanor.1credit");
        this.inAppSkus.add("android.veldanor.5credits");
        this.inAppSkus.add("android.veldanor.10credits");
        this.inAppSkus.add("android.veldanor.20credits");
        this.inAppSkus.add("android.veldanor.50credits");
        this.inAppSkus.add("android.veldanor.allrooms");

        this.subSkus = new ArrayList<>();
        this.subSkus.add("android.veldanor.allroomsmonthly");
        this.subSkus.add("android.veldanor.allroomsyearly");

        BillingClient.Builder bclientBuilder = BillingClient.newBuilder(this.context);
        bclientBuilder.setListener(this);
        bclientBuilder.b();
        this.billingClient = bclientBuilder.a();

        this.billingClient.startConnection(new BillingClientStateListener() {
            // Fills products by list position, but only when both values are non-null and b() is
            // 0; a null result or list is logged.
            private void onProductsLoaded(BillingResult queryBillingResult, List skuDetailsList) {
                if (queryBillingResult != null && skuDetailsList != null) {
                    if (queryBillingResult.b() == 0) {
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            //iterating all skus and loading them to products list
                            SkuDetails skuDetail = (SkuDetails) skuDetailsList.get(i);
                            Product product = new Product(skuDetail.c(), skuDetail.d(), skuDetail.b());
                            products[i] = product;
                        }
                    }
                } else {
                    logError("queryBillingResult or skuDetailsList was NULL in GoogleBilling.java (onBillingSetupFinished - Products)", true);
                }
            }

            // Unlike onProductsLoaded, this fills subscriptions without checking b().
            private void onSubsLoaded(BillingResult billingResult1, List skuDetailsList) {
                if (billingResult1 == null || skuDetailsList == null) {
                    logError("billingResult1 or skuDetailsList was NULL in GoogleBilling.java (onBillingSetupFinished - Subscription)", true);
                    return;
                }
                int i;
                for (i = 0; i < skuDetailsList.size(); i++) {
                    SkuDetails skuDetail = (SkuDetails) skuDetailsList.get(i);
                    Product product = new Product(skuDetail.c(), skuDetail.d(), skuDetail.b());
                    subscriptions[i] = product;
                }
            }

            @Override
            public void a() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Order matters. inAppRequest is stored, detail loading starts, and then the
                // f("inapp") result is passed synchronously to onPurchasesUpdated. Subscriptions
                // are queried and processed the same way only if billingClient.c("subscriptions")
                // returns b() of 0.
                if (BillingManager.this.billingClient != null && billingResult != null) {
                    if (billingResult.b() == 0) {
                        BillingManager.this.inAppRequest = SkuDetailsParams.c();
                        SkuDetailsParams.Builder inaparams = BillingManager.this.inAppRequest;
                        inaparams.setSkusList(BillingManager.this.inAppSkus);
                        inaparams.setType("inapp");
                        BillingManager.this.billingClient.querySkuDetailsAsync(BillingManager.this.inAppRequest.a(),
                                (billingResult12, skuDetailsList) -> onProductsLoaded(billingResult12, skuDetailsList));

                        Purchase.PurchasesResult result = BillingManager.this.billingClient.f("inapp");
                        BillingManager.this.onPurchasesUpdated(result.a(), result.b());

                        BillingResult billingResult1 = BillingManager.this.billingClient.c("subscriptions");
                        if(billingResult1.b() == 0) {
                            BillingManager.this.subsRequest = SkuDetailsParams.c();
                            SkuDetailsParams.Builder subsparams = BillingManager.this.subsRequest;
                            subsparams.setSkusList(BillingManager.this.subSkus);
                            subsparams.setType("subs");
                            BillingManager.this.billingClient.querySkuDetailsAsync(BillingManager.this.subsRequest.a(),
                                    (billingResult12, skuDetailsList) -> onSubsLoaded(billingResult12, skuDetailsList));

                            Purchase.PurchasesResult subsres = BillingManager.this.billingClient.f("subs");
                            BillingManager.this.onPurchasesUpdated(subsres.a(), subsres.b());

                        }

                    }
                } else {
                    showError("Something went wrong. Please try it again. If you have problem to purchase, please contact us and send us info about Android version and your problem.", "billingResult or billingClient was NULL in GoogleBilling.java (onBillingSetupFinished).", true);
                }
            }
        });
    }

    public boolean hasPremium() {
        if(this.hasPremium) {
            return true;
        } else {
            return PremiumWallAdapter.isPremium();
        }
    }

    public boolean isSubscribed() {
        return this.hasPremium && this.purchaseDate != null;
    }
}
