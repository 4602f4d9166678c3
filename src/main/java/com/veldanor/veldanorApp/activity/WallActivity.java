/*
 * Runs the main screen, where pictures are laid over a wall image, styled through the resize,
 * frame, shadow and adjust menus, and exported as one PNG. onCreate calls initViews, which finds
 * the views, wires the listeners, migrates preferences and the room table, then observes the
 * current project. Once LiveData delivers, loadProject and loadWall fill the static TrackList
 * projects and the wall and mask views. Each menu acts on projects.getSelected(), and most seek
 * bars preview with a silent setter while dragging, then commit on release. Results from the
 * picker, wall chooser, external editor and project list return through onActivityResult under
 * request codes 111, 333, 444 and 555.
 */
package com.veldanor.veldanorApp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Picture;
import com.veldanor.veldanorApp.data.RoomPicture;
import com.veldanor.veldanorApp.layout.ZoomLayout;

import app.billing.BillingManager;
import app.billing.SignInManager;
import app.data.FrameList;
import app.data.ImageEditor;
import app.data.ProjectStore;
import app.data.Settings;
import app.data.TrackList;
import app.util.UiUtils;
import app.viewmodel.ProjectViewModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * When open the app this is the first activity that load
 * it manages all elements on the screen and toolbars:
 * 1 - [setupBottomListeners()] starts SelectWallActivity, launches the picture picker and the export
 * 2 - [openProjects()]   a intent system to start ProjectActivity
 * 3 - [requestStoragePermission()]   to request permission to export
 * 4 - [exportWithPermission()] export the final image created or
 *     show a dialog with instructions in case that the storage permission was denied
 * 5 - [setupMenuListeners()] intent to call an external editor for the picture
 * 6 - [openRemoveBgSite()] a intent to open the site to remove picture background
 * 7 - [launchImagePicker()] to pick a new picture from the device
 * 8 - [showShadowMenu()]  show the shadow menu corner selection
 * 9 - [showResizeMenu()]  show the resize menu and its aspect ratio setting
 * 10  - [onRotateClick()]  rotate the selected picture
 * 11  - [onRotateLongClick()]  reset rotation to original state (zero)
 * 12  - [showAdjustMenu()]  bring the rotate menu
 * 13  - [showCutoutDialog()]  a dialog to show instructions and open a site to remove picture background on it
 * 14  - [showExportError()] shows a dialog if some error occurs when saving the final image
 * 15  - [clearProject()]  to clear the pictures of the current project
 * 16  - [loadPreferences()]  to restore the state of the app
 * 17  - [loadProject()]  use LiveData to listen to database changes and set the pictures and wall
 * 18  - [loadWall()]  load a wall and its mask, [loadDefaultBlack()] create a project with the default black wall
 * 19  - [deleteTempFiles()]  delete all temporary files created in the app Temp directory
 * 20  - [exportFullHd(), exportScreen()]  export
 * 21  - [importRoomsFromResource()]  import the bundled room pictures metadata
 * 22  - [removeAppWalls()] to remove all app walls and premium walls from database
 * 23  - [setLabel(), isLabelShown()]  toggle labels visibility
 * 24  - [colorPickClick(), onColorSelected()]  this shows the color picker for frame and mat color
 * 25  - [setFullHdExport()] this is to toggle the final image resolution between fullhd and standard
 */
