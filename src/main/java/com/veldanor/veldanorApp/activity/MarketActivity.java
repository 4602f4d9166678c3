/*
 * Runs the wall market screen: a grid of walls to buy or claim, the signed-in user's profile and
 * credit balance, and batched downloads of wall images through the system DownloadManager.
 * onCreate sets up the window, binds views, starts the sign-in session, registers the download
 * receiver and checks the service before syncing walls. The grid is built only after its first
 * layout pass, so wallAdapter stays null until then. downloadRoomImage and the receiver share
 * pendingDownloads, totalDownloads, pendingWalls and downloadDialog to track a batch: the first
 * raises the counts and enqueues, the second moves each finished file and inserts newly matched
 * walls into the database.
 */
package com.veldanor.veldanorApp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.RoomPicture;
import com.veldanor.veldanorApp.data.PictureDao2;
import com.veldanor.veldanorApp.data.VeldaNorSoapClient;

import app.ui.adapter.PremiumWallAdapter;
import app.ui.adapter.WallAdapter;
import app.data.ThumbnailSizer;
import app.billing.BillingManager;
import app.billing.SignInManager;
import app.ui.popup.LongClickPreview;
import app.util.BooleanCallback;
import app.util.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends AppCompatActivity {

    private Dialog downloadDialog = null;
    /**
     * Remaining count from the last real progress update; -1 means none is known yet.
     * showDownloadProgress passes it back in so a reopened dialog shows the same progress, and a
     * completed batch resets it to -1.
     */
    int lastRemaining = -1;

    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to 0 and
     * setCredits overwrites it.
     */
    private static int creditBalance;
    /**
     * Set in onCreate to the most recently created screen; getInstance returns it, and callbacks
     * use it to reach resources.
     */
    private static MarketActivity instance;
    SignInManager userSession;
    public TextView creditsText;

    private GridView wallGrid;
    private WallAdapter wallAdapter;

    private ImageView profileImage;
    private TextView profileName;

    /**
     * Static and assigned in onCreate. downloadRoomImage and the receiver both depend on onCreate
     * having run.
     */
    private static DownloadManager downloadManager;
    /**
     * Downloads enqueued and not yet seen completing. Cleared when it drops below zero.
     */
    private int pendingDownloads = 0;
    /**
     * Counts the downloads enqueued since the last batch completed.
     */
    private int totalDownloads = 0;
    /**
     * Last wall matched to a finished .png download in the receiver, then inserted into the
     * database if its file name is not stored yet.
     */
    private RoomPicture pendingWall;
    /**
     * Walls enqueued with a non-.png URL, waiting for their .png download; the receiver removes
     * each one when it matches. Created in onCreate, so downloadRoomImage needs onCreate to have
     * run.
     */
    private List<RoomPicture> pendingWalls;

    public static MarketActivity getInstance() {
        return instance;
    }

    private void onCanBuyChecked(Boolean canBuy) {
        // The first branch is never taken, so this always ends in the no-internet dialog
        if (canBuy && false) {
            UiUtils.showBuyDialog(this, getInstance().getResources().getString(R.string.buy_cant_buy));
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * When the service is unreachable nothing happens and the grid keeps what the database already
     * holds.
     */
    private void onServiceChecked(Boolean reachable) {
        if (reachable) {
            syncWalls(this);
        }
    }

    /**
     * Only a ready session that is already signed in shows the profile; a ready but signed-out
     * session starts sign-in, and a session that is not ready shows the no-internet dialog.
     */
    private void onLoginChecked(Boolean isReady) {
        if(isReady) {
            if (userSession.isSignedIn()) {
                showProfileDialog();
            } else {
                Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
                userSession.signIn();
            }
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Runs when the download dialog is hidden with its button or by onPause: the banner appears,
     * and clicking it reopens this same dialog.
     */
    private void onDownloadDialogDismissed(Dialog dialog, DialogInterface dialogInterface) {
        LinearLayout downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
        setDownloadingLayoutVisible(true);
        downloadingLayout.setOnClickListener(view -> onDownloadLayoutClick(dialog, view));
    }

    /**
     * Cancelling happens when a batch completes, so the banner is hidden rather than shown.
     */
    private void onDownloadDialogCancelled(DialogInterface dialogInterface) {
        setDownloadingLayoutVisible(false);
    }

    /**
     * requestWindowFeature must run before setContentView, which is why onCreate calls this first.
     */
    private void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The dialog is cancelled whether or not a session was signed in.
     */
    private void logOut(Dialog dialog, View view) {
        if (userSession.isSignedIn()) {
            userSession.signOut();
        }

        dialog.cancel();
    }

    private void addPurchasedWall(String email, String wallName) {
        new VeldaNorSoapClient(this).storeRoom(email, wallName);
    }

    private void setDownloadingLayoutVisible(boolean visible) {
        LinearLayout downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
        if (downloadingLayout != null) {
            downloadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Message depends on whether the billing manager reports a subscription. The positive button
     * carries the cancel label and the negative one the buy label, so BUTTON_NEGATIVE is the buy
     * path: it opens the buy dialog and then falls through to the cancel.
     */
    private void showOwnedDialog(final int wallNumber) {
        final Dialog myDialog = new Dialog(this);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        showBuyWallDialog(wallNumber);
                        // fall through
                    case DialogInterface.BUTTON_POSITIVE:
                        myDialog.cancel();
                        break;
                }
            }
        };

        String dialogMessage;
        if (BillingManager.getInstance().isSubscribed()) {
            dialogMessage = getResources().getString(R.string.active_subs);
        } else {
            dialogMessage = getResources().getString(R.string.active_rooms);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomWhite));
        builder.setMessage(dialogMessage)
                .setPositiveButton(R.string.cancel, dialogClickListener)
                .setNegativeButton(R.string.yes_buy, dialogClickListener)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null))
                .setTitle(R.string.owned_title).show();
    }

    /**
     * The feature request must come before setContentView. Not cancelable, so back or an outside
     * touch cannot close it; only the hide button dismisses it, which fires the dismiss listener
     * and shows the banner.
     */
    private Dialog createDownloadDialog() {
        final Dialog myDialog = new Dialog(this);
        myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.downloading_dialog);

        myDialog.show();
        myDialog.setCancelable(false);

        Button cancelDownloadDialogBtn = (Button) myDialog.findViewById(R.id.hideBtnDownload);
        cancelDownloadDialogBtn.setOnClickListener(view -> myDialog.dismiss());

        myDialog.setOnDismissListener(dialogInterface -> onDownloadDialogDismissed(myDialog, dialogInterface));
        myDialog.setOnCancelListener(dialogInterface -> onDownloadDialogCancelled(dialogInterface));

        return myDialog;
    }

    private void showNoInternetDialog() {
        final Dialog myDialog = new Dialog(this);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        myDialog.cancel();
                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomWhite));
        builder.setMessage(getResources().getString(R.string.no_internet_text))
                .setPositiveButton(R.string.ok, dialogClickListener)
                .setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.no_internet, null))
                .setTitle(R.string.no_internet_title).show();
    }

    /**
     * Loads the account photo when there is one, else the default drawable, and circle-crops it
     * with Glide. The sign-out button routes through logOut, which also closes the dialog.
     */
    private void showProfileDialog() {
        Dialog myDialog = new Dialog(this);
        myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        myDialog.setContentView(R.layout.profile_dialog);
        myDialog.show();

        ImageView dialogProfileImage = (ImageView) myDialog.findViewById(R.id.dialog_profile_image);
        TextView dialogProfileName = (TextView) myDialog.findViewById(R.id.dialog_profile_name);
        TextView dialogProfileEmail = (TextView) myDialog.findViewById(R.id.dialog_profile_email);
        Button cancelButton = myDialog.findViewById(R.id.dialog_profile_cancel);
        Button dialogSignOut = (Button) myDialog.findViewById(R.id.dialog_profile_log_out);

        Drawable defaultProfile = ResourcesCompat.getDrawable(getResources(),R.drawable.default_profile, null);
        Uri photoUri = userSession.getPhotoUri();
        Object source = photoUri != null ? photoUri : defaultProfile;
        com.bumptech.glide.Glide.with(this).load(source)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(dialogProfileImage);

        dialogProfileName.setText(userSession.getUserId());
        dialogProfileEmail.setText(userSession.getEmail());
        cancelButton.setOnClickListener(view -> myDialog.cancel());
        dialogSignOut.setOnClickListener(view -> logOut(myDialog, view));
    }

    /**
     * The positive button restarts the login check through onProfileClick, the same path as
     * tapping the profile.
     */
    private void showSignInDialog() {
        final Dialog myDialog = new Dialog(this);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onProfileClick(null);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        myDialog.cancel();
                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomWhite));
        builder.setMessage(getResources().getString(R.string.no_logged_text))
                .setPositiveButton(R.string.sign_in, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.default_profile, null))
                .setTitle(R.string.no_logged_title).show();
    }

    /**
     * Callers pass download counts: remaining first, then total. When no dialog exists, this call
     * only creates it and ignores the values.
     */
    @SuppressLint("DefaultLocale")
    private void updateDownloadProgress(int remaining, int total) {
        if (downloadDialog == null) {
            downloadDialog = createDownloadDialog();
        } else {
            TextView downloadText = (TextView) downloadDialog.findViewById(R.id.downloadText);
            ProgressBar downloadingProgress = (ProgressBar) downloadDialog.findViewById(R.id.downloadProgress);
            TextView bannerText = findViewById(R.id.downloadingText);

            int currentValue = 0;
            // -1 means the remaining count is unknown, so progress shows 0 and lastRemaining is
            // kept.
            if (remaining != -1) {
                // Example: total 6, remaining 2 gives currentValue 4, a label of "Downloading ...
                // 2 / 3" and a bar at 4 of 6.
                currentValue = total - remaining;
                lastRemaining = remaining;
            }

            // Both counts are halved for the label only; the bar below uses the raw counts.
            String downloadingLabel = String.format("Downloading ... %d / %d", currentValue/2, total/2);
            downloadText.setText(downloadingLabel);
            bannerText.setText(downloadingLabel);

            downloadingProgress.setMax(total);
            downloadingProgress.setProgress(currentValue);

            // With remaining -1 this holds only when total is 0.
            if (total == currentValue) {
                // The dismiss listener is removed first so cancel does not show the banner; cancel
                // then fires the cancel listener, which hides it.
                downloadDialog.setOnDismissListener(null);
                downloadDialog.cancel();
                downloadDialog = null;
                // The next batch starts from none done.
                lastRemaining = -1;
                totalDownloads = 0;

                // Reload the wall adapter
                if (wallAdapter != null) {
                    wallAdapter.reload();
                }
            }
        }
    }

    /**
     * Hands a lambda to a new BooleanCallback; the boolean it receives goes to
     * onWallPurchaseChecked along with the wall name and whether it is free.
     */
    private void checkAndBuy(final String wallName, final boolean isFreeWall) {
        new BooleanCallback( (isReady) -> onWallPurchaseChecked(isFreeWall, wallName, isReady) );

    }

    private void showBuyWallDialog(final int wallNumber) {
        final Dialog myDialog = new Dialog(this);
        myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        myDialog.setContentView(R.layout.buy_wall_dialog);
        myDialog.show();

        ImageView imageView = (ImageView) myDialog.findViewById(R.id.buyWall);
        Button cancelBtnDialog = (Button) myDialog.findViewById(R.id.cancelBtnDialog);
        Button buyBtnDialog = (Button) myDialog.findViewById(R.id.buyBtnDialog);

        // Reads the wall from the adapter's static list by grid position, so wallNumber must be a
        // valid index there.
        final boolean free = WallAdapter.walls.get(wallNumber).isFree();
        if (free) {
            TextView titleDialog = (TextView) myDialog.findViewById(R.id.titleDialog);
            titleDialog.setText(R.string.buy_dialog_free_title);
            buyBtnDialog.setText(R.string.buy_dialog_btn_buy_free);
        }

        // Show image
        int nativeResourceVal = wallAdapter.getDrawableIdAt(wallNumber);
        Object source = wallAdapter.getWallFile(wallNumber);
        if (nativeResourceVal != 0) {
            source = nativeResourceVal;
        }
        com.bumptech.glide.Glide.with(this).load(source).into(imageView);

        cancelBtnDialog.setOnClickListener(view -> myDialog.cancel());
        buyBtnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure while reading the name or starting the purchase check is only printed,
                // and the dialog still closes.
                try {
                    final String wallName = wallAdapter.getWallName(wallNumber);
                    checkAndBuy(wallName, free);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismiss the dialog
                myDialog.cancel();
            }
        });
    }

    // Copies the source over to the destination and then deletes the source
    private void copyFile(File source, File destination) throws IOException {
        // Opening the input stream throws FileNotFoundException, an IOException, when the source
        // is missing. The output stream creates or truncates the destination, and both channels
        // close through try-with-resources.
        try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
             FileChannel destinationChannel = new FileOutputStream(destination).getChannel()) {
            if (source.exists()) {
                sourceChannel.transferTo(0L, sourceChannel.size(), destinationChannel);
                source.delete();
            }
        }
    }

    /**
     * Walls not added by the user whose position lies strictly between 30 and 10000 go back to
     * their default position; for example 45 is reset, while 30 and 10000 are left. The adapter
     * reloads after each update when the grid exists.
     */
    private void resetUnownedWalls() {
        AppDatabase db = AppDatabase.getInstance(this);
        List<RoomPicture> roomPictures = db.pageDao().getAll();
        for (RoomPicture roomPicture : roomPictures) {
            if (roomPicture.getPosition() > 30 && roomPicture.getPosition() < 10000 && !roomPicture.getUserPicture()) {
                int defaultPosition = roomPicture.getDefaultPosition();
                roomPicture.setPosition(defaultPosition);
                db.pageDao().update(roomPicture);
                if (wallAdapter != null) {
                    wallAdapter.reload();
                }
            }
        }
    }

    /**
     * creditsText must already be bound by bindViews.
     */
    public void setCredits(int credits) {
        creditBalance = credits;
        creditsText.setText(String.valueOf(credits));
    }

    /**
     * Asks the SOAP client for credits using the value passed in; callers here pass the user id.
     */
    private void loadUserData(String email) {
        new VeldaNorSoapClient(this).fetchCredits(email);
    }

    private void syncWalls(Context context) {
        new VeldaNorSoapClient(this).fetchNewRooms(context);
    }

    /**
     * Sizing needs the grid's measured width, so this runs from the first global layout pass. The
     * click and long-click listeners and the adapter are all attached here, and the adapter
     * reloads once at the end.
     */
    private void setupGrid() {
        ThumbnailSizer sizer = new ThumbnailSizer(this, wallGrid.getWidth());
        wallGrid.setNumColumns(sizer.getColumns());
        wallGrid.setColumnWidth(sizer.getItemSize());
        wallGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        wallAdapter = new WallAdapter(this, sizer);
        wallGrid.setAdapter(wallAdapter);
        wallGrid.setOnItemSelectedListener(null);
        LongClickPreview longClickPreview = new LongClickPreview(getApplicationContext(), (LinearLayout)findViewById(R.id.marketScreen), (LinearLayout)findViewById(R.id.top_menu_market), wallGrid, wallAdapter);
        wallGrid.setOnItemLongClickListener(longClickPreview);
        wallGrid.setOnItemClickListener((adapter, v, position, arg) -> onWallItemClick(adapter, v, position, arg));
        wallAdapter.reload();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        findViewById(R.id.backBtnMarket).setOnClickListener(view -> onBackClick(view));
        creditsText = findViewById(R.id.credits);
        profileImage = findViewById(R.id.profileImageIv);
        profileImage.setOnClickListener(this::onProfileClick);
        profileName = findViewById(R.id.profileNameTv);
        profileName.setOnClickListener(this::onProfileClick);
        wallGrid = findViewById(R.id.gridViewMarket);
        // The listener removes itself before building the grid, so setupGrid runs only once even
        // though later layouts fire again.
        wallGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wallGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupGrid();
            }
        });

        findViewById(R.id.voteBtn).setOnClickListener(view -> onVoteClick(view));
    }

    private void onWallPurchaseChecked(boolean free, String wallName, Boolean isReady) {
        // The first branch is never taken, so this always ends in the no-internet dialog
        if (isReady && false) {
            if (!free) {
                UiUtils.showBuyDialog(this, getInstance().getResources().getString(R.string.buy_cant_buy_wall));
            } else {
                if (userSession.isSignedIn()) {
                    addPurchasedWall(userSession.getEmail(), wallName);
                    wallAdapter.reload();
                    Toast.makeText(getApplicationContext(), "You added the FREE wall.", Toast.LENGTH_SHORT).show();
                } else {
                    showSignInDialog();
                }
            }
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * After creating the dialog here, the update call below takes its else branch and fills in the
     * label and bar, unlike a first call straight into updateDownloadProgress.
     */
    private void showDownloadProgress() {
        if (downloadDialog == null) {
            downloadDialog = createDownloadDialog();
        }
        updateDownloadProgress(lastRemaining, totalDownloads);
    }

    private void onBackClick(View v) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    private void onVoteClick(View view) {
        Intent webViewIntent = new Intent(getApplicationContext(), WebViewVoteActivity.class);
        startActivity(webViewIntent);
    }

    /**
     * Premium accounts, from the billing manager or the premium adapter, get the owned dialog;
     * everyone else gets the buy dialog for the tapped position.
     */
    private void onWallItemClick(AdapterView<?> adapter, View v, int position, long arg) {
        if (BillingManager.getInstance().hasPremium() || PremiumWallAdapter.isPremium()) {
            showOwnedDialog(position);
        } else {
            // Shows offer
            showBuyWallDialog(position);
        }
    }

    /**
     * Reopens the hidden download dialog and hides the banner that stood in for it.
     */
    private void onDownloadLayoutClick(Dialog dialog, View view) {
        dialog.show();
        setDownloadingLayoutVisible(false);
    }

    /**
     * Every wall whose position differs from its default is reset and saved, then the grid reloads
     * once. wallAdapter must exist, so the grid must already be set up.
     */
    public void refreshWalls() {
        AppDatabase db = AppDatabase.getInstance(this);
        List<RoomPicture> roomPictures = db.pageDao().getAll();
        for (RoomPicture roomPicture : roomPictures) {
            if (roomPicture.getDefaultPosition() != roomPicture.getPosition()) {
                roomPicture.setPosition(roomPicture.getDefaultPosition());
                db.pageDao().update(roomPicture);
            }
        }
        wallAdapter.reload();
    }

    /**
     * All three values must be non-null to show a signed-in state: the email as the name, the
     * photo circle-cropped with the default as placeholder, then credits and rooms are fetched by
     * user id. Otherwise the screen returns to its signed-out state with 0 credits and unowned
     * walls reset.
     */
    public void setAccountInfo(Uri photoUri, String email, String userId) {
        if (photoUri != null && email != null && userId != null) {
            profileName.setText(email);
            com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(this).load(photoUri)
                    .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.default_profile, null));
            request.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(this.profileImage);

            loadUserData(userId);
            fetchUserRooms(userId);
            if (wallAdapter != null) {
                wallAdapter.reload();
            }
        } else {
            profileName.setText("Sign In");
            profileImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.default_profile, null));
            setCredits(0);
            resetUnownedWalls();
            if (wallAdapter != null) {
                wallAdapter.reload();
            }
        }
    }

    /**
     * Children are deleted first because a directory can only be deleted once it is empty.
     */
    void deleteRecursively(File fileDelete) {
        if (fileDelete.isDirectory()) {
            for (File child : fileDelete.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileDelete.delete();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so downloads that complete while the
     * screen is paused are handled too.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Passes the remaining count as pendingDownloads and the batch size as totalDownloads; for
        // example, 0 remaining of 4 completes the batch and closes the dialog.
        private void refreshProgress() {
            updateDownloadProgress(pendingDownloads, totalDownloads);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // The query keeps only the finished download's id, so the cursor holds at most
                // that one row.
                long myDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                q.setFilterById(myDownloadId);
                Cursor c = downloadManager.query(q);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The title was set in downloadRoomImage to the same name as the temp file, so
                    // it locates the downloaded file here.
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the image size is read, and outWidth or outHeight becomes -1
                            // when the file cannot be decoded; the loop stops after 3 tries or
                            // once both are known.
                            options.inJustDecodeBounds = true;
                            int readTries = 0;
                            // Move the file out of the temp folder, retrying while it can't be decoded
                            do {
                                File localFile = new File(WallActivity.premiumWallsDir, filename);

                                String sourceFileStr = WallActivity.tempDirPath + "/" + filename;
                                File sourceFile = new File(sourceFileStr);
                                copyFile(sourceFile, localFile);
                                BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
                                readTries += 1;
                            }
                            while ( (options.outWidth == -1 || options.outHeight == -1) && readTries < 3);

                        } catch (IOException e) {
                            // A failed copy ends the retry loop here, yet the download is still
                            // counted as finished below.
                            e.printStackTrace();
                        }
                        // Decremented after each successful file, so when it reaches 0 the
                        // progress call sees remaining equal to total and closes the batch.
                        pendingDownloads--;
                        runOnUiThread(() -> refreshProgress());
                        // Below zero, more completions arrived than were counted, so the rooms are
                        // fetched again, the counters and pending list reset and the temp folder
                        // deleted.
                        if (pendingDownloads < 0) {
                            if (userSession != null) {
                                fetchUserRooms(userSession.getEmail());
                            }
                            pendingDownloads = 0;
                            pendingWalls = new ArrayList<>();
                            deleteRecursively(new File(WallActivity.tempDirPath));
                            c.close();
                        }

                        // Only .png completions are matched: "a.png" is compared against a pending
                        // wall with file name "a.jpg", which is removed from the list once found.
                        if (filename.contains(".png")) {
                            for (RoomPicture roomPicture : pendingWalls) {
                                String wallBaseName = roomPicture.getFileName();
                                if (wallBaseName.equals(filename.replace(".png", ".jpg"))) {
                                    pendingWall = roomPicture;
                                    pendingWalls.remove(roomPicture);
                                    break;
                                }
                            }

                            if (pendingWall != null) {
                                PictureDao2 pageDao2 = AppDatabase.getInstance(context).pageDao();
                                if (pageDao2 != null) {
                                    RoomPicture foundRoom = pageDao2.getByFileName(pendingWall.getFileName());
                                    // A wall already stored under that file name is not inserted
                                    // again.
                                    if (foundRoom == null) {
                                        int maxDefaultPosition = pageDao2.getMaxDefaultPosition();
                                        // Example: a highest default position of 40 puts the new
                                        // wall at position 41 and default position 41, at the end
                                        // of the grid.
                                        int nextPosition = maxDefaultPosition + 1;
                                        pendingWall.setPosition(nextPosition);
                                        pendingWall.setDefaultPosition(nextPosition);

                                        pageDao2.insert(pendingWall);
                                        wallAdapter.reload();
                                    }
                                }
                            }
                        }
                    } else {
                        // another status
                        Toast.makeText(context, "Something went wrong while downloading premium walls.", Toast.LENGTH_SHORT).show();
                        Log.e("DOWNLOADING ERROR", c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    }
                }
                c.close();
            }
        }
    };

    public void downloadRoomImage(String url, RoomPicture roomPicture) {
        // Walls are queued only for non-.png URLs, so the later .png download can find them.
        if (!url.contains(".png")) {
            pendingWalls.add(roomPicture);
        }
        pendingDownloads += 1;
        totalDownloads += 1;
        // Looper.prepare runs only when the calling thread has no looper yet; calling it twice on
        // one thread throws.
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }
        // Shown on the UI thread, so this method may be called from another thread.
        runOnUiThread(() -> showDownloadProgress());

        System.out.println(url);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //Setting title of request
        String title = url.contains(".jpg") ? roomPicture.getFileName() : roomPicture.getFileName().replace(".jpg", ".png");
        request.setTitle(title);

        //Setting description of request
        request.setDescription("Downloading...");

        // Hidden notifications require the DOWNLOAD_WITHOUT_NOTIFICATION permission.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        //Create path if it doesn't exist
        File directory = new File(WallActivity.tempDirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        //Set the local destination for the downloaded file
        File destinationFile = url.contains(".png") ? new File(WallActivity.tempDirPath, roomPicture.getFileName().replace(".jpg", ".png")) : new File(WallActivity.tempDirPath, roomPicture.getFileName());
        request.setDestinationUri(Uri.fromFile(destinationFile));
        // Counts were raised before enqueueing, so a fast completion cannot drive pendingDownloads
        // below its real value.
        downloadManager.enqueue(request);
    }

    public void fetchUserRooms(String userId) {
        new VeldaNorSoapClient(this).fetchUserRooms(userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code of the sign-in flow
        if (requestCode == 952) {
            userSession.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The check's result goes to onCanBuyChecked.
     */
    public void onBuyCreditsClick(View view) {
        new BooleanCallback(this::onCanBuyChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so getInstance returns this screen during setup.
        instance = this;
        setFullscreen();
        setContentView(R.layout.activity_market);
        creditBalance = 0;

        userSession = SignInManager.getInstance();
        // The session is set up before bindViews and refreshAccount, which both lead to code that
        // uses it.
        userSession.init(this);
        bindViews();

        userSession.refreshAccount();

        // Created before the service check below, which leads to downloads that add to this list.
        pendingWalls = new ArrayList<>();

        // The manager is assigned before the receiver is registered, since onReceive queries it.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        new BooleanCallback(this::onServiceChecked);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing fires onDownloadDialogDismissed, which shows the banner, so hiding the banner
        // has to come after it.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        setDownloadingLayoutVisible(false);
    }

    public void onProfileClick(View view) {
        // The check's result goes to onLoginChecked, which shows the profile, starts sign-in or
        // shows the no-internet dialog.
        new BooleanCallback(this::onLoginChecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads credits on each start, using the user id, while the session is signed in.
        if (userSession.isSignedIn()) {
            loadUserData(userSession.getUserId());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system UI visibility flags each time the window regains focus.
        if (hasFocus) getWindow().getDecorView().setSystemUiVisibility(5894);
    }

}
