/*
 * Lets the user pick a wall image for the caller, showing either the bundled app walls or the
 * user's own walls in one grid, and returns the choice through setResult before finishing. The
 * grid is sized and the app-wall adapter attached only after the first layout pass, because the
 * column count depends on the grid's measured width. Camera capture, gallery import, the wall
 * editor and the market screen are started with startActivityForResult, and their request codes
 * are dispatched in onActivityResult. A shared mode field switches taps on user walls between
 * returning the wall, deleting it and opening the editor, and resetModeButtons sets it back to
 * selection.
 */
package com.veldanor.veldanorApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.AppDatabase;

import app.data.ActionItem;
import app.data.ThumbnailSizer;
import app.ui.adapter.PremiumWallAdapter;
import app.ui.adapter.UserWallAdapter;
import app.ui.popup.ActionPopup;
import app.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectWallActivity extends AppCompatActivity
{
    /**
     * Built in setupGridLayout from the grid's measured width; both wall adapters receive it, so
     * it must exist before either adapter is created.
     */
    private ThumbnailSizer gridSizer;
    public GridView gridView;
    private Button deleteButton;
    private Button measureButton;
    private Button changeWallsButton;
    /**
     * True while the grid shows the bundled app walls, false while it shows the user's walls;
     * setAppWallMode changes it, and it is re-applied when the market screen returns.
     */
    private boolean appWallMode;
    /**
     * Created in the first layout callback, so it is null until the grid has been laid out once.
     */
    private UserWallAdapter userWallAdapter;
    /**
     * Decides what a tap on a user wall does; only the delete and measure buttons change it, and a
     * second press of the same button toggles it back to MODE_SELECT.
     */
    private WallMode mode;
    /**
     * Absolute path the camera is asked to write to; launchCamera sets it, it is saved across
     * recreation, and it is read back when request 311 returns.
     */
    private String capturedPhotoPath;
    private Context context;

    /**
     * Must run before setContentView, because the framework rejects requestWindowFeature once
     * content has been added to the window.
     */
    private void setFullscreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a camera result that arrives in a recreated
        // activity still finds the file it was told to write.
        outState.putString("capturedPhotoPath", capturedPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The camera's output path outlives a recreation while the camera app is open.
        if (savedInstanceState != null)
            capturedPhotoPath = savedInstanceState.getString("capturedPhotoPath");
        setFullscreen();
        setContentView(R.layout.activity_select_wall);
        Button marketButton;
        ActionPopup actionPopup;
        context = this;
        // Starts on the app-wall list in selection mode, and the delete and measure buttons stay
        // hidden until the user's walls are shown.
        appWallMode = true;
        mode = WallMode.MODE_SELECT;

        marketButton = findViewById(R.id.marketBtn);
        marketButton.setOnClickListener(this::onMarketClick);
        deleteButton = findViewById(R.id.deleteBtn);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(this::onDeleteModeClick);
        measureButton = findViewById(R.id.measureBtn);
        measureButton.setVisibility(View.INVISIBLE);
        measureButton.setOnClickListener(this::onMeasureModeClick);

        // The ids 500 and 501 are matched in the popup listener below to choose between capture
        // and import.
        ActionItem photoAction = new ActionItem(500, "Capture", ResourcesCompat.getDrawable(getResources(), R.drawable.camera_32, null));
        ActionItem galleryAction = new ActionItem(501, "Import", ResourcesCompat.getDrawable(getResources(), R.drawable.gallery_32, null));
        actionPopup = new ActionPopup(context, 1);
        actionPopup.addItem(photoAction);
        actionPopup.addItem(galleryAction);
        actionPopup.setListener(new ActionPopup.ActionListener()
        {
            @Override
            public void onItemSelected(ActionPopup source, int pos, int actionId)
            {
                switch (actionId)
                {
                    case 500: requestCameraPermissions(); break;
                    // Passing true makes a granted storage permission open the gallery picker
                    // instead of the market.
                    case 501: requestStoragePermission(true);
                }
            }
        });

        ImageButton backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this::onBackClick);
        Button createButton = findViewById(R.id.createBtn);
        createButton.setOnClickListener(v -> onCreateClick(actionPopup, v));

        gridView = findViewById(R.id.gridview);
        // The grid has no width until it is laid out, so sizing, adapter setup and the user
        // adapter's creation wait for the first global layout.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so that sizing and adapter creation run once, not again on every
                // later layout pass.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupGridLayout();
                loadAppWalls();
                // Created after loadAppWalls because it needs gridSizer; it stays detached from
                // the grid until showUserWalls attaches it.
                userWallAdapter = new UserWallAdapter(context, gridSizer);
            }
        });
        changeWallsButton = findViewById(R.id.changeWallsBtn);
        changeWallsButton.setOnClickListener(this::onChangeWallsClick);
    }

    /**
     * Names a file from the current time as yyyyMMdd_HHmmss plus .jpg in the app's external
     * pictures directory and hands it to the camera as EXTRA_OUTPUT, so the full-size image is
     * written there. Nothing starts when no installed activity resolves the capture intent.
     */
    public void launchCamera()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp+ ".jpg";
        // Stored before launching so that onActivityResult can open the same file under request
        // code 311.
        capturedPhotoPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + imageFileName;
        Uri imageUri = Uri.fromFile(new File(capturedPhotoPath));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (cameraIntent.resolveActivity(context.getPackageManager()) != null)
        {
            // relaxed VM policy so the file:// uri may be passed to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            ((Activity) context).startActivityForResult(cameraIntent, 311);
        }
    }

    /**
     * Asks for camera and write storage together; the camera opens only when both are granted, and
     * otherwise a toast explains why it did not.
     */
    public void requestCameraPermissions()
    {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener()
                {
                    @Override  public void onPermissionsChecked(MultiplePermissionsReport report)
                    {
                        if (report.areAllPermissionsGranted())
                            launchCamera();
                        else
                            Toast.makeText(context, "VeldaNor need camera and write storage permission to take a picture a save it!",Toast.LENGTH_LONG).show();
                    }
                    // Continuing the request shows no custom rationale and lets the system
                    // permission dialog appear again.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {token.continuePermissionRequest();}
                }).check();
    }

    /**
     * Opens CreateWall in EDIT mode when the database already holds a page for this wall, and in
     * CREATE_UNMEASURED otherwise. App walls are looked up by their full path and user walls by
     * the file name after the last slash, so /a/b/room1.jpg is looked up as room1.jpg. The editor
     * answers under request code 511.
     */
    private void openWallEditor(String wallPath, boolean isAppWall)
    {
        String roomKey;
        Intent editorIntent;
        AppDatabase db;
        CreateWall.WallMode wallMode;

        roomKey = "";
        if (!isAppWall) roomKey = wallPath.substring(wallPath.lastIndexOf("/") + 1);
        db = AppDatabase.getInstance(this);
        if(db.pageDao().getByFileName(isAppWall ? wallPath : roomKey) != null)
        {
            editorIntent = new Intent(this, CreateWall.class);
            wallMode = CreateWall.WallMode.EDIT;
        }
        else
        {
            editorIntent = new Intent(this, CreateWall.class);
            wallMode = CreateWall.WallMode.CREATE_UNMEASURED;
        }

        editorIntent.putExtra("Mode", wallMode);
        editorIntent.putExtra("RoomPath", wallPath);
        editorIntent.putExtra("AppWall", isAppWall);
        ((Activity) context).startActivityForResult(editorIntent, 511);
    }

    /**
     * Any app that returns an image can answer, and the chosen uri comes back under request code
     * 211.
     */
    private void pickImageFromGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Choose wall"), 211);
    }

    /**
     * Column count and item size come from ThumbnailSizer for the current width; single choice
     * mode lets only one cell be marked at a time.
     */
    private void setupGridLayout()
    {
        gridSizer = new ThumbnailSizer(this, gridView.getWidth());
        gridView.setOnItemSelectedListener(null);
        gridView.setNumColumns(gridSizer.getColumns());
        gridView.setColumnWidth(gridSizer.getItemSize());
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * One permission gates two flows. With forImport true, a granted request opens the gallery;
     * otherwise MarketActivity starts under request code 611, after which the current list is
     * reloaded. A denial shows a message that matches the flow.
     */
    public void requestStoragePermission(boolean forImport)
    {
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener()
                {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        if (forImport)
                            pickImageFromGallery();
                        else
                        {
                            Intent marketIntent = new Intent(getApplicationContext(), MarketActivity.class);
                            startActivityForResult(marketIntent, 611);
                        }
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        String deniedMessage = forImport ? "VeldaNor needs write storage permission to get and save your picture." :
                                "VeldaNor needs write storage permission to download new premium rooms.";
                        Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token){ token.continuePermissionRequest();}
                })
                .check();
    }

    /**
     * Tap behaviour for user walls only; taps on app walls go through onAppWallPicked and ignore
     * it.
     */
    private enum WallMode { MODE_SELECT, MODE_DELETE, MODE_MEASURE }

    /**
     * Replaces the grid's adapter and click handler with the app-wall ones. An exception while
     * building the adapter is logged and shown as a short toast, and the adapter that was already
     * attached stays in place.
     */
    private void loadAppWalls()
    {
        try
        {
            PremiumWallAdapter premiumWallAdapter = new PremiumWallAdapter(this, gridSizer);
            gridView.setAdapter(premiumWallAdapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> onAppWallPicked(premiumWallAdapter, parent, view, position, id));
        }
        catch (Exception ex)
        {
            Log.e("SelectWallActivityERR", "Something was null in appWalls() : "  + ex.getMessage());
            Toast.makeText(context, "Something went wrong. Please try it again.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the adapter, the toggle label and the visibility of the delete and measure buttons
     * together. It always ends in selection mode, so a delete or measure state from one list never
     * carries over to the other.
     */
    private void setAppWallMode(boolean isAppWallMode)
    {
        appWallMode = isAppWallMode;
        if (appWallMode)
        {
            loadAppWalls();
            changeWallsButton.setText(R.string.your_walls);
            deleteButton.setVisibility(View.INVISIBLE);
            measureButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            showUserWalls();
            changeWallsButton.setText(R.string.app_walls);
            deleteButton.setVisibility(View.VISIBLE);
            measureButton.setVisibility(View.VISIBLE);
        }
        resetModeButtons();
    }

    private void onAppWallPicked(PremiumWallAdapter premiumWallAdapter, AdapterView parent, View view, int position, long id)
    {
        int freeRooms;

        freeRooms = AppDatabase.getInstance(this).pageDao().countFreeSlots();
        freeRooms += 3;
        // The launching intent is reused as the result, so any extras it arrived with are returned
        // along with the picked wall.
        Intent resultIntent = getIntent();
        resultIntent.putExtra(context.getResources().getString(R.string.key_app_wall_id), premiumWallAdapter.getWallName(position));
        resultIntent.putExtra(context.getResources().getString(R.string.key_app_wall), true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shared by gallery import and camera capture; CreateWall receives the image as the intent
     * data in CREATE mode and answers under request code 511.
     */
    private void openCreateWall(Uri photoUri)
    {
        Intent createWallIntent = new Intent(this, CreateWall.class);
        createWallIntent.setData(photoUri);
        createWallIntent.putExtra("Mode", CreateWall.WallMode.CREATE);
        ((Activity) context).startActivityForResult(createWallIntent, 511);
    }

    /**
     * Puts taps back into selection and draws both mode buttons unhighlighted; callers use it
     * after any action that should end delete or measure mode.
     */
    private void resetModeButtons()
    {
        mode = WallMode.MODE_SELECT;
        deleteButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
        deleteButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        measureButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
        measureButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
    }

    /**
     * Dispatches on this activity's request codes: 211 for the gallery picker, 311 for the camera,
     * 511 for the wall editor and 611 for the market screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case 211:
                // A cancelled picker or a result without a uri leaves the screen unchanged.
                if (resultCode == RESULT_OK && data != null)
                {
                    try
                    {
                        Uri photoUri = data.getData();
                        if (photoUri != null)
                            openCreateWall(photoUri);
                    }
                    catch (OutOfMemoryError ex)
                    {
                        // Out-of-memory errors are caught separately so that a low-memory message
                        // is shown instead of the generic error text.
                        ex.printStackTrace();
                        Toast.makeText(this,R.string.no_ram_space,Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex)
                    {
                        String errorMsg = String.format(context.getResources().getString(R.string.some_went_wrong),ex.getMessage());
                        Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
                break;
            case 311:
                try
                {
                    // The path comes from launchCamera or from saved state, and the editor opens
                    // only if the camera actually wrote the file.
                    if (resultCode == RESULT_OK && !capturedPhotoPath.isEmpty())
                    {
                        File imgFile = new File(capturedPhotoPath);
                        if (imgFile.exists())
                            openCreateWall(Uri.fromFile(imgFile));
                    }
                }
                catch (OutOfMemoryError ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(this,R.string.no_ram_space,Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {
                    String errorMsg = String.format(context.getResources().getString(R.string.some_went_wrong),ex.getMessage());
                    Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
                break;
            case 511:
                // CreateWall sends back the mode it ran in, and that mode decides which message is
                // shown.
                CreateWall.WallMode wallMode = (CreateWall.WallMode) data.getSerializableExtra("Mode");
                String message;
                if (resultCode == RESULT_OK)
                {
                    // A newly created wall is always a user wall, so the user list is reloaded and
                    // switched to before the message appears.
                    if (wallMode == CreateWall.WallMode.CREATE)
                    {
                        userWallAdapter.loadUserWalls();
                        setAppWallMode(false);
                        message = getApplicationContext().getResources().getString(R.string.created_ok);
                    }
                    else
                        message = getApplicationContext().getResources().getString(R.string.edited_ok);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
                else if (resultCode == RESULT_CANCELED && wallMode != CreateWall.WallMode.EDIT)
                {
                    // Cancelling an edit stays silent; only a cancelled creation is reported.
                    message = getApplicationContext().getResources().getString(R.string.created_cancel);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
            case 611:
                // Re-applying the current mode reloads whichever list is shown once the market
                // screen closes.
                setAppWallMode(appWallMode);
        }
    }

    private void onMarketClick(View view)
    {
        // The market opens only after the storage permission is granted.
        requestStoragePermission(false);
    }

    /**
     * Attaches the user-wall adapter, so it must not run before the first layout has created that
     * adapter.
     */
    private void showUserWalls()
    {
        gridView.setAdapter(userWallAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onUserWallItemClick(parent, view, position, id));
    }

    /**
     * Toggles delete mode. Entering it turns measure mode's highlight off and highlights delete,
     * while leaving it only greys delete, since measure was already off.
     */
    private void onDeleteModeClick(View view)
    {
        mode = (mode != WallMode.MODE_DELETE) ? WallMode.MODE_DELETE : WallMode.MODE_SELECT;
        if (mode == WallMode.MODE_DELETE)
        {
            measureButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            measureButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
            deleteButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
            deleteButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        else
        {
            deleteButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            deleteButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
    }

    /**
     * Works like onDeleteModeClick, with the roles of the delete and measure buttons swapped.
     */
    private void onMeasureModeClick(View view)
    {
        mode = (mode != WallMode.MODE_MEASURE) ? WallMode.MODE_MEASURE : WallMode.MODE_SELECT;
        if (mode == WallMode.MODE_MEASURE)
        {
            deleteButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            deleteButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
            measureButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
            measureButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        else
        {
            measureButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            measureButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
    }

    /**
     * Leaves selection mode and reports cancellation on the launching intent before closing.
     */
    private void onBackClick(View view)
    {
        resetModeButtons();
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * Shows the purchase dialog instead of creating a wall, then returns taps to selection mode.
     */
    private void onCreateClick(ActionPopup actionPopup, View view)
    {
        UiUtils.showBuyDialog(this, context.getResources().getString(R.string.buy_cant_create_wall));
        resetModeButtons();
    }

    /**
     * Switching from app walls to user walls first reloads the user list and proceeds only if it
     * holds at least one wall; otherwise a dialog asks the user to create one. Switching back to
     * app walls always proceeds.
     */
    private void onChangeWallsClick(View view)
    {
        if (appWallMode)
            userWallAdapter.loadUserWalls();
        if (!appWallMode || userWallAdapter.getWallCount() > 0)
            setAppWallMode(!appWallMode);
        else
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The OK button only closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        dialog.cancel();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            builder.setMessage(R.string.dia_create_wall_message);
            builder.setPositiveButton(R.string.ok, dialogClickListener);
            builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
            builder.setTitle(R.string.dia_create_wall_title);
            builder.show();
        }
    }

    /**
     * In selection mode it returns the wall's path with a false app-wall flag and finishes. In
     * delete mode it asks for confirmation first. In measure mode it either confirms re-measuring
     * a wall the database already knows or opens the editor directly.
     */
    private void onUserWallItemClick(AdapterView view, View view1, int position, long id)
    {
        int positionDialog;
        DialogInterface.OnClickListener dialogClickListener;
        AlertDialog.Builder builderDialog;
        switch (mode)
        {
            case MODE_DELETE: positionDialog = position;

                dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                userWallAdapter.deleteWall(positionDialog);
                                // After a deletion the grid stays on user walls while any remain,
                                // and it falls back to app walls once the last one is gone.
                                setAppWallMode(userWallAdapter.getWallCount() > 0 ? false : true);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE: dialog.cancel();
                        }
                    }
                };

                builderDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
                builderDialog.setMessage(R.string.dia_delete_message);
                builderDialog.setPositiveButton(R.string.dia_delete_yes, dialogClickListener);
                builderDialog.setNegativeButton(R.string.dia_delete_measure_no, dialogClickListener);
                builderDialog.show();

                break;
            case MODE_MEASURE:
                // Uses the same file-name key that openWallEditor uses for user walls.
                String roomKey = userWallAdapter.getPath(position);
                roomKey = roomKey.substring(roomKey.lastIndexOf("/") + 1);

                AppDatabase db = AppDatabase.getInstance(this);
                // A saved page means the wall was measured before, so the user confirms before the
                // editor reopens it.
                if (db.pageDao().getByFileName(roomKey) != null)
                {
                    dialogClickListener = (dialog, which) -> onMeasureDialogClick(position, dialog, which);
                    builderDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
                    builderDialog.setMessage(R.string.dia_measure_message);
                    builderDialog.setPositiveButton(R.string.dia_measure_yes, dialogClickListener);
                    builderDialog.setNegativeButton(R.string.dia_delete_measure_no, dialogClickListener);
                    builderDialog.show();
                }
                else
                    openWallEditor(userWallAdapter.getPath(position), false);
                break;
            default:
                Intent resultIntent = getIntent();
                resultIntent.putExtra(context.getResources().getString(R.string.key_user_wall), userWallAdapter.getPath(position));
                resultIntent.putExtra(context.getResources().getString(R.string.key_app_wall), false);
                setResult(RESULT_OK, resultIntent);
                finish();
                return;
        }
        // Reached only from the delete and measure branches, because selection returns earlier;
        // the mode therefore resets as soon as the dialog or editor has been started, not when it
        // closes.
        resetModeButtons();
    }

    /**
     * The positive button opens the editor for the tapped wall, and the negative button closes the
     * dialog.
     */
    private void onMeasureDialogClick(int position, DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                openWallEditor(userWallAdapter.getPath(position), false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
        }
    }
}