public class WallActivity extends AppCompatActivity
        implements ColorPickerDialogListener {

    /**
     * Preference key holding whether centimetres were the last unit used. setCmUnits writes it and
     * loadPreferences reads it back, defaulting to true.
     */
    private static final String KEY_WAS_CM_LAST_USED = "was_cm_last_used";

    /**
     * Legacy preference key, only removed during the first-run step of loadPreferences.
     */
    private static final String PROPERTY_VERSION = "version";

    /**
     * Folder name shared by the temp directory under the external files dir and by the export
     * folder under Pictures.
     */
    private static final String PICTURE_FILE_PATH = "VeldaNor";

    /**
     * Preference key for label visibility, written by setLabel and read by isLabelShown with a
     * default of true.
     */
    private static final String SHOW_LABEL = "show_label";

    /**
     * Fallback for wallWidthCm when a wall has no database row.
     */
    private static final double DEFAULT_WALL_WIDTH_CM = 200;

    /**
     * Current label visibility. setLabel keeps it, the hide button text and every track's label in
     * step, and each newly added editor copies it.
     */
    private boolean showLabels = true;

    /**
     * Set by each loadWall call, from the wall row when one exists and from DEFAULT_WALL_WIDTH_CM
     * otherwise.
     */
    public double wallWidthCm;
    /**
     * Unit flag mirrored to every track by setCmUnits and restored from preferences in
     * loadPreferences.
     */
    public boolean cmUnits = true;
    /**
     * Assigned to this activity at the start of initBaseState. Many listeners cast it to Activity
     * or LifecycleOwner, so it must be set before any of them run.
     */
    public Context context;
    public ZoomLayout zoomLayout;
    public LinearLayout resizeMenu;
    public LinearLayout frameMenu;
    public LinearLayout shadowMenu;
    public LinearLayout adjustMenu;
    public LinearLayout bottomMenu;
    public TextView heightTextView;
    public TextView widthTextView;
    public TextView unitHeightTextView;
    public TextView unitWidthTextView;
    public LinearLayout framesSelectMenu;
    public LinearLayout coverFrame;
    public AppDatabase database;
    /**
     * Indices 0 and 1 receive the intrinsic width and height of the last loaded wall drawable.
     * exportComposite divides by them to map view positions onto the full-size wall bitmap.
     */
    public int[] wallSize;

    /**
     * Set in onCreate so that getInstance can hand the running activity to other classes.
     */
    private static WallActivity instance = null;

    private Button adjustBtn;
    private Button effectsBtn;
    private Button sizeBtn;
    private Button frameBtn;
    private Button shadowBtn;
    private Button deleteBtn;
    private Button realBtn;
    private Button roundBtn;
    private Button exportBtn;
    private Button wallBtn;
    private Button pictureBtn;
    private Button clearBtn;
    private Button projectsBtn;
    private Button hideBtn;
    private Button exitBtn;
    private Button rotateBtn;
    private Button cutoutBtn;

    private TextView shadowSizeTextView;
    private TextView frameSizeTextView;
    private TextView matSizeTextView;
    private TextView degreesTextView;
    private ImageView colorTargetView;
    private ImageView frameColorView;
    private ImageView matColorView;

    /**
     * The ratio button currently highlighted. showResizeMenu, ratioClick and applySizeInput
     * unhighlight it before replacing it, and applySizeInput may set it to null.
     */
    private Button selectedRatioButton;
    /**
     * Same highlight bookkeeping as selectedRatioButton, for the shadow corner buttons.
     */
    private Button selectedShadowButton;
    /**
     * loadWall sets this back to false when the default black wall is shown, which blocks export
     * and the adding of pictures.
     */
    private boolean hasWall; // true if there's a wallpaper


    private SeekBar shadowSeekBar;
    private SeekBar frameSeekBar;
    private SeekBar matSeekBar;
    private SeekBar rotateSeekBar;

    private ImageView wallImageView;
    private ImageView maskImageView;
    /**
     * Toggles PNG mode for the selected picture and shows coverFrame while PNG mode is on. It is
     * found in initBaseState and wired in initFrameMenu, so initBaseState must run first.
     */
    private Switch pngModeSwitch;

    /**
     * Activity-level dialog. onActivityResult cancels it after the 111 and 222 cases, and the OK
     * button of showWarningDialog cancels it as well.
     */
    private Dialog dialog;

    /**
     * Static list of the picture editors on the wall. Every menu, the export and the unit and
     * label toggles iterate over it or select from it.
     */
    public static TrackList projects;
    /**
     * Current project with its wall and pictures, set by loadProject. openProjects, the picker
     * result and loadWall with save read its project uuid.
     */
    private ProjectStore projectRecord;
    private ProjectViewModel projectViewModel;

    /**
     * Starts at 1 and is replaced by loadDefaultRoom once the default room's uuid arrives.
     */
    private long roomId = 1;

    /**
     * Scratch value used only inside loadWall. It holds the wall row looked up there and is set
     * back to null before loadWall returns.
     */
    RoomPicture wall = null;

    /**
     * Package name used by getResourceId lookups. onCreate sets it before initViews, so that later
     * resource lookups can use it.
     */
    public static String appPackageName;
    /**
     * Built in initBaseState from the external files dir plus PICTURE_FILE_PATH and Temp.
     * deleteTempFiles empties it on each onCreate.
     */
    public static String tempDirPath;
    /**
     * Private app directories created in initBaseState. getUserWallPath resolves user walls
     * against the userWalls directory, and premium walls and their png masks are resolved against
     * premiumWallsDir.
     */
    public static File userWallsDir;
    public static File premiumWallsDir;

    private void setDefaultRoomId(Long id) {
        // Stores each id emitted by the LiveData in loadDefaultRoom into roomId.
        this.roomId = id;
        System.out.println("DEFAULT ROOM ID LOADED. ID IS: " + this.roomId);
    }

    private void loadDefaultRoom() {
        // The observer is never removed, so roomId follows any later change to the
        // default_room.jpg row until the activity is destroyed.
        LiveData<Long> liveData = database.pageDao().getUuidLiveDataByFileName("default_room.jpg");
        Observer<Long> observer = this::setDefaultRoomId;
        liveData.observe(WallActivity.this, observer);
    }

    public static WallActivity getInstance() {
        return instance;
    }

    private void showVersion(boolean show) {
        // Shows the version text only while no real wall is loaded. initBaseState passes true, and
        // loadWall passes false for a real wall and true again for the default black one.
        TextView txt = findViewById(R.id.version);
        txt.setText("version: " + "2.0.17");
        txt.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showExitDialog() {
        // Positive finishes every activity in the task. Neutral sends the task to the background
        // like the home key. Negative only closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Finish the app
                        ActivityCompat.finishAffinity((Activity) context);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL: // simulates home pressed
                        moveAppToBack((Activity) context);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // just cancel dialog
                        dialog.cancel();
                        break;
                }
            }
        };
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        String message = context.getResources().getString(R.string.dia_exit_message);
        // The exit message resource is formatted with two arguments, and both receive the same
        // suffix.
        builder.setMessage(String.format(message, " Lite", " Lite"));
        builder.setPositiveButton(R.string.exit, dialogClickListener);
        builder.setNegativeButton(R.string.cancel, dialogClickListener);
        builder.setNeutralButton(R.string.minimize, dialogClickListener);
        builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
        builder.setTitle(R.string.dia_exit_title);
        builder.show();
    }

    /**
     * Shown from saveBitmap when writing the export throws. The exception message is formatted
     * into the text, so a null message appears as the word null.
     */
    private void showExportError(Exception e) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // just cancel dialog
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("Export failed");
        String errorMessage = "We're sorry, but something went wrong. \n" +
                "Error message: %s";
        builder.setMessage(String.format(errorMessage, e.getMessage()));
        builder.setPositiveButton("OK", dialogClickListener);
        builder.show();

    }

    /**
     * Opens a numeric input for the width or the height, chosen by the tapped view's id. The OK
     * handler is applySizeInput, which receives the previous value so it can roll back on bad
     * input.
     */
    private void showSizeDialog(TextView _textView) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        final boolean isHeight = _textView.getId() == R.id.heightSetTV;
        builder.setTitle("Change picture " + (isHeight ? "height" : "width"));
        String message = "Enter new value in " + (cmUnits ? "cms" : "inches") + " :";
        builder.setMessage(message);
        builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A comma is turned into a dot before parsing, so 12,5 and 12.5 both read as 12.5. The
        // value shown before editing is captured here for the rollback.
        double previousSize = Double.parseDouble(_textView.getText().toString().replace(",", "."));
        input.setText(_textView.getText());
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> applySizeInput(input, isHeight, previousSize, dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Shown by loadWall when the chosen wall has no database row and the default wall width is
     * used instead.
     */
    private void showWarningDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        WallActivity.this.dialog.cancel();
                        break;

                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setMessage(context.getResources().getString(R.string.warning_text));
        builder.setPositiveButton(R.string.ok, dialogClickListener);
        builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.warning, null));
        builder.setTitle(R.string.warning_title);
        builder.show();
    }

    /**
     * The result arrives in onActivityResult under request code 111, where the chosen image
     * becomes a new editor in the current project.
     */
    private void launchImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.startActivityForResult(Intent.createChooser(intent, "Select picture"), 111);
    }

    /**
     * Deletes every room row whose getUserPicture is false and keeps only the walls the user
     * added. It runs during the first-run step, before the bundled rooms are imported.
     */
    private void removeAppWalls() {
        List<RoomPicture> rooms = database.pageDao().getAll();
        int count = 0;
        for (RoomPicture r : rooms) {
            if (!r.getUserPicture()) {
                database.pageDao().delete(r);
                count++;
            }
        }
        System.out.println("TOTAL APP WALLS AND PREMIUM WALLS REMOVED: " + count);
    }


    private void importRoomsFromResource() {
        // each line of the bundled csv holds six comma separated columns
        try {
            // Each line with exactly six columns becomes a non-user RoomPicture. Column 0 is
            // passed as it is, column 1 is parsed as an int and columns 2 to 5 as doubles. Lines
            // with another column count are skipped.
            InputStream inputStream = getResources().openRawResource(R.raw.room_pictures);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // i counts every line read, skipped lines included.
            int i = 0;
            while ((line = br.readLine()) != null) {
                String colsData[] = line.split(",");
                if (colsData.length == 6) {
                    RoomPicture picture = new RoomPicture(colsData[0], false, Integer.parseInt(colsData[1]), Double.parseDouble(colsData[2]), Double.parseDouble(colsData[3]), Double.parseDouble(colsData[4]), Double.parseDouble(colsData[5]), false);
                    database.pageDao().insert(picture);
                }
                i++;
            }
            br.close();
            inputStream.close();
            System.out.println("Total rooms added: " + i);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            System.out.println("Error: " + e.getLocalizedMessage());
        }
    }

    private void initViews() {
        // The order matters. initBaseState sets context, projects and the views the menus use,
        // such as pngModeSwitch and coverFrame. loadPreferences assigns database before
        // loadDefaultRoom queries it.
        initBaseState();
        initResizeMenu();
        initFrameMenu();
        initShadowMenu();
        initAdjustMenu();
        loadPreferences();
        loadDefaultRoom();
    }

    /* Initializes the adjust menu to allow rotating the selected item
     */
    private void initAdjustMenu() {
        adjustMenu = findViewById(R.id.adjust_menu);
        rotateBtn = findViewById(R.id.rotateBtn);
        rotateSeekBar = findViewById(R.id.rotateSB);
        degreesTextView = findViewById(R.id.degreesTv);
        cutoutBtn = findViewById(R.id.cutoutBtn);
        // A tap rotates by 45 degrees, and a long press resets the rotation to zero.
        rotateBtn.setOnClickListener(this::onRotateClick);
        rotateBtn.setOnLongClickListener(this::onRotateLongClick);
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // While dragging, the label and the selected picture follow the bar through
                // setRotationSilently. Nothing is committed until the touch ends.
                if (degreesTextView != null)
                    degreesTextView.setText(String.format("%d°", progress));
                ImageEditor imageEditor = projects.getSelected();
                if (imageEditor != null)
                    imageEditor.setRotationSilently(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the final angle with setRotationDegrees once the finger lifts.
                ImageEditor editor = projects.getSelected();
                if (editor != null) {
                    editor.setRotationDegrees(seekBar.getProgress());
                }
            }
        });

        cutoutBtn.setOnClickListener(this::showCutoutDialog);

    }


    private void setupFullscreen() {
        // this requestFeature must be called before setting the content view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hiding top status bar on full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }


    private void initFrameMenu() {

        // Builds the frame menu: the fill and mat color swatches, the inset seek bars, the
        // scrolling list of frame images, the round toggle and the PNG switch.
        frameMenu = findViewById(R.id.frame_menu);

        int dp4 = dpToPx(4);
        frameColorView = findViewById(R.id.frame_colorTV);
        frameColorView.setMaxHeight(frameColorView.getHeight());
        frameColorView.setMaxWidth(frameColorView.getWidth() - dp4);
        // Both swatches open the same picker, and colorPickClick decides from the view id which
        // color is edited.
        frameColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickClick(v);
            }
        });
        matColorView = findViewById(R.id.mat_colorTV);
        matColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickClick(v);
            }
        });
        frameSizeTextView = findViewById(R.id.frame_size);
        frameSeekBar = findViewById(R.id.frameSK);
        frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Previews the change through setFillInsetSilently while dragging. The number
                // label only updates when a picture is selected.
                ImageEditor imgEditor = projects.getSelected();
                if (imgEditor != null) {
                    frameSizeTextView.setText(String.valueOf(progress));
                    imgEditor.setFillInsetSilently(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the inset is committed. If the picture has an image fill, that same
                // fill drawable is passed back to setCropFill after the inset changes.
                ImageEditor imgEditor = projects.getSelected();
                if (imgEditor != null) {
                    imgEditor.setFillInset(seekBar.getProgress());
                    if (imgEditor.isFilled()) {
                        imgEditor.setCropFill(imgEditor.getFillDrawable());
                    }
                }
            }
        });
        matSizeTextView = findViewById(R.id.mat_size);
        matSeekBar = findViewById(R.id.matSB);
        // Uses the same preview-then-commit pattern as the frame bar, applied to the inner inset.
        matSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ImageEditor imgEditor = projects.getSelected();
                if (imgEditor != null) {
                    matSizeTextView.setText(String.valueOf(progress));
                    imgEditor.setInnerInsetSilently(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the frame bar, an image fill is handed back to setCropFill after the
                // inner inset is committed.
                ImageEditor imgEditor = projects.getSelected();
                if (imgEditor != null) {
                    imgEditor.setInnerInset(seekBar.getProgress());
                    if (imgEditor.isFilled()) {
                        imgEditor.setCropFill(imgEditor.getFillDrawable());
                    }
                }
            }
        });

        framesSelectMenu = findViewById(R.id.framesSelect);
        realBtn = findViewById(R.id.realBtn);
        realBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the frame picker. INVISIBLE becomes VISIBLE, and any other state, GONE
                // included, becomes INVISIBLE.
                framesSelectMenu.setVisibility(framesSelectMenu.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

            }
        });

        FrameList framesList = new FrameList(context);
        LinearLayout scroll = findViewById(R.id.scrollFrame);

        // Adds one thumbnail and one spacer per frame. Each thumbnail's click passes its index,
        // and onFrameColorClick treats index 0 as a plain color rather than an image.
        for (int i = 0; i < framesList.getCount(); i++) {

            int drawable = framesList.getFrame(i).getResId();
            ImageView imageView = new ImageView(context);
            int dimenDimPx = Math.round(getResources().getDimension(R.dimen._50sdp));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimenDimPx, dimenDimPx);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            Space spacer = new Space(context);
            int dimenDimPx1 = Math.round(getResources().getDimension(R.dimen._10sdp));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(dimenDimPx1, dimenDimPx1));

            Glide.with(context).load(drawable).into(imageView);
            scroll.addView(imageView);
            scroll.addView(spacer);
            // Copied into an effectively final local so that the lambda captures this iteration's
            // index.
            int finalI = i;
            imageView.setOnClickListener(v -> onFrameColorClick(finalI, framesList, v));
        }

        roundBtn = findViewById(R.id.roundBtn);
        // Each click turns the selected picture's own shape over.
        roundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditor imgEditor = projects.getSelected();
                if (imgEditor != null) {
                    // After the toggle, a round picture gets its mat and fill colors set again,
                    // hides the frame picker and realBtn, and switches the frame swatch to a plain
                    // fill color. Turning round off only brings realBtn back and unhighlights the
                    // button.
                    imgEditor.setRoundAndSave(!imgEditor.isRound());
                    if (imgEditor.isRound()) {
                        imgEditor.setMatColor(imgEditor.getMatColor());
                        imgEditor.setFillColor(imgEditor.getFillColor());
                        framesSelectMenu.setVisibility(View.INVISIBLE);
                        realBtn.setVisibility(View.INVISIBLE);
                        roundBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
                        roundBtn.setTextColor(getResources().getColor(R.color.colorAccent));
                        GradientDrawable frameColor = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.color_tv, null);
                        if (frameColor != null) {
                            frameColor.mutate();
                            frameColor.setColor(imgEditor.getFillColor());
                            frameColorView.setImageDrawable(null);
                            frameColorView.setBackground(frameColor);
                        }
                    } else {
                        realBtn.setVisibility(View.VISIBLE);
                        roundBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
                        roundBtn.setTextColor(getResources().getColor(R.color.colorGrey));
                    }
                }
            }
        });

        pngModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies to the selected picture and shows coverFrame while PNG mode is on.
                ImageEditor imgEditor = projects.getSelected();
                imgEditor.setPng(isChecked);
                coverFrame.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    private void initResizeMenu() {
        // Wires the size fields, the unit labels and the width-height swap, and starts with the
        // original-ratio button highlighted.
        resizeMenu = findViewById(R.id.resize_menu);
        heightTextView = findViewById(R.id.heightSetTV);
        heightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeDialog(heightTextView);
            }
        });

        widthTextView = findViewById(R.id.widthSetTV);
        widthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeDialog(widthTextView);
            }
        });

        unitHeightTextView = findViewById(R.id.unitHeightTV);
        unitWidthTextView = findViewById(R.id.unitWidthTV);
        // The labels use cmUnits as it stands when this runs, which is before loadPreferences in
        // initViews.
        unitHeightTextView.setText(cmUnits ? "cm" : "in");
        unitWidthTextView.setText(cmUnits ? "cm" : "in");

        ImageButton exchange = findViewById(R.id.exchangeBTN);
        exchange.setOnClickListener(v -> {
            // Swaps the selected picture's width and height. With no selection it does nothing.
            ImageEditor imgEditor = projects.getSelected();
            if (imgEditor != null)
                imgEditor.swapWidthAndHeight();
        });

        selectedRatioButton = findViewById(R.id.r_origBTN);
        selectedRatioButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.menubuttonclicked));
        selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    private void initShadowMenu() {
        shadowMenu = findViewById(R.id.shadow_menu);
        shadowSizeTextView = findViewById(R.id.shadowSize);
        shadowSeekBar = findViewById(R.id.seekShadow);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars, this one drives every picture, not only the selected one.
                // The label shows progress + 1 and the inset is progress + 2, so a bar at 0 reads
                // 1 and sets an inset of 2.
                shadowSizeTextView.setText(String.valueOf(progress + 1));
                for (int i = 0; i < projects.getCount(); i++) {
                    ImageEditor imgEditor = projects.getTrack(i);
                    imgEditor.setCornerInsetSilently(progress + 2);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The committed value uses the same +2 offset as the preview.
                for (int i = 0; i < projects.getCount(); i++) {
                    ImageEditor imgEditor = projects.getTrack(i);
                    imgEditor.setCornerInset(seekBar.getProgress() + 2);
                }
            }
        });

        // Starts with the all-corners button highlighted, which matches the default each editor
        // receives in loadProject and onActivityResult.
        selectedShadowButton = findViewById(R.id.s_all);
        selectedShadowButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
        selectedShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));

    }

    private void initBaseState() {
        // Sets up the shared state and the bottom and menu buttons, then starts observing the
        // current project. The first value either loads that project or creates the default black
        // one.
        context = this;
        tempDirPath = context.getExternalFilesDir(null) + File.separator +
                PICTURE_FILE_PATH + File.separator + "Temp";
        projects = new TrackList();
        wallSize = new int[3];

        wallImageView = findViewById(R.id.wall);
        maskImageView = findViewById(R.id.mask);
        showVersion(true);
        maskImageView.setBackgroundColor(Color.TRANSPARENT);
        // set a default black background
        Glide.with(this).load(R.drawable.default_black)
                .apply(new RequestOptions().fitCenter().priority(Priority.HIGH)).into(wallImageView);

        // Get a new or existing ViewModel from the ViewModelProvider.
        projectViewModel = new ViewModelProvider(this).get(ProjectViewModel.class);

        // The observer removes itself after the first value, so later changes to the current
        // project do not reload the screen. The hasActiveObservers check avoids attaching a second
        // copy.
        final LiveData<ProjectStore> liveData = projectViewModel.getCurrentProject();
        Observer<ProjectStore> projectObserver = new Observer<ProjectStore>() {
            @Override
            public void onChanged(ProjectStore store) {
                if (store.getProject() != null) {
                    System.out.println("HERE LOADS");
                    loadProject(store);
                } else loadDefaultBlack();
                liveData.removeObserver(this);
            }
        };
        if (!liveData.hasActiveObservers())
            liveData.observe(this, projectObserver);

        zoomLayout = findViewById(R.id.wall_frame);
        // Zoom stays off until loadWall shows a real wall.
        zoomLayout.zoomEnabled = false;
        zoomLayout.setOnZoomListener(new ZoomLayout.OnZoomListener() {
            @Override
            public boolean onZoom(ZoomLayout zoomLayout, ZoomLayout.ZoomEvent e) {
                // hide all borders when user is zooming
                if (projects.hasSelection()) {
                    projects.getSelected().hideControls();
                    UiUtils.hideKeyboard(WallActivity.this);
                }
                return false;
            }
        });
        hasWall = false;

        dialog = new Dialog(this);
        projectsBtn = findViewById(R.id.projectsBtn);
        exitBtn = findViewById(R.id.exitBtn);
        clearBtn = findViewById(R.id.clearBtn);
        hideBtn = findViewById(R.id.hideBtn);
        exportBtn = findViewById(R.id.exportBtn);
        wallBtn = findViewById(R.id.wallBtn);
        pictureBtn = findViewById(R.id.pictureBtn);
        // setupBottomListeners must run after the buttons above are found. It also restores label
        // visibility through setLabel.
        setupBottomListeners();
        bottomMenu = findViewById(R.id.bottom_menu);
        deleteBtn = findViewById(R.id.deleteBtn);
        effectsBtn = findViewById(R.id.effectsBtn);
        adjustBtn = findViewById(R.id.adjustBtn);
        frameBtn = findViewById(R.id.frameBtn);
        sizeBtn = findViewById(R.id.sizeBtn);
        shadowBtn = findViewById(R.id.shadowBtn);
        pngModeSwitch = findViewById(R.id.pngModeSwitch);
        coverFrame = findViewById(R.id.coverFrame);
        // setupMenuListeners needs every menu button, pngModeSwitch and coverFrame to be found
        // first.
        setupMenuListeners();

        // Create instance for retrieving files dirs
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // Set instance variables for user walls and premium walls dirs
        userWallsDir = contextWrapper.getDir("userWalls", Context.MODE_PRIVATE);
        premiumWallsDir = contextWrapper.getDir("premiumWalls", Context.MODE_PRIVATE);
    }

    /**
     * Creates/Loads the default shared preference file
     * And checks the preference "application_version" to decide to load bundled Rooms
     */
    public void loadPreferences() {
        // database is first assigned here, so nothing that uses it may run before loadPreferences.
        database = AppDatabase.getInstance(getApplication());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // application_version drives a stepwise upgrade, and each step falls into the next within
        // the same call. For example, a fresh install reads 0, removes the app walls, imports the
        // bundled rooms and writes 1. In the same call it then inserts the default black row and
        // writes 2, and a later start reads 2 and skips both steps.
        float appVersion = settings.getFloat("application_version", 0);

        if (appVersion == 0) {
            // on first run remove the non user walls and import the bundled rooms
            removeAppWalls();
            importRoomsFromResource();
            SharedPreferences.Editor editor = settings.edit();
            // remove old preference keys
            editor.remove("db_version");
            editor.remove("app_version");
            editor.remove(PROPERTY_VERSION);

            editor.putFloat("application_version", 1);
            editor.putBoolean(KEY_WAS_CM_LAST_USED, true);
            editor.putBoolean(SHOW_LABEL, true);
            editor.apply();
            appVersion = 1;
        }
        if (appVersion == 1) {
            // this inserts the default black wall
            database.pageDao().insert(new RoomPicture(
                    "default_black.jpg", false, -1, 0, 0,
                    0, 0, false));
            appVersion = 2;
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat("application_version", appVersion);
            editor.apply();
        }
        // Only 1 and 2 are ever written here, so after the steps above the units are restored on
        // every call. setCmUnits also writes the value back.
        if (appVersion > 0) {
            cmUnits = settings.getBoolean(KEY_WAS_CM_LAST_USED, true);
            setCmUnits(cmUnits);
        }
    }

    private boolean isFullHdExport() {
        // Full HD is the default when the preference has never been set, and onExportLongClick
        // flips it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("full_hd_export", true);
    }

    private void showShadowMenu(View v) {
        // Toggles the shadow menu and hides the other menus. It highlights the corner button
        // stored on the selected picture and unhighlights the previous one.
        shadowMenu.setVisibility(shadowMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        resizeMenu.setVisibility(View.INVISIBLE);
        frameMenu.setVisibility(View.INVISIBLE);
        adjustMenu.setVisibility(View.INVISIBLE);
        coverFrame.setVisibility(View.INVISIBLE);

        ImageEditor imgEditor = projects.getSelected();
        if (imgEditor != null) {

            if (selectedShadowButton != null) {
                selectedShadowButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubutton, null));
                selectedShadowButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
            }
            selectedShadowButton = imgEditor.shadowButton;
            selectedShadowButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubuttonclicked, null));
            selectedShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    private void showResizeMenu(View v) {
        // Fills the size fields from the selected picture, moves the ratio highlight to that
        // picture's ratioButton, and shows only the resize menu.
        ImageEditor imgEditor = projects.getSelected();
        heightTextView.setText(imgEditor.getHeightText());
        widthTextView.setText(imgEditor.getWidthText());

        // deactivate the previously selected ratio button
        if (selectedRatioButton != null) {
            selectedRatioButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubutton, null));
            selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
        if (imgEditor.ratioButton != null) {
            // set the current selected ratio button
            selectedRatioButton = imgEditor.ratioButton;
            selectedRatioButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubuttonclicked, null));
            selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        frameMenu.setVisibility(View.INVISIBLE);
        shadowMenu.setVisibility(View.INVISIBLE);
        adjustMenu.setVisibility(View.INVISIBLE);
        coverFrame.setVisibility(View.INVISIBLE);
        resizeMenu.setVisibility(View.VISIBLE);
    }

    private void showAdjustMenu(View v) {
        // Opens only when a picture is selected. The bar and label are first synced to that
        // picture's current rotation.
        ImageEditor imgEditor = projects.getSelected();
        if (imgEditor != null) {
            int degrees = imgEditor.getRotation();
            rotateSeekBar.setProgress(degrees);
            degreesTextView.setText(String.format("%d°", degrees));
            adjustMenu.setVisibility(View.VISIBLE);
            resizeMenu.setVisibility(View.INVISIBLE);
            shadowMenu.setVisibility(View.INVISIBLE);
            coverFrame.setVisibility(View.INVISIBLE);
            frameMenu.setVisibility(View.INVISIBLE);
        }
    }

    private void openProjects(View v) {
        // Sends the current project uuid, and the answer from ProjectActivity comes back under
        // request code 555 in onActivityResult.
        Intent intent = new Intent(context, ProjectActivity.class);
        intent.putExtra(ProjectActivity.PROJECT_ID_KEY, projectRecord.getProject().getUuid());
        // we expect something from Project Activity based on user interaction
        ((Activity) context).startActivityForResult(intent, 555);
    }

    private boolean onExportLongClick(View v) {
        // A long press flips between full HD and screen export and reports the new mode in a
        // toast.
        setFullHdExport(!isFullHdExport());
        return true;
    }

    private void onRotateClick(View v) {
        ImageEditor imgEditor = projects.getSelected();
        if (imgEditor != null) {
            // rotateBy45 changes the angle first. The seek bar and label are then read back from
            // getRotation so they match the value the editor ends at.
            imgEditor.rotateBy45();
            int degrees = imgEditor.getRotation();
            if (rotateSeekBar != null && degreesTextView != null) {
                rotateSeekBar.setProgress(degrees);
                degreesTextView.setText(String.format("%d°", degrees));
            }
        }
    }

    private boolean onRotateLongClick(View v) {
        ImageEditor imgEditor = projects.getSelected();
        if (imgEditor != null) {
            imgEditor.resetRotation();
        }
        // The controls are reset to 0 even when nothing is selected.
        if (degreesTextView != null && rotateSeekBar != null) {
            degreesTextView.setText("0°");
            rotateSeekBar.setProgress(0);
        }
        return true;
    }

    private void showCutoutDialog(View v) {
        // Both buttons go to openRemoveBgSite, which tells them apart by the button id.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> openRemoveBgSite(dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setMessage(R.string.cutout_dialog_text);
        builder.setPositiveButton(R.string.open, dialogClickListener);
        builder.setNegativeButton(R.string.not_now, dialogClickListener);
        builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
        builder.setTitle(R.string.cutout_dialog_title);
        builder.show();
    }

    private void onFrameColorClick(int position, FrameList framesList, View v) {
        // Index 0 in the frame list means a plain color: the current fill color is set again and
        // shown as a colored swatch. Any other index applies that frame's drawable with
        // setCropFill and shows the image in the swatch.
        ImageEditor imgEditor = projects.getSelected();
        if (imgEditor != null) {
            if (position == 0) {
                imgEditor.setFillColor(imgEditor.getFillColor());
                GradientDrawable frameColor = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.color_tv, null);
                if (frameColor != null) {
                    frameColor.mutate();
                    frameColor.setColor(imgEditor.getFillColor());
                    frameColorView.setImageDrawable(null);
                    frameColorView.setBackground(frameColor);
                }
            } else {
                int drawable = framesList.getFrame(position).getResId();
                imgEditor.setCropFill(drawable);
                frameColorView.setBackgroundColor(Color.TRANSPARENT);
                frameColorView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawable, null));
            }
        }
    }

    private void applySizeInput(EditText input, boolean isHeight, double finalPreviousSize, DialogInterface dialog, int which) {
        // Parses the typed value after turning a comma into a dot, so 45,5 becomes 45.5, and
        // applies it as the height or the width. Any failure, an empty field included, shows a
        // toast and writes the captured previous value back to both the picture and its text
        // field.
        ImageEditor imgEditor = projects.getSelected();
        String value = input.getText().toString();
        try {
            TextView tv;
            if (isHeight) {
                imgEditor.setHeight(Double.parseDouble(value.replace(",", ".")), false);
                tv = heightTextView;
            } else {
                imgEditor.setWidth(Double.parseDouble(value.replace(",", ".")), false);
                tv = widthTextView;
            }
            tv.setText(value);
            // After a typed size, the ratio highlight is removed and selectedRatioButton is
            // cleared.
            if (selectedRatioButton != null) {
                selectedRatioButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
                selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
                selectedRatioButton = null;
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Enter a whole or a decimal number.", Toast.LENGTH_LONG).show();
            TextView tv;
            if (isHeight) {
                imgEditor.setHeight(finalPreviousSize, false);
                tv = heightTextView;
            } else {
                imgEditor.setWidth(finalPreviousSize, false);
                tv = widthTextView;
            }
            tv.setText(String.valueOf(finalPreviousSize));
        }
    }

    private void openRemoveBgSite(DialogInterface dialog, int which) {
        // The positive case falls into the negative case, so the dialog is cancelled after the
        // browser opens for the background-removal site. The negative button only cancels.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.remove.bg/"));
                startActivity(browserIntent);
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    private void requestStoragePermission() {
        // Asks for write storage through Dexter. A grant leads to exportWithPermission and a
        // denial only shows a toast. The rationale callback continues the request without any
        // extra explanation.
        Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        exportWithPermission();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(context, "VeldaNor need write storage permission to export your work.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void clearProject() {
        // Clears every track through the list. It is used before another project is loaded.
        projects.clearTracks();
    }


    private void deleteTempFiles() {
        // Deletes each direct entry of tempDirPath. A missing directory or a null listing leaves
        // it as it is.
        File dir = new File(tempDirPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    private void loadDefaultBlack() {
        // Looks up the default black wall's id, asks the view model to add a project named Default
        // for it, and loads the result. Each observer removes itself after its first value, so one
        // call makes one addProject request.
        LiveData<Long> idLive = database.pageDao().getUuidLiveDataByFileName("default_black.jpg");
        idLive.observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long id) {
                final LiveData<ProjectStore> projectLive = projectViewModel.addProject(id, "Default");
                Observer<ProjectStore> projectObserver = new Observer<ProjectStore>() {
                    @Override
                    public void onChanged(ProjectStore project) {
                        if (project.getProject() != null)
                            loadProject(project);
                        projectLive.removeObserver(this);
                    }
                };
                projectLive.observe((LifecycleOwner) context, projectObserver);
                idLive.removeObserver(this);
            }
        });
    }

    private void loadProject(ProjectStore project) {
        // Keeps the project, loads its wall with save set to false, then fetches each picture by
        // uuid. User walls are stored by file name and resolved to a full path in userWalls, while
        // bundled walls keep the bare name. A project without a wall loads neither a wall nor
        // pictures.
        this.projectRecord = project;
        RoomPicture wall = project.getRoomPicture();
        // A toast names the loaded project each time.
        Toast.makeText(this, "PROJECT: " + project.getProject().getProjectName(), Toast.LENGTH_LONG).show();
        if (wall != null) {
            boolean isUserGenerated = wall.getUserPicture();
            String fileName = wall.getFileName();
            String filePath = isUserGenerated ? getUserWallPath(fileName) : fileName;

            // With save false, the project row and its preview are left untouched.
            loadWall(isUserGenerated, filePath, false);

            for (Picture photo : project.getPictures()) {
                LiveData<Picture> pictureData = AppDatabase.getInstance(getApplicationContext()).pictureDao().getById(photo.getUuid());
                Observer<Picture> picObserver = new Observer<Picture>() {
                    @Override
                    public void onChanged(Picture picture) {
                        // Each picture becomes an editor added to projects. setCmUnits and
                        // setLabelVisible align it with the current units and label state. The
                        // default ratio and shadow buttons are stored so the menus can highlight
                        // them.
                        ImageEditor imgEditor = ImageEditor.ImageLoader.load(WallActivity.this, picture);
                        projects.addTrack(imgEditor);
                        setCmUnits(cmUnits);
                        imgEditor.setLabelVisible(showLabels);
                        imgEditor.ratioButton = findViewById(R.id.r_origBTN); // default aspect ratio button
                        imgEditor.shadowButton = findViewById(R.id.s_all);
                        pictureData.removeObserver(this);
                    }
                };
                pictureData.observe(WallActivity.this, picObserver);
            }
        }
    }

    private void exportComposite(Bitmap wallBitmap, Bitmap maskBitmap) {
        // Draws the full-resolution wall, then every track scaled and rotated into its place, then
        // the visible labels, and finally the mask stretched to the wall size. It then saves the
        // result.
        int width = wallBitmap.getWidth();
        int height = wallBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // draw wall first
        canvas.drawBitmap(wallBitmap, 0, 0, null);

        // loop on each photo and draw it
        for (ImageEditor imgEditor : projects.getTracks()) {
            LinearLayout container = imgEditor.getContainer();

            // Positions assume the wall is centred in zoomLayout and has the size held in
            // wallSize. The centring offset is removed and the rest is taken as a fraction of the
            // wall. For example, a zoomLayout width of 1080, a wallSize[0] of 900 and a container
            // x of 190 give (190 - 90) / 900 ≈ 0.111. With a 2700-pixel bitmap, left = floor(0.111
            // × 2700) = 300.
            float cropLeft = (container.getX() - ((zoomLayout.getWidth() - wallSize[0]) / 2f)) / wallSize[0];
            float cropTop = (container.getY() - ((zoomLayout.getHeight() - wallSize[1]) / 2f)) / wallSize[1];
            // The size scales the same way. A container width of 300 at scaleX 1 on a 900 wall
            // gives 2700 × 300 / 900 = 900 pixels.
            float newWidth = width * (container.getWidth() * imgEditor.getScaleX() / wallSize[0]);
            float newHeight = height * (container.getHeight() * imgEditor.getScaleY() / wallSize[1]);

            int left = (int) Math.floor(cropLeft * width);
            int top = (int) Math.floor(cropTop * height);

            // The container is drawn at its unscaled view size, then enlarged with scaleBitmap to
            // the computed size.
            Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasContainerLocal = new Canvas(bitmap);
            container.draw(canvasContainerLocal); // the frame image with transparent background
            // With the numbers above, labelScale is 900 / 300 = 3, so the labels grow by the same
            // factor as the picture.
            float labelScale = newWidth / (container.getWidth() * imgEditor.getScaleX()); // scale this to the new size
            Bitmap scaledBitmap = scaleBitmap(bitmap, Math.round(newWidth), Math.round(newHeight));

            Matrix matrix = new Matrix();
            // The rotation is about the scaled bitmap's centre and uses the view's rotation angle.
            matrix.setRotate(container.getRotation(), scaledBitmap.getWidth() / 2f, scaledBitmap.getHeight() / 2f);

            // save and restore keep each track's translation from leaking into the next draw.
            canvas.save();
            canvas.translate(left, top);
            canvas.drawBitmap(scaledBitmap, matrix, null);
            canvas.restore();

            // draw label text
            TextView labelText = imgEditor.getSizeLabel();
            if (imgEditor.isLabelVisible()) {
                // The label position uses the same centring and fraction mapping as the container.
                int labelLeft = (int) Math.floor(((labelText.getX() - ((zoomLayout.getWidth() - wallSize[0]) / 2f)) / wallSize[0]) * width);
                int labelTop = (int) Math.floor(((labelText.getY() - ((zoomLayout.getHeight() - wallSize[1]) / 2f)) / wallSize[1]) * height);
                canvas.save();
                canvas.translate(labelLeft, labelTop);
                canvas.scale(labelScale, labelScale);
                labelText.draw(canvas); // draw LabelText it to final bitmap
                canvas.restore();
            }
        }
        if (maskBitmap != null) {
            // The mask may differ in size from the wall, and scaling by the width and height
            // ratios stretches it over the whole image. For example, a 1350-wide mask on a
            // 2700-wide wall gets an sx of 2.
            float sx = (float) width / maskBitmap.getWidth();
            float sy = (float) height / maskBitmap.getHeight();
            canvas.save();
            canvas.scale(sx, sy);
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            canvas.restore();
        }
        saveBitmap(result, context, PICTURE_FILE_PATH);

    }

    /**
     * Wires the editing menu buttons. It must run after initBaseState has found them.
     */
    @SuppressLint("DefaultLocale")
    public void setupMenuListeners() {
        effectsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditor imageEditor = projects.getSelected();
                if (imageEditor != null) {
                    // Opens an external editor on the selected picture's file through a
                    // FileProvider content Uri, and asks the editor to write back to the same Uri.
                    Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".fileprovider", projects.getSelected().getImageFile());
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(photoURI, "image/*");
                    editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    editIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Every activity that can handle the edit intent gets read and write grants
                    // for the Uri, so whichever one is picked in the chooser can open and
                    // overwrite it. The result returns under code 444.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(editIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    ((Activity) context).startActivityForResult(Intent.createChooser(editIntent, "Edit picture"), 444);
                }
            }
        });
        shadowBtn.setOnClickListener((View v) -> showShadowMenu(v));

        sizeBtn.setOnClickListener(v -> showResizeMenu(v));

        frameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs the frame menu to the selected picture, then shows only that menu. It
                // covers the PNG switch and cover, the frame swatch as an image fill or a plain
                // color, the round state, the mat color and both inset bars.
                ImageEditor imageEditor = projects.getSelected();
                pngModeSwitch.setChecked(imageEditor.isPng());
                coverFrame.setVisibility(imageEditor.isPng() ? View.VISIBLE : View.INVISIBLE);
                if (imageEditor.isFilled()) {
                    frameColorView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), imageEditor.getFillDrawable(), null));
                    frameColorView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    frameColorView.setImageDrawable(null);
                    GradientDrawable frameColor = (GradientDrawable)
                            ResourcesCompat.getDrawable(context.getResources(), R.drawable.color_tv, null);
                    frameColor.mutate();
                    frameColor.setColor(imageEditor.getFillColor());
                    frameColorView.setBackground(frameColor);
                }
                if (imageEditor.isRound()) {
                    roundBtn.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubuttonclicked, null));
                    roundBtn.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    realBtn.setVisibility(View.INVISIBLE);
                } else {
                    roundBtn.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menubutton, null));
                    roundBtn.setTextColor(context.getResources().getColor(R.color.colorGrey));
                    realBtn.setVisibility(View.VISIBLE);
                }
                GradientDrawable matSwatch = (GradientDrawable)
                        ResourcesCompat.getDrawable(context.getResources(), R.drawable.color_tv, null);
                // The mat view shows the editor's mat color; the frame view above shows the fill
                // color or fill image.
                matSwatch.mutate();
                matSwatch.setColor(imageEditor.getMatColor());
                matColorView.setBackground(matSwatch);

                // Setting the bar progress fires the bar's change listener when the value changes,
                // and that listener previews the same value on the picture.
                frameSeekBar.setProgress(imageEditor.getFrameInset());
                matSeekBar.setProgress(imageEditor.getInnerInset());

                resizeMenu.setVisibility(View.INVISIBLE);
                shadowMenu.setVisibility(View.INVISIBLE);
                adjustMenu.setVisibility(View.INVISIBLE);
                frameMenu.setVisibility(View.VISIBLE);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the selected picture. Without a selection nothing happens.
                if (projects.hasSelection()) {
                    ImageEditor imgEditor = projects.getSelected();
                    projects.removeTrack(imgEditor);
                }
            }
        });

        adjustBtn.setOnClickListener((View v) -> showAdjustMenu(v));
    }

    public void setupBottomListeners() {
        // Wires the bottom bar. Export and the adding of pictures depend on hasWall, which stays
        // false for the default black wall.
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs a real wall and at least one picture. Otherwise a dialog explains
                // this and no permission is requested.
                if (!hasWall || projects.isEmpty()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    builder.setMessage(R.string.dia_wall_and_picture);
                    builder.setPositiveButton(R.string.ok, dialogClickListener);
                    builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
                    builder.setTitle(R.string.dia_export_title);
                    builder.show();
                } else {
                    requestStoragePermission();
                }
            }
        });

        exportBtn.setOnLongClickListener((View v) -> onExportLongClick(v));

        pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a picture needs a real wall first. Otherwise a dialog explains this.
                if (hasWall) {
                    launchImagePicker();
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //just cancel the proper message
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    builder.setMessage(R.string.dia_wall_first);
                    builder.setPositiveButton(R.string.ok, dialogClickListener);
                    builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
                    builder.setTitle(R.string.dia_wall_title);
                    builder.show();
                }
            }
        });

        wallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the select wall activity
                Intent intent = new Intent(context, SelectWallActivity.class);
                ((Activity) context).startActivityForResult(intent, 333);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (!projects.isEmpty()) {
                                    // Removal runs from the last index down, so removing a track
                                    // does not shift the ones still to be visited. Afterwards the
                                    // default black wall is loaded with save true, so it is stored
                                    // as the project's wall.
                                    for (int i = projects.getCount() - 1; i >= 0; i--) {
                                        ImageEditor imgEditor = projects.getTrack(i);
                                        projects.removeTrack(imgEditor);
                                    }
                                }
                                loadWall(false, "default_black.jpg", true);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                builder.setMessage(R.string.dia_clear_message);
                builder.setPositiveButton(R.string.clear, dialogClickListener);
                builder.setNegativeButton(R.string.cancel, dialogClickListener);
                builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
                builder.setTitle(R.string.dia_clear_title);
                builder.show();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showExitDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Restores the saved label state and sets the button text before the first tap.
        setLabel(isLabelShown());
        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLabel(!showLabels);
            }
        });
        projectsBtn.setOnClickListener((View v) -> openProjects(v));
    }

    public void setLabel(boolean labelVisible) {
        // Applies the visibility to every track, sets the button text to the action a tap will
        // take next, and saves the value.
        showLabels = labelVisible;
        hideBtn.setText(labelVisible ? "Hide" : "Show");
        for (int i = 0; i < projects.getCount(); i++) {
            ImageEditor imageEditor = projects.getTrack(i);
            imageEditor.setLabelVisible(showLabels);
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_LABEL, showLabels);
        editor.apply();
    }

    public ImageView getMaskImageView() {
        // Public accessors for the mask view and the zoom layout. Each prints the view to standard
        // output before returning it.
        System.out.println(maskImageView.toString());
        return maskImageView;
    }


    public ViewGroup getFrameContainer() {
        System.out.println(zoomLayout.toString());
        return zoomLayout;
    }

    public boolean isLabelShown() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sp.getBoolean(SHOW_LABEL, true);
    }

    public int getResourceId(String pVariableName, String pResourcename) {
        // getIdentifier gives 0 for a missing name, which callers treat as no bundled resource. -1
        // comes back only when the lookup throws.
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, appPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;

        }
    }

    private int dpToPx(int dp) {
        return UiUtils.dpToPx(context, dp);
    }

    /**
     * Hide the app and send to background
     */
    public static void moveAppToBack(Activity activity) {
        // Passing true moves the task back even when this activity is not the root of its task.
        activity.moveTaskToBack(true);
    }

    private void exportWithPermission() {
        // Checks the permission again. If it is granted, full HD or screen export is chosen from
        // the preference. Otherwise a dialog offers the app's system settings page.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "EXPORTING...", Toast.LENGTH_SHORT).show();
            if (isFullHdExport()) {
                exportFullHd();
            } else {
                exportScreen();
            }
        } else {
            // open app settings to grant permission
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opens this package's app details screen in a new task, where the
                            // user can grant storage by hand.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
            builder.setTitle(R.string.dia_export_title);
            builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
            builder.setMessage(R.string.dia_no_permission_external);
            builder.setPositiveButton(R.string.ok, dialogClickListener);
            builder.show();
        }
    }

    private void exportFullHd() {
        // The wall name and Settings.isUserWall() come from the last loadWall. For a user wall, the
        // name is already the full path of a user wall, and no mask is loaded.
        String filename = Settings.getWallName();
        // Loads the wall at full size. For non-user walls the mask is loaded next, and
        // exportComposite runs once both are ready.
        CustomTarget customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (!Settings.isUserWall()) { // load mask and export result
                    CustomTarget maskTarget = new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap overlayBitmap, @Nullable Transition<? super Bitmap> transition) {
                            exportComposite(bitmap, overlayBitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    };

                    // The mask name comes from the wall name. For example, room.jpg looks for the
                    // resource room_m first and then for premiumWallsDir/room.png.
                    String mask = filename.replace(".jpg", "_m");
                    int resId = getResourceId(mask, "drawable");

                    File image = new File(premiumWallsDir, filename.replace(".jpg", ".png"));
                    Glide.with(context)
                            .asBitmap()
                            .load(resId != 0 ? resId : image)
                            .into(maskTarget);
                } else {
                    exportComposite(bitmap, null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        File wallFile = null;
        int drawableId = 0;
        if (Settings.isUserWall()) {
            wallFile = new File(filename);
        } else {
            // Bundled walls load from a drawable named like the file without .jpg. If none exists
            // (id 0), the same file name is read from premiumWallsDir.
            drawableId = getResourceId(filename.replace(".jpg", ""), "drawable");
            wallFile = new File(premiumWallsDir, filename);
        }
        Glide.with(context)
                .asBitmap()
                .load(drawableId != 0 ? drawableId : wallFile)
                .into(customTarget);
    }

    public static String createExportFileName() {
        // Uses the pattern yyMMdd_HHmmss in the device locale. Names take the form veldanor_, six
        // date digits, an underscore, six time digits and .png.
        DateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());
        Date date = new Date();
        return "veldanor_" + (dateFormat.format(date)) + ".png";
    }

    private void exportScreen() {
        // convert the layout view to bitmap
        Bitmap bitmap = Bitmap.createBitmap(Math.round(UiUtils.getScreenWidth(this)),
                Math.round(UiUtils.getScreenHeight(this)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        zoomLayout.invalidate();
        zoomLayout.draw(canvas);

        bitmap = UiUtils.cropTransparentBorders(bitmap);

        saveBitmap(bitmap, context, PICTURE_FILE_PATH);
    }

    private void saveBitmap(Bitmap bitmap, Context context, String folderName) {
        // Takes one of two paths by API level. From Q on, a MediaStore row is inserted with a
        // RELATIVE_PATH under Pictures and IS_PENDING set, then written and released. Below Q, the
        // file is written to the public Pictures folder and registered with a DATA row. Either way
        // the saved path then goes to the media scanner.
        String savedImagePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = createImageValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folderName);
            String fileName = createExportFileName();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // IS_PENDING keeps the new row hidden from other apps until it is cleared after the
            // write below.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
            // RELATIVE_PATH and DISPLAY_NAME are only available on API 29+.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                try {
                    writeBitmap(bitmap, context.getContentResolver().openOutputStream(uri), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    showExportError(e);
                }
                // The pending flag is cleared after the try block, on both the success and the
                // failure path.
                values.put(MediaStore.Images.Media.IS_PENDING, false);
                context.getContentResolver().update(uri, values, null, null);
                // On this path the value handed to the scanner is the content Uri's path, not a
                // file path.
                savedImagePath = uri.getPath();
            }
        } else {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + folderName);

            if (!directory.exists()) {
                directory.mkdirs();
            }
            String fileName = createExportFileName();
            File file = new File(directory, fileName);
            try {
                writeBitmap(bitmap, new FileOutputStream(file), Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
                showExportError(e);
                // Nothing was written, so nothing is added to the gallery.
                return;
            }
            // Add the image to the system gallery
            if (file.getAbsolutePath() != null) {
                ContentValues values = createImageValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // .DATA is deprecated in API 29
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            savedImagePath = file.toString();
        }

        // Make file visible
        if (savedImagePath != "") {
            MediaScannerConnection.scanFile(context, new String[]{savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }

    }

    private static ContentValues createImageValues() {
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so only DATE_ADDED is
        // divided by 1000.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Add the date meta data to ensure the image is added at the front of the gallery
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return values;
    }

    private void writeBitmap(Bitmap bitmap, OutputStream bitmapOutputStream, Uri path) throws IOException {
        // With a null stream nothing is written and no dialog appears. Otherwise the bitmap is
        // encoded as PNG, the stream is closed, and a dialog offers to view the image at the given
        // Uri.
        if (bitmapOutputStream != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream);
            bitmapOutputStream.close();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "image/*");
                            context.startActivity(intent);
                            break;
                    }
                }
            };
            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(policy);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
            builder.setMessage(R.string.dia_export_message);
            builder.setPositiveButton(R.string.ok, dialogClickListener);
            builder.setNeutralButton(R.string.export_show_image, dialogClickListener);
            builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null));
            builder.setTitle(R.string.dia_export_title);
            builder.show();
        }
    }

    private String getUserWallPath(String fileName) {
        // Create instance for retrieving files
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // Get path of user walls
        File directory = contextWrapper.getDir("userWalls", Context.MODE_PRIVATE);
        // Create a file
        File myPath = new File(directory, fileName);
        return myPath.getAbsolutePath();
    }

    private void setFullHdExport(boolean isFullHd) {
        // Stores the export mode, which isFullHdExport reads, and confirms it in a toast.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("full_hd_export", isFullHd);
        editor.apply();
        String message = isFullHd ? "FULL HD EXPORT" : "STANDARD QUALITY EXPORT";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing the activity. A failure while building
        // the dialog is only logged.
        try {
            showExitDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. instance is set first for getInstance and fullscreen comes before
        // setContentView. appPackageName is set before initViews starts anything that calls
        // getResourceId, and temp cleanup and sign-in come last.
        super.onCreate(savedInstanceState);
        instance = this;
        setupFullscreen();

        setContentView(R.layout.activity_wall);
        appPackageName = getPackageName();
        initViews();

        // delete temp files from previous session
        deleteTempFiles();
        SignInManager signInManager = SignInManager.getInstance();
        signInManager.init(this);
        signInManager.refreshAccount();
    }


    @Override
    protected void onStart() {
        // Billing is set up on every start, using the context assigned during onCreate.
        super.onStart();
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.init(context, true);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The immersive sticky flags are set again whenever the window regains focus, so the
        // system bars hide again after other windows have taken focus.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    public void ratioClick(View v) {
        // Called from the layout's click attributes for the ratio buttons. It maps the button id
        // to an ImageEditor.Ratio on the selected picture, moves the highlight, and records the
        // button on the picture so showResizeMenu can restore it.
        ImageEditor imgEditor = projects.getSelected();
        switch (v.getId()) {
            case R.id.r_origBTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_ORIGINAL);
                break;
            case R.id.r1_1BTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_1_1);
                break;
            case R.id.r3_4BTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_3_4);
                break;
            case R.id.r5_4BTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_5_4);
                break;
            case R.id.r1_2BTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_1_2);
                break;
            case R.id.r16_9BTN:
                imgEditor.setRatio(ImageEditor.Ratio.RATIO_16_9);
                break;
        }
        // The previous highlight is cleared only when the new view is a Button. A non-button
        // caller changes the ratio but leaves the highlights alone.
        if (selectedRatioButton != null && v instanceof Button) {
            selectedRatioButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
        if (v instanceof Button) {
            selectedRatioButton = (Button) v;
            imgEditor.ratioButton = selectedRatioButton;
            selectedRatioButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
            selectedRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Called from the layout's click attribute; same highlight handling as ratioClick, stored in
     * shadowButton.
     */
    public void shadowClick(View v) {
        ImageEditor imgEditor = projects.getSelected();
        // Maps each corner id to an ImageEditor.Corner, and s_off selects Corner.NONE.
        switch (v.getId()) {
            case R.id.s_top_left:
                imgEditor.setCorner(ImageEditor.Corner.TOP_LEFT);
                break;
            case R.id.s_top_right:
                imgEditor.setCorner(ImageEditor.Corner.TOP_RIGHT);
                break;
            case R.id.s_bottom_left:
                imgEditor.setCorner(ImageEditor.Corner.BOTTOM_LEFT);
                break;
            case R.id.s_bottom_right:
                imgEditor.setCorner(ImageEditor.Corner.BOTTOM_RIGHT);
                break;
            case R.id.s_all:
                imgEditor.setCorner(ImageEditor.Corner.ALL);
                break;
            case R.id.s_off:
                imgEditor.setCorner(ImageEditor.Corner.NONE);
                break;
        }
        if (selectedShadowButton != null && v instanceof Button) {
            selectedShadowButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubutton, null));
            selectedShadowButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
        if (v instanceof Button) {
            selectedShadowButton = (Button) v;
            imgEditor.shadowButton = selectedShadowButton;
            selectedShadowButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.menubuttonclicked, null));
            selectedShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    public void onResumeHook() {
    }

    /**
     * Sets the unit of all pictures and saves it to the preferences
     */
    public void setCmUnits(boolean isCmUnits) {
        // Only editors whose useCm differs are toggled, so calling again with the same value
        // changes nothing on the pictures. The choice is saved either way.
        cmUnits = isCmUnits;
        for (int i = 0; i < projects.getCount(); i++) {
            ImageEditor imageEditor = projects.getTrack(i);
            if (imageEditor.useCm != isCmUnits)
                imageEditor.toggleUnits();
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_WAS_CM_LAST_USED, isCmUnits);
        editor.apply();
    }

    /**
     * shows the color picker dialog on frame and mat color
     */
    protected void colorPickClick(View view) {
        ImageEditor imgEditor = projects.getSelected();
        // The frame color view edits the fill color and the mat view edits the mat color;
        // onColorSelected uses the same mapping. With an image fill loaded, only the mat view
        // opens the picker.
        if (!imgEditor.isFilled() || view.getId() == R.id.mat_colorTV) { // with an image fill loaded only the mat color can be picked
            colorTargetView = (ImageView) view;
            int dialogColor = (colorTargetView.getId() == frameColorView.getId()) ?
                    imgEditor.getFillColor() : imgEditor.getMatColor();
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
            builder.setColor(dialogColor);
            // The dialog id 123 must match the check in onColorSelected. Otherwise the chosen
            // color only repaints the swatch.
            builder.setDialogId(123);
            builder.setDialogTitle(R.string.select_color);
            builder.setCustomButtonText(R.string.custom_btn);
            builder.setSelectedButtonText(R.string.select_btn);
            builder.setPresetsButtonText(R.string.presets_btn);
            builder.setAllowCustom(false);
            builder.show(this);
        }
    }

    /**
     * color picker listener. It does nothing just need implements methods
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * when user has selected a color the ColorPickerDialogListener calls this method.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        // Relies on colorTargetView having been set by colorPickClick. The swatch is repainted
        // first, then the fill or mat color is chosen by comparing view ids.
        ImageEditor imgEditor = projects.getSelected();
        GradientDrawable gradient = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.color_tv, null);
        gradient.mutate();
        gradient.setColor(color);
        colorTargetView.setBackground(gradient);
        if (dialogId == 123) {
            if (colorTargetView.getId() == frameColorView.getId()) {
                imgEditor.setFillColor(color);
            } else if (colorTargetView.getId() == matColorView.getId()) {
                imgEditor.setMatColor(color);
            }
        }
    }

    /**
     * Handles the results of the picture picker, the wall selection, the external editor and the projects screen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases 333, 444, 555 and default return. Only 111 and 222 break out of the switch and
        // reach dialog.cancel() after it.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    try {
                        if (data != null) {
                            Uri imageUri = data.getData();
                            if (imageUri != null) {
                                // The new editor joins the current project by uuid. It receives
                                // the same units, label state and default ratio and shadow buttons
                                // as editors from loadProject. Running out of memory on a large
                                // image shows a toast instead of crashing.
                                ImageEditor editor = ImageEditor.ImageLoader.create(this, projectRecord.getProject().getUuid(), imageUri);
                                projects.addTrack(editor);
                                setCmUnits(cmUnits);
                                editor.setLabelVisible(showLabels);
                                editor.ratioButton = findViewById(R.id.r_origBTN); // default aspect ratio button
                                editor.shadowButton = findViewById(R.id.s_all);
                            }
                        }
                    } catch (OutOfMemoryError er) {
                        Toast.makeText(this, R.string.no_ram_space, Toast.LENGTH_LONG).show();
                        er.printStackTrace();
                    } catch (Exception e) {
                        String message = context.getResources().getString(R.string.some_went_wrong);
                        Toast.makeText(this, String.format(message, e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 222:
                break;
            case 333:
                // In case the user plays with the back button to change the wallpaper on  the SelectWall activity
                // the resultCode and intent fields all empty.
                if (resultCode == RESULT_OK && data != null) {
                    // callback from SelectWall activity
                    boolean isAppWall = data.getExtras().getBoolean(context.getResources().getString(R.string.key_app_wall));
                    boolean isUserWall = !isAppWall;
                    String filePath = data.getExtras().getString(
                            context.getResources().getString(
                                    isAppWall ? R.string.key_app_wall_id : R.string.key_user_wall));
                    WallActivity.this.loadWall(isUserWall, filePath, true);
                }
                return;
            case 444:
                if (resultCode == RESULT_OK && data != null) {
                    // Check if image is valid(not null)
                    try {
                        // The edited image replaces the selected picture's image.
                        Uri image = data.getData();
                        if (image != null) {
                            ImageEditor imgEditor = projects.getSelected();
                            if (imgEditor != null) imgEditor.setImageUri(image);
                        }
                    } catch (OutOfMemoryError er) {
                        Toast.makeText(this, R.string.no_ram_space, Toast.LENGTH_LONG).show();
                        er.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(this, String.format(context.getResources().getString(R.string.some_went_wrong), e.getMessage()), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                return;
            case 555:
                if (resultCode == Activity.RESULT_OK) {
                    // callback from ProjectActivity
                    if (data != null) {
                        // It is important that you always handle the case that
                        // a user presses the Back button and your activity does not return a result.
                        final long loadProjectId = data.getExtras().getLong(getResources().getString(R.string.key_project_id));
                        // The old tracks are cleared right away, before either observer has
                        // delivered the new project.
                        LiveData<ProjectStore> liveData = projectViewModel.getProject(loadProjectId);
                        clearProject();
                        final LiveData<ProjectStore> allLiveData = projectViewModel.getCurrentProject();
                        Observer<ProjectStore> allObserver = new Observer<ProjectStore>() {
                            @Override
                            public void onChanged(ProjectStore project) {
                                if (project != null) {
                                    if (project.getProject() != null) {
                                        loadProject(project);
                                    } else loadDefaultBlack();
                                } else loadDefaultBlack();
                                allLiveData.removeObserver(this);
                            }
                        };
                        // If the requested project no longer exists, this falls back to what
                        // getCurrentProject returns, and then to a new default black project.
                        Observer<ProjectStore> observer = new Observer<ProjectStore>() {
                            @Override
                            public void onChanged(ProjectStore project) {
                                if (project != null && project.getProject() != null) {
                                    loadProject(project);
                                } else {
                                    allLiveData.observe((LifecycleOwner) context, allObserver);
                                }
                                liveData.removeObserver(this);
                            }
                        };
                        liveData.observe(this, observer);
                    }
                }
                return;
            default:
                return;
        }
        dialog.cancel();
    }

    /**
     * Loads the wall image and, for bundled and premium walls, its mask overlay
     *
     * @param isUserWall true for a wall picked by the user
     * @param wallName   the file path of a user wall or the file name of a bundled or premium wall
     * @param save       true to store the wall in the current project and refresh its preview
     */
    private void loadWall(boolean isUserWall, String wallName, boolean save) {
        // Loads the wall into wallImageView and, for non-user walls, the mask into maskImageView.
        // When the wall finishes loading, its size is recorded and every track is laid out again.
        // Afterwards the method records the wall in Settings, sets wallWidthCm, and enables zoom
        // unless the default black wall is shown.
        RequestOptions requestOptions = new RequestOptions().fitCenter().priority(Priority.HIGH);
        WallActivity lifecycleOwner = WallActivity.this;
        RequestListener<Drawable> wallListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // exportComposite divides by these sizes. Each track then restores its crop,
                // resets, and refreshes and repositions its label against the new wall.
                wallSize[0] = resource.getIntrinsicWidth();
                wallSize[1] = resource.getIntrinsicHeight();
                for (int i = 0; i < projects.getCount(); i++) {
                    ImageEditor editor = projects.getTrack(i);
                    editor.restoreCrop();
                    editor.onCropReset();
                    editor.refreshLabels();
                    editor.positionLabel();
                }
                // The wallpaper has finally been loaded. Time to create the project preview
                if (save) {
                    ProjectStore.savePreview(lifecycleOwner, zoomLayout, projectRecord.getProject().getUuid());
                }
                return false;
            }
        };
        RequestListener<Drawable> maskListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // With save, the preview is saved again once the mask has loaded, so the stored
                // preview can include the overlay.
                if (save) {
                    ProjectStore.savePreview(lifecycleOwner, zoomLayout, projectRecord.getProject().getUuid());
                }
                return false;
            }
        };
        // The old mask is cleared first. User walls load no mask, so the previous wall's mask does
        // not stay visible.
        maskImageView.setImageDrawable(null);
        maskImageView.setBackgroundColor(Color.TRANSPARENT);
        int drawableId;
        if (isUserWall) {
            if (wallName != null) {
                File image = new File(wallName);
                Glide.with(this).load(image).listener(wallListener).apply(requestOptions).into(wallImageView);
            }
            // The database row is looked up by the bare file name after the last slash, because
            // user walls arrive as full paths.
            String fileName = wallName.substring(wallName.lastIndexOf("/") + 1);
            wall = database.pageDao().getByFileName(fileName);
            drawableId = 0;
        } else { // load premium wall
            // Bundled walls resolve to a drawable named like the file without .jpg, and an id of 0
            // means none exists, so the file in premiumWallsDir is loaded. The mask follows the
            // same rule, with _m for the resource and .png for the file.
            drawableId = getResourceId(wallName.replace(".jpg", ""), "drawable");
            File image = new File(premiumWallsDir, wallName);
            Glide.with(this).load(drawableId != 0 ? drawableId : Uri.fromFile(image)).listener(wallListener).apply(requestOptions).into(wallImageView);
            // load premium mask overlay
            int maskId = getResourceId(wallName.replace(".jpg", "_m"), "drawable");
            File mask = new File(premiumWallsDir, wallName.replace(".jpg", ".png"));
            Glide.with(this).load(maskId != 0 ? maskId : Uri.fromFile(mask))
                    .apply(requestOptions).listener(maskListener).into(maskImageView);
            wall = database.pageDao().getByFileName(wallName);
        }
        // Saving stores the wall's uuid as the project's room and updates the modified time. It
        // needs both save and a wall row.
        if (save && wall != null) {
            projectRecord.getProject().setRoomId(wall.getUuid());
            database.projectDao().update(projectRecord.getProject());
            database.projectDao().updateModified(projectRecord.getProject().getUuid(), new Date());
        }
        // exportFullHd reads these values back. The wall name is the full path for user walls
        // and the bare file name for bundled ones. setUserWall records whether the wall is a user
        // picture, and so whether a mask exists.
        Settings.setWallName(wallName);
        if (wall != null) {
            // The user-wall flag comes from the row, not from the isUserWall argument. Without a
            // row, both Settings values keep what an earlier call stored.
            Settings.setUserWall(wall.getUserPicture());
            Settings.setDelay(wall.getUuid());
        }

        if (wall != null) {
            // Worked example: a line real width of 300 against a line width of 600 gives 0.5. With
            // no database row the width falls back to DEFAULT_WALL_WIDTH_CM (200) and the warning
            // dialog is shown.
            wallWidthCm = wall.getLineRealWidth() / wall.getLineWidth();
        } else {
            wallWidthCm = DEFAULT_WALL_WIDTH_CM;
            showWarningDialog();
        }
        // Cleared so the field only carries a row during this call.
        wall = null;
        zoomLayout.setZoomScale(1.0f, false);
        zoomLayout.zoomEnabled = true;
        hasWall = true;
        showVersion(false);
        // When the loaded drawable is the default black resource, the screen returns to its empty
        // state: no wall for export or pictures, no zoom, and the version shown. User walls keep a
        // drawableId of 0.
        if (drawableId == getResourceId("default_black", "drawable")) {
            hasWall = false;
            zoomLayout.zoomEnabled = false;
            showVersion(true);
        }
    }

    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        // Scales a bitmap into a new bitmap of the given size, stretching each axis on its own.
        // For example, 300 × 200 to 900 × 600 gives ratios of 3 and 3 about the centre (450, 300).
        // The source is drawn at (300, 200), and scaling maps its left edge to 450 + 3 × (300 −
        // 450) = 0, so it fills the result exactly.
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmapToScale.getWidth();
        float ratioY = newHeight / (float) bitmapToScale.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG filters the scaled pixels instead of sampling the nearest one.
        canvas.drawBitmap(bitmapToScale, middleX - bitmapToScale.getWidth() / 2.0f, middleY - bitmapToScale.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
