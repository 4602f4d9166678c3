/*
 * Places one picked picture on the wall view as a framed, draggable and croppable block, and keeps
 * its Picture row in step with every change. Instances come from ImageLoader: create inserts a new
 * row and copies the image into the project's pictures folder in the background, while load
 * reopens that copy with the saved crop. The constructor builds a nested view tree, from the
 * centred container down to the zoomable image, and most setters take a persist flag that writes
 * the value to the project and calls saveProject. Sizes are kept as on-screen pixels and shown in
 * centimetres or inches using the activity's wall size in pixels and its real width. Crop changes
 * resize the image's layout params and update the labels only after the next layout pass, when the
 * measured sizes are current.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Picture;
import com.veldanor.veldanorApp.layout.CropFrame;
import com.veldanor.veldanorApp.layout.DragTouchListener;
import com.veldanor.veldanorApp.layout.FillView;
import com.veldanor.veldanorApp.layout.MaskView;
import com.veldanor.veldanorApp.layout.RoundClipLayout;
import com.veldanor.veldanorApp.layout.ZoomImageView;

import app.util.UiUtils;
import app.viewmodel.ProjectViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The constructor is private, so an instance comes only from ImageLoader.create for a new picture
 * or ImageLoader.load for a saved one.
 */
public class ImageEditor {

    /**
     * Scoped to the activity, so every editor on the wall shares one view model for savePicture
     * and deletePicture.
     */
    private final ProjectViewModel viewModel;
    private final Context context;
    private final WallActivity activity;
    public Button shadowButton;
    /**
     * True means centimetres and false means inches. The constructor always starts in centimetres,
     * and toggleUnits flips it; the real-size getters, the label texts and the setCrop conversions
     * all read it.
     */
    public boolean useCm;
    /**
     * Set to null by every setCropWidth and setCropHeight call.
     */
    public Button ratioButton;
    /**
     * True between showControls and hideControls; the container's click handler reads it to decide
     * whether another selected editor must be hidden first.
     */
    public boolean selected;
    private TextView sizeLabel;
    private DragTouchListener touchHandler;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Becomes true once the image view's first layout pass has recorded its measured size.
     */
    private boolean laidOut;
    private LinearLayout container;
    private ZoomImageView imageView;
    private FillView fillLayer;
    private CropFrame frameView;
    private StripView handleView;
    private MaskView maskView;
    private RoundClipLayout clipView;
    private FrameLayout innerFrame;
    private FrameLayout outerFrame;
    /**
     * First holds the size of the sampled bitmap from loadImageSize, then the image view's
     * measured size after its first layout. restoreCrop does nothing while either side is zero,
     * and applyRatio uses these fields to choose orientation.
     */
    private double imageHeight;
    private double imageWidth;
    /**
     * Real-world size in the current unit, refreshed by refreshLabels just before the label texts
     * are built from it.
     */
    private double heightValue;
    private double widthValue;
    private Ratio ratio;
    /**
     * Frame, mat and corner padding sizes, all in dp; they are turned into pixels only when
     * padding is applied.
     */
    private int frameInset;
    private int innerInset;
    private int cornerInset;
    private int fillColor;
    private int matColor;
    private Corner corner;
    private Uri imageUri;
    /**
     * Set only on the saved path, just before the constructor's restoreCrop call, so that
     * restoreCrop can work for a saved picture.
     */
    private boolean restoring = false;
    private boolean fromSaved;
    private Picture project;
    private boolean round;
    private boolean png;
    private ViewGroup rootLayout;
    private ImageView wallMaskView;

    /**
     * Field order matters: loadImageSize must fill imageWidth and imageHeight before buildViews,
     * because applyRatio inside buildViews sizes a new picture from them.
     */
    private ImageEditor(WallActivity activity, Uri imageUri, Picture project, boolean fromSaved) {
        this.project = project;
        viewModel = new ViewModelProvider(activity).get(ProjectViewModel.class);
        this.activity = activity;
        context = activity;
        rootLayout = activity.getFrameContainer();
        wallMaskView = activity.getMaskImageView();
        // The requested decode size is a fifth of the screen height on both sides; for example a
        // 2000 px tall screen asks for 400 by 400.
        int defaultHeight = Math.round(UiUtils.getScreenHeight(activity) / 5f);
        loadImageSize(imageUri, defaultHeight, defaultHeight);
        ratio = Defaults.defaultRatio;
        selected = false;
        // Frame, mat, corner and colour settings come from the project row, so a saved picture
        // reopens with its stored look.
        frameInset = project.getFrameSize();
        fillColor = project.getFrameColor();
        innerInset = project.getMatSize();
        matColor = project.getMatColor();
        cornerInset = project.getShadowSize();
        corner = project.getShadowType();
        useCm = true;
        this.imageUri = imageUri;
        this.fromSaved = fromSaved;
        png = project.getPngMode();
        // buildViews reads corner, cornerInset, innerInset and frameInset, so those fields must be
        // set before this call.
        buildViews();
        // No persist here: the value comes from the project, so writing it back would only trigger
        // another save.
        setRound(project.getRound(), false);
        initPngMode();
        // For a saved picture, rotation and position are applied before the crop. restoreCrop runs
        // here and again from the image view's first layout pass, and it acts only once the wall
        // size and image size are both non-zero.
        if (fromSaved) {
            setRotation((float) project.getRotation(), false);
            setOffsetX(project.getPosX());
            setOffsetY(project.getPosY());
            restoring = true;
            restoreCrop();
        }
    }

    /**
     * Arguments are in dp and each one is converted to pixels separately.
     */
    private void setClipPadding(int left, int top, int right, int bottom) {
        clipView.setPadding(
                dpToPx(left),
                dpToPx(top),
                dpToPx(right),
                dpToPx(bottom)
        );
    }

    /**
     * setCorner re-applies the padding for the current corner with the new size. It also writes
     * the shadow type and saves, whatever persist is.
     */
    private void applyCornerInset(int size, boolean persist) {
        cornerInset = size;
        setCorner(corner);
        if (persist) {
            project.setShadowSize(size);
            saveProject();
        }
    }

    /**
     * Shown only until the user ticks the checkbox; after that a short toast is shown instead. The
     * choice is kept in the default shared preferences.
     */
    private void showPngModeDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hide = prefs.getBoolean("dialog_png_mode_do_not_show", false);

        if (!hide) {
            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView adds content to the
            // window.
            Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.png_mode_dialog);
            dialog.show();
            Button dialogBtn = dialog.findViewById(R.id.dialog_png_mode_close);
            final CheckBox checkBox = dialog.findViewById(R.id.dialog_png_mode_not_again_checkbox);
            dialogBtn.setOnClickListener(v -> {
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dialog_png_mode_do_not_show", true);
                    editor.apply();
                }
                dialog.cancel();
            });
        } else {
            Toast.makeText(context, "PNG Mode is ON", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called once from the constructor, so a picture that is created or loaded in PNG mode gets
     * its transparent layers and the notice at once.
     */
    private void initPngMode() {
        if (png) {
            setPng(true);
            showPngModeDialog();
        }
    }

    /**
     * Angles from 45 up to but not including 135, and the same half a turn on, count as portrait,
     * and every other angle counts as landscape. getRotation truncates, so 44.9 counts as landscape.
     */
    private boolean isLandscape() {
        // A negative rotation gives a negative remainder, which is below 45, so for example -90
        // counts as landscape.
        return getRotation() % 180 < 45 || getRotation() % 180 >= 135;
    }

    /**
     * A one-shot listener: it removes itself first, so the labels are placed only after the
     * container's first layout.
     */
    private void onLayoutSettled() {
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        refreshLabels();
        positionLabel();
    }

    /**
     * Works in display units: it reads the current real width and height, keeps the side that
     * matches the image's orientation and derives the other side from the ratio. For example, a
     * landscape image 120 cm wide under 3:4 gets a height of 120 / 4 * 3 = 90 cm. RATIO_UNSELECTED
     * has no case, so both current sizes are written back unchanged.
     */
    private void applyRatio() {
        double sizePx = getRealWidth();
        double sizePy = getRealHeight();
        // A square image uses >=, so it takes the landscape branch: the width is kept and the
        // height is derived.
        boolean isLandscapeImage = imageWidth >= imageHeight;
        switch (ratio) {
            case RATIO_ORIGINAL: {
                double pictureRatioW = imageWidth;
                double pictureRatioH = imageHeight;
                // The original ratio sets the image's own pixel size, and only for new pictures. A
                // saved picture returns without change so that its stored crop is kept.
                if (!fromSaved) {
                    setHeight(pictureRatioH, true);
                    setWidth(pictureRatioW, true);
                }
                return;
            }
            case RATIO_1_1: {
                if (isLandscapeImage) {
                    sizePy = sizePx;
                } else {
                    sizePx = sizePy;
                }
                break;
            }
            case RATIO_1_2: {
                if (isLandscapeImage) {
                    sizePy = sizePx / 2;
                } else {
                    sizePx = sizePy / 2;
                }
                break;
            }
            case RATIO_3_4: {
                if (isLandscapeImage) {
                    sizePy = sizePx / 4 * 3;
                } else {
                    sizePx = sizePy / 4 * 3;
                }
                break;
            }
            case RATIO_5_4: {
                if (isLandscapeImage) {
                    sizePy = sizePx / 5 * 4;
                } else {
                    sizePx = sizePy / 5 * 4;
                }
                break;
            }
            case RATIO_16_9: {
                if (isLandscapeImage) {
                    sizePy = sizePx / 16 * 9;
                } else {
                    sizePx = sizePy / 16 * 9;
                }
                break;
            }
        }
        // Each call converts back to pixels, resets the container scale to 1 and saves after the
        // next layout, so any pinch scale is folded into the stored size.
        setHeight(sizePy, false);
        setWidth(sizePx, false);
    }

    /**
     * The drawable is set again so that a frame texture is redrawn inside the new padding.
     */
    private void applyFillInset(int size, boolean persist) {
        frameInset = size;
        applyPadding(fillLayer, dpToPx(size));
        if (fillLayer.hasDrawable()) {
            fillLayer.setDrawable(fillLayer.getDrawable());
        }
        if (persist) {
            project.setFrameSize(size);
            saveProject();
        }
    }

    // Largest power of two that keeps both halved sides at or above the requested size.
    private static int calculateSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight
    ) {
        // Example: a 3000x4000 image with a requested 400x400 gives halves of 1500 and 2000. Both
        // still reach 400 at divisors 1 and 2, so the size doubles to 4. At 4 the smaller half
        // gives 375, which is below 400, so the loop stops at 4 and decodes 750x1000.
        int sampleSize = 1;
        int rawHeight = options.outHeight;
        int rawWidth = options.outWidth;
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;
            while ((halfHeight / sampleSize) >= reqHeight
                    && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private void applyPadding(View target, int px) {
        target.setPadding(px, px, px, px);
    }

    /**
     * Nests the views from the outside in: container > frameView > clipView > fillLayer >
     * innerFrame > outerFrame > maskView > imageView plus the handle strips. Each padding layer
     * shows as a band around the one inside it: corner padding, frame, mat and selection outline.
     */
    private void buildViews() {
        container = new LinearLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        // The size label is a sibling of the container in the root layout, not a child of it, so
        // it does not rotate or scale with the picture and positionLabel places it by hand.
        sizeLabel = new TextView(context);
        sizeLabel.setTextSize(16);
        sizeLabel.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sizeLabel.setLayoutParams(labelParams);
        sizeLabel.setVisibility(View.VISIBLE);
        // Tapping the size label switches between centimetres and inches.
        sizeLabel.setOnClickListener(v -> toggleUnits());
        // The wall mask is removed and added back last so it stays drawn above the new container
        // and label.
        rootLayout.removeView(wallMaskView);
        rootLayout.addView(container);
        rootLayout.addView(sizeLabel);
        rootLayout.addView(wallMaskView);
        // A saved picture stays hidden until restoreCrop has applied its stored size, so it does
        // not show at its default size first.
        if (fromSaved) {
            container.setVisibility(View.INVISIBLE);
        }
        frameView = new CropFrame(context);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameView.setLayoutParams(frameParams);
        frameView.setBackgroundColor(Color.TRANSPARENT);
        applyPadding(frameView, dpToPx(0));
        outerFrame = new FrameLayout(context);
        FrameLayout.LayoutParams innerFrameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        outerFrame.setLayoutParams(innerFrameParams);
        outerFrame.setBackgroundColor(Color.TRANSPARENT);
        applyPadding(outerFrame, dpToPx(0));
        clipView = new RoundClipLayout(context);
        FrameLayout.LayoutParams clipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        clipView.setLayoutParams(clipParams);
        // No persist: the corner was just read from the project.
        applyCorner(corner, false);
        innerFrame = new FrameLayout(context);
        FrameLayout.LayoutParams frameWrapperParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        innerFrame.setLayoutParams(frameWrapperParams);
        // Starts as a white mat; setRound, called right after buildViews, replaces it with
        // matColor.
        innerFrame.setBackgroundColor(Color.WHITE);
        applyPadding(innerFrame, dpToPx(innerInset));
        fillLayer = new FillView(context, innerFrame);
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        fillLayer.setLayoutParams(fillParams);
        fillLayer.setColor(Color.BLACK);
        applyPadding(fillLayer, dpToPx(frameInset));
        maskView = new MaskView(context);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        maskView.setLayoutParams(maskParams);
        // The zoom view gets this editor as well as the context.
        imageView = new ZoomImageView(context, this);
        imageView.setTileBackgroundColor(Color.TRANSPARENT);
        // Center-crop as the minimum scale means the image always covers its box, so changing the
        // width or height crops the picture rather than letterboxing it.
        imageView.setMinimumScaleType(ZoomImageView.SCALE_TYPE_CENTER_CROP);
        imageView.setImage(ImageSource.uri(imageUri));
        handleView = new StripView(context);
        // Children are attached from the inside out. The handle strips are added after the image,
        // so they are drawn above it.
        maskView.addView(imageView);
        outerFrame.addView(maskView);
        innerFrame.addView(outerFrame);
        fillLayer.addView(innerFrame);
        clipView.addView(fillLayer);
        frameView.addView(clipView);
        container.addView(frameView);
        maskView.addView(handleView);
        frameView.setVisibility(View.VISIBLE);
        // Touches on the container drive dragging through this listener, which is also handed this
        // editor; setCropWidth and setCropHeight later reset its scale.
        touchHandler = new DragTouchListener(false, true, true, 0.1f, this);
        container.setOnTouchListener(touchHandler);
        frameView.setHighlighted(false);
        LinearLayout.LayoutParams frameLayoutParams =
                (LinearLayout.LayoutParams) frameView.getLayoutParams();
        frameView.setLayoutParams(frameLayoutParams);
        // This runs before any layout, so measured sizes are still zero. Only the original-ratio
        // branch has an effect here, and it gives a new picture its decoded bitmap size in pixels.
        applyRatio();
        // Only one editor is selected at a time: tapping this one hides the controls of any other
        // selected editor first.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WallActivity.projects.hasSelection() && !selected) {
                    WallActivity.projects.getSelected().hideControls();
                }
                showControls();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so this block runs once and takes the first
                // measured size.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageHeight = imageView.getMeasuredHeight();
                imageWidth = imageView.getMeasuredWidth();
                // The strip view gets the same LayoutParams object as the image, and setCropWidth
                // and setCropHeight edit that object in place, so the strips follow the crop size.
                handleView.setLayoutParams(imageView.getLayoutParams());
                handleView.setStripCount(5);
                System.out.println("SCALE X: " + imageView.getScaleX() + ", Scale Y: " + imageView.getScaleY() + ", Center: " + imageView.getCenter());
                // Now that imageWidth and imageHeight are measured, restoreCrop can restore a
                // saved crop, or apply the default scale and do the first save for a new picture.
                restoreCrop();
                laidOut = true;
            }
        });
        // Kept in a field so that both onLayoutSettled and removeViews can unregister the same
        // instance.
        layoutListener = this::onLayoutSettled;
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void applyInnerInset(int size, boolean persist) {
        innerInset = size;
        applyPadding(innerFrame, dpToPx(size));
        if (fillLayer.hasDrawable()) {
            fillLayer.setDrawable(fillLayer.getDrawable());
        }
        if (persist) {
            project.setMatSize(size);
            saveProject();
        }
    }

    /**
     * Removes the copied image file only when no other picture row still has its name. The
     * observer is one-shot, and the file work runs off the main thread.
     */
    private void deleteFileIfUnused() {
        LiveData<List<Picture>> listLiveData = AppDatabase.getInstance(context)
                .pictureDao()
                .getOtherPicturesWithName(project.getUuid(), project.getName());
        Observer<List<Picture>> observer = new Observer<List<Picture>>() {
            @Override
            public void onChanged(List<Picture> pictures) {
                // The query leaves out this picture's own row, so an empty list means no other
                // picture still uses the file name.
                if (pictures.isEmpty()) {
                    Runnable deleteRunnable = () -> deleteFile();
                    new Thread(deleteRunnable).start();
                }
                // Removing the observer after the first delivery keeps later database changes from
                // deleting the file.
                listLiveData.removeObserver(this);
            }

            private void deleteFile() {
                File file = new File(ProjectStore.getPicturesDir(context, project.getProjectId()), project.getName());
                if (file.exists()) {
                    file.delete();
                }
            }
        };
        // Tied to the activity's lifecycle, so the check runs only while the activity is at least
        // started.
        listLiveData.observe(activity, observer);
    }

    /**
     * The layout listener is removed first so that it cannot fire on a detached container. The
     * wall mask view is left in place for the other editors.
     */
    private void removeViews() {
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        container.removeAllViews();
        rootLayout.removeView(container);
        rootLayout.removeView(sizeLabel);
        hideControls();
    }

    private int dpToPx(int dp) {
        return UiUtils.dpToPx(context, dp);
    }

    private void setOffsetX(double x) {
        container.setX((float) x);
    }

    private void setOffsetY(double y) {
        container.setY((float) y);
    }

    private void setRotationAndSave(float degrees) {
        setRotation(degrees, true);
    }

    /**
     * The label is moved on every rotation because positionLabel picks the edge by the landscape
     * or portrait test.
     */
    private void setRotation(float degrees, boolean persist) {
        container.setRotation(degrees);
        positionLabel();
        if (persist) {
            project.setRotation(degrees);
            saveProject();
        }
    }

    /**
     * Converts the on-screen width to wall units: pixels / wallSize[0] * wallWidthCm gives cm, and
     * dividing by 2.54 gives inches. Example: 300 px, wallSize[0] 600, wallWidthCm 200 gives 100
     * cm or about 39.37 in. A scale of 0 is treated as 1.
     */
    public double getRealWidth() {
        double size = container.getScaleX() == 0 ? 1.0f * imageView.getMeasuredWidth() : container.getScaleX() * imageView.getMeasuredWidth();
        return useCm ? size / activity.wallSize[0] * activity.wallWidthCm : size / (double) activity.wallSize[0] * activity.wallWidthCm / 2.54;
    }

    public int getMatColor() {
        return matColor;
    }

    public void setCornerInset(int value) {
        applyCornerInset(value, true);
    }

    public int getInnerInset() {
        return innerInset;
    }

    /**
     * The same folder and name as load and deleteFileIfUnused, so the file is found by project id
     * and picture name.
     */
    public File getImageFile() {
        return new File(ProjectStore.getPicturesDir(context, project.getProjectId()), project.getName());
    }

    public void setCorner(Corner corner) {
        applyCorner(corner, true);
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Pads clipView on the sides that the corner names, using cornerInset in dp. For example, an
     * inset of 4 with TOP_LEFT gives 4 dp on the left and top and 0 on the right and bottom; NONE
     * clears all four sides whatever the inset.
     */
    public void applyCorner(Corner corner, boolean persist) {
        this.corner = corner;
        switch (corner) {
            case TOP_LEFT:
                int value = cornerInset;
                setClipPadding(value, value, 0, 0);
                break;
            case TOP_RIGHT:
                value = cornerInset;
                setClipPadding(0, value, value, 0);
                break;
            case BOTTOM_LEFT:
                value = cornerInset;
                setClipPadding(value, 0, 0, value);
                break;
            case BOTTOM_RIGHT:
                value = cornerInset;
                setClipPadding(0, 0, value, value);
                break;
            case ALL:
                value = cornerInset;
                setClipPadding(value, value, value, value);
                break;
            case NONE:
                setClipPadding(0, 0, 0, 0);
                break;
        }
        if (persist) {
            project.setShadowType(corner);
            saveProject();
        }
    }

    /**
     * Uses the laid-out height rather than the measured one, times the container scale and
     * rounded. A scale of 0 counts as 1.
     */
    public int getHeightPx() {
        return Math.round(container.getScaleY() == 0 ? 1.0f * imageView.getHeight() : container.getScaleY() * imageView.getHeight());
    }

    public void setCornerInsetSilently(int value) {
        applyCornerInset(value, false);
    }

    public int getWidthPx() {
        return Math.round(container.getScaleX() == 0 ? 1.0f * imageView.getWidth() : container.getScaleX() * imageView.getWidth());
    }

    public void setLabelVisible(boolean visible) {
        sizeLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The cast truncates toward zero, so 44.9 degrees gives 44.
     */
    public int getRotation() {
        return (int) container.getRotation();
    }

    public void onCropReset() {
    }

    public float getScaleX() {
        return container.getScaleX();
    }

    public float getScaleY() {
        return container.getScaleY();
    }

    /**
     * A failed savePicture only shows a toast. The preview of the whole frame container is still
     * saved afterwards.
     */
    public void saveProject() {
        try {
            viewModel.savePicture(project);
        } catch (Exception e) {
            Toast.makeText(context, "Something went wrong. If problem still occurs clear actual project.", Toast.LENGTH_SHORT).show();
        }
        ProjectStore.savePreview(activity, activity.getFrameContainer(), project.getProjectId());
    }

    public TextView getSizeLabel() {
        return sizeLabel;
    }

    /**
     * Puts the label just above the picture's visual top edge. It takes the container's measured
     * height when landscape and its width when portrait, scaled by scaleY, around the pivot.
     */
    public void positionLabel() {
        float edgeLength = isLandscape()
                ? container.getMeasuredHeight()
                : container.getMeasuredWidth();
        // Example: y 100, pivotY 150, scale 1 and edge 300 give a top edge at 100, so the label
        // sits its own height plus 2 dp above that.
        float labelY = container.getY()
                + container.getPivotY()
                - container.getScaleY() * (edgeLength / 2.0f)
                - sizeLabel.getHeight()
                - dpToPx(2);
        // If the label would reach or pass the top of the layout, it goes 2 dp below the bottom
        // edge instead.
        if (labelY <= 0f) {
            labelY = container.getY()
                    + container.getPivotY()
                    + container.getScaleY() * (edgeLength / 2.0f)
                    + dpToPx(2);
        }
        // Centred horizontally on the pivot, using the label's own laid-out width.
        sizeLabel.setX(container.getX() + container.getPivotX() - sizeLabel.getWidth() / 2.0f);
        sizeLabel.setY(labelY);
    }

    /**
     * Centimetres are rounded to whole numbers. Inches are floored to a quarter and shown with two
     * decimals in the default locale: 39.37 gives floor(157.48) / 4 = 39.25.
     */
    public String getHeightText() {
        String result = (useCm)
                ? String.valueOf(Math.round(heightValue))
                : String.format(Locale.getDefault(), "%.2f",
                Math.floor(heightValue * 4) / 4);
        return result;
    }

    public void refreshLabels() {
        // Both values are recomputed first because getHeightText and getWidthText read these
        // fields.
        widthValue = getRealWidth();
        heightValue = getRealHeight();
        String heightText = getHeightText();
        String widthText = getWidthText();
        activity.heightTextView.setText(heightText);
        activity.widthTextView.setText(widthText);
        activity.unitHeightTextView.setText((useCm) ? "cm" : "in");
        activity.unitWidthTextView.setText((useCm) ? "cm" : "in");
        // When isLandscape is true the height comes first in the label; otherwise the width comes
        // first.
        String size = isLandscape()
                ? heightText + "x" + widthText
                : widthText + "x" + heightText;
        String text = size + ((useCm) ? "cm" : "in");
        Spannable spannable = new SpannableString(text);
        // A background-colour span over the whole text keeps the label readable on any wall image.
        spannable.setSpan(
                new BackgroundColorSpan(Color.parseColor("#70000000")),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        sizeLabel.setText(spannable);
        sizeLabel.setTextSize(18);
        frameView.invalidate();
    }

    public String getWidthText() {
        return (useCm)
                ? String.valueOf(Math.round(widthValue))
                : String.format(Locale.getDefault(), "%.2f", Math.floor(widthValue * 4) / 4);
    }

    public boolean isFilled() {
        return fillLayer.hasDrawable();
    }

    public boolean isPng() {
        return png;
    }

    public boolean isRound() {
        return round;
    }

    public boolean isLabelVisible() {
        return sizeLabel.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the position as translation, and the size always in centimetres: inches are
     * multiplied by 2.54 before storing. The zoom scale is the image view's scale times the
     * container's horizontal scale.
     */
    public void saveCropState(boolean threaded) {
        project.setPosX(container.getTranslationX());
        project.setPosY(container.getTranslationY());
        double width = useCm
                ? getRealWidth()
                : getRealWidth() * 2.54;
        double height = useCm
                ? getRealHeight()
                : getRealHeight() * 2.54;
        project.setWidth(width);
        project.setHeight(height);
        project.setZoomScale(imageView.getScale() * container.getScaleX());
        PointF center = imageView.getCenter();
        if (center != null) {
            project.setZoomX(center.x);
            project.setZoomY(center.y);
        }
        // The threaded path folds the current pixel size into the layout params without saving,
        // which stops setCropWidth from calling back into this method. After the next layout, it
        // resets the image zoom and re-applies the stored scale with the centre read above.
        if (threaded) {
            setCropWidth(getWidthPx(), true, false);
            setCropHeight(getHeightPx(), true, false);
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageView.resetScaleAndCenter();
                    if (center != null) {
                        imageView.setScaleAndCenter((float) project.getZoomScale(), new PointF(center.x, center.y));
                    }
                }
            });
        }
        saveProject();
    }

    /**
     * All six conditions must hold. For a saved picture that fails any of them nothing happens,
     * and the container stays hidden until a later call.
     */
    public void restoreCrop() {
        if (fromSaved && restoring && activity.wallSize[0] != 0 && activity.wallSize[1] != 0 && imageHeight != 0 && imageWidth != 0) {
            // The project stores centimetres, so inches divide by 2.54 before setCropWidth
            // converts the value to pixels.
            double actualWidth = useCm
                    ? project.getWidth()
                    : project.getWidth() / 2.54;
            double actualHeight = useCm
                    ? project.getHeight()
                    : project.getHeight() / 2.54;
            setCropWidth(actualWidth, false, false);
            setCropHeight(actualHeight, false, false);
            // A zero zoom centre on either axis counts as never set, and the image keeps its
            // default scale.
            if (project.getZoomX() != 0.0 && project.getZoomY() != 0.0) {
                imageView.setScaleAndCenter((float) project.getZoomScale(), new PointF((float) project.getZoomX(), (float) project.getZoomY()));
            }
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // A frame drawable id of -1 means no texture: plain colour is used.
                    if (project.getFrameDrawable() != -1) {
                        setCropFill(project.getFrameDrawable());
                    }
                    // For a saved picture with the original ratio this returns at once; other
                    // ratios recompute the sizes from the restored values.
                    applyRatio();
                }
            });
            container.setVisibility(View.VISIBLE);
        } else if (!fromSaved) {
            // A new picture gets its default zoom and its first save here, after the first layout.
            imageView.applyDefaultScale();
            saveProject();
        }
    }

    /**
     * Removes only the views; the project row and the image file are kept, unlike close.
     */
    public void release() {
        removeViews();
    }

    public void resetRotation() {
        setRotationAndSave(0f);
        positionLabel();
    }

    public void rotateBy45() {
        // Steps by 45 degrees and wraps to 0 at a full turn: 315 becomes 360, which is stored as
        // 0.
        setRotationAndSave(container.getRotation() + 45.0f >= 360.0f ? 0f : container.getRotation() + 45.0f);
    }

    public void setRotationDegrees(int degrees) {
        setRotationAndSave(degrees);
    }

    public void setRotationSilently(int degrees) {
        setRotation(degrees, false);
    }

    /**
     * Setting a colour clears the frame drawable id to -1, so restoreCrop will not put a texture
     * back. In round mode, a mutated copy of the round shape is coloured so that other users of
     * the resource are not changed.
     */
    public void setFillColor(int color) {
        fillColor = color;

        if (round) {
            fillLayer.setColor(color);
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            background.mutate();
            background.setColor(fillColor);
            fillLayer.setBackground(background);
        } else {
            fillLayer.setColor(color);
        }

        project.setFrameDrawable(-1);
        project.setFrameColor(color);
        saveProject();
    }

    public void setFillInset(int value) {
        applyFillInset(value, true);
    }

    public void setFillInsetSilently(int value) {
        applyFillInset(value, false);
    }

    /**
     * Takes display units unless fromPixels is true. cm uses value * wallSize[0] / wallWidthCm and
     * inches add a factor of 2.54, which is the inverse of getRealHeight. The result is rounded to
     * whole pixels.
     */
    public int setCropHeight(double value, boolean fromPixels, boolean withSave) {
        double size = value;
        if (!fromPixels) {
            size = useCm
                    ? Math.round(value * activity.wallSize[0] / activity.wallWidthCm)
                    : Math.round(value * activity.wallSize[0] / activity.wallWidthCm * 2.54);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only the height is written into the shared params object; the width and the strip view's
        // size follow from the same object.
        params.height = (int) size;
        imageView.setLayoutParams(params);
        // The new pixel size already includes the old scale, so the scale returns to 1 and the
        // touch handler's scale is reset to match.
        container.setScaleY(1.0f);
        touchHandler.resetScaleY();
        ratioButton = null;
        // The labels and the drawable refresh wait for the next layout, because getRealHeight
        // reads measured sizes that change only then.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshLabels();
                positionLabel();
                fillLayer.refreshDrawable();
                if (withSave) {
                    saveCropState(true);
                }
            }
        });
        // Returns the pixel height that was applied. Example: 100 cm with wallSize[0] 600 and
        // wallWidthCm 200 gives 300.
        return (int) size;
    }

    public void setHeight(double height, boolean inPixels) {
        setCropHeight(height, inPixels, true);
    }

    public void setRatio(Ratio ratio) {
        this.ratio = ratio;
        applyRatio();
    }

    /**
     * The width counterpart of setCropHeight, with the same conversion, the same reset of the
     * horizontal scale and the same deferred refresh and save.
     */
    public int setCropWidth(double value, boolean fromPixels, boolean withSave) {
        double size = value;
        if (!fromPixels) {
            size = useCm
                    ? Math.round(value * activity.wallSize[0] / activity.wallWidthCm)
                    : Math.round(value * activity.wallSize[0] / activity.wallWidthCm * 2.54);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) size;
        imageView.setLayoutParams(params);
        container.setScaleX(1.0f);
        touchHandler.resetScaleX();
        ratioButton = null;
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshLabels();
                positionLabel();
                fillLayer.refreshDrawable();
                if (withSave) {
                    saveCropState(true);
                }
            }
        });
        return (int) size;
    }

    public void setWidth(double width, boolean inPixels) {
        setCropWidth(width, inPixels, true);
    }

    /**
     * Decodes twice: first for bounds only, to choose a power-of-two sample size, then the sampled
     * bitmap itself. The stored sizes are the sampled ones. An IOException or a null stream or
     * bitmap leaves all four fields unchanged.
     */
    public void loadImageSize(Uri uri, int reqWidth, int reqHeight) {
        try {
            InputStream readStream = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(readStream, new Rect(-1, -1, -1, -1), options);
            readStream.close();
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            InputStream bitmapStream = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = false;
            Bitmap loaded = BitmapFactory.decodeStream(bitmapStream, null, options);
            bitmapStream.close();
            heightValue = loaded.getHeight();
            imageHeight = heightValue;
            widthValue = loaded.getWidth();
            imageWidth = widthValue;
        } catch (IOException | NullPointerException fnfEx) {
        }
    }

    /**
     * Labels are updated at once and again after the label's next layout, because the new text
     * changes the label's width, which positionLabel uses for centring. The activity is told about
     * the new unit.
     */
    public void toggleUnits() {
        useCm = !useCm;
        activity.unitWidthTextView.setText((useCm) ? "cm" : "in");
        activity.unitHeightTextView.setText((useCm) ? "cm" : "in");
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sizeLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshLabels();
                positionLabel();
            }
        };
        sizeLabel.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        refreshLabels();
        positionLabel();
        activity.setCmUnits(useCm);
    }


    /**
     * RATIO_UNSELECTED has no case in applyRatio, so choosing it writes back the current sizes
     * unchanged.
     */
    public enum Ratio {
        RATIO_UNSELECTED,
        RATIO_ORIGINAL,
        RATIO_1_1,
        RATIO_1_2,
        RATIO_3_4,
        RATIO_5_4,
        RATIO_16_9
    }

    /**
     * Names the sides of clipView that applyCorner pads; ALL pads every side and NONE pads none.
     */
    public enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        ALL,
        NONE
    }

    /**
     * The mat colour fills innerFrame: a mutated round shape in round mode, a plain colour
     * otherwise.
     */
    public void setMatColor(int color) {
        matColor = color;
        if (round) {
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            background.mutate();
            background.setColor(matColor);
            innerFrame.setBackground(background);
        } else {
            innerFrame.setBackgroundColor(color);
        }
        project.setMatColor(color);
        saveProject();
    }

    public void setInnerInset(int value) {
        applyInnerInset(value, true);
    }

    /**
     * Order: the views go first, then the file check is started, and the row is deleted. The file
     * check leaves out this row by its uuid.
     */
    public void close() {
        removeViews();
        deleteFileIfUnused();
        viewModel.deletePicture(project);
    }

    public void setInnerInsetSilently(int value) {
        applyInnerInset(value, false);
    }

    /**
     * Used after the background copy, so the view switches from the picked uri to the internal
     * file.
     */
    public void setImageUri(Uri uri) {
        imageUri = uri;
        imageView.setImage(ImageSource.uri(uri));
    }

    /**
     * Clears the selection look and hides every editing menu of the activity. The outer frame
     * keeps its round shape in round mode but turns transparent.
     */
    public void hideControls() {
        handleView.setVisibility(View.INVISIBLE);
        if (round) {
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            if (background != null) {
                background.mutate();
                background.setColor(Color.TRANSPARENT);
                outerFrame.setBackground(background);
            }
        } else {
            outerFrame.setBackgroundColor(Color.TRANSPARENT);
        }
        activity.resizeMenu.setVisibility(View.INVISIBLE);
        activity.frameMenu.setVisibility(View.INVISIBLE);
        activity.framesSelectMenu.setVisibility(View.INVISIBLE);
        activity.shadowMenu.setVisibility(View.INVISIBLE);
        activity.bottomMenu.setVisibility(View.INVISIBLE);
        activity.adjustMenu.setVisibility(View.INVISIBLE);
        activity.coverFrame.setVisibility(View.INVISIBLE);
        frameView.setHighlighted(false);
        selected = false;
    }

    /**
     * PNG mode makes every frame layer transparent and hides clipView. Turning it off restores the
     * mat and frame colours from the fields, in round shapes in round mode.
     */
    public void setPng(boolean value) {
        png = value;
        if (value) {
            outerFrame.setBackgroundColor(Color.TRANSPARENT);
            innerFrame.setBackgroundColor(Color.TRANSPARENT);
            fillLayer.setBackgroundColor(Color.TRANSPARENT);
            clipView.setVisibility(View.INVISIBLE);
            System.out.println("IS PNG");
        } else {
            innerFrame.setBackgroundColor(getMatColor());
            fillLayer.setBackgroundColor(getFillColor());
            // Round mode gets its round layers back.
            if (round) {
                setRound(true, false);
            }
            clipView.setVisibility(View.VISIBLE);
            System.out.println("IS NOT PNG");
        }
        // The mode is saved each time, including the call from initPngMode on load.
        project.setPngMode(value);
        saveProject();
    }

    /**
     * The accent-coloured outer frame shows through the mat padding as a selection outline. A
     * background on the image, if there is one, is darkened with a gray multiply filter, through
     * BlendModeColorFilter from API 29 and PorterDuff before that.
     */
    public void showControls() {
        handleView.setVisibility(View.VISIBLE);
        activity.bottomMenu.setVisibility(View.VISIBLE);
        if (imageView.getBackground() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter colorFilter = new BlendModeColorFilter(Color.GRAY, BlendMode.MULTIPLY);
                imageView.getBackground().setColorFilter(colorFilter);
            } else {
                imageView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
        if (round) {
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            background.mutate();
            background.setColor(context.getResources().getColor(R.color.colorAccent));
            outerFrame.setBackground(background);
        } else {
            outerFrame.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }
        frameView.setHighlighted(true);
        selected = true;
    }

    /**
     * Both values are read before either setter runs; each setter then converts back to pixels and
     * saves after layout.
     */
    public void swapWidthAndHeight() {
        double newHeight = getRealWidth();
        double newWidth = getRealHeight();
        setHeight(newHeight, false);
        setWidth(newWidth, false);
    }

    /**
     * Stores the drawable id, which restoreCrop puts back after layout when it is not -1.
     */
    public void setCropFill(int drawableId) {
        fillLayer.setDrawable(drawableId);
        project.setFrameDrawable(drawableId);
        saveProject();
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillDrawable() {
        return fillLayer.getDrawable();
    }

    public int getFrameInset() {
        return frameInset;
    }

    public void setRoundAndSave(boolean value) {
        setRound(value, true);
    }

    /**
     * Uses the same pixels-per-centimetre factor as getRealWidth, taken from the wall's width, for
     * the vertical side too.
     */
    public double getRealHeight() {
        double size = container.getScaleY() == 0 ? 1.0f * imageView.getMeasuredHeight() : container.getScaleY() * imageView.getMeasuredHeight();
        return useCm ? size / activity.wallSize[0] * activity.wallWidthCm : size / (double) activity.wallSize[0] * activity.wallWidthCm / 2.54;
    }

    /**
     * Round mode gives each layer its own mutated copy of the round shape in its colour, and masks
     * the image with DST_IN so only pixels inside the shape remain. Turning it off clears the
     * mask, restores flat colours and enables zoom. The frame drawable id is cleared to -1 in
     * round mode but is only saved when persist is true.
     */
    public void setRound(boolean value, boolean persist) {
        if (value) {
            clipView.setRound(true);
            maskView.setPorterDuffXferMode(PorterDuff.Mode.DST_IN);
            maskView.setMask(ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null));
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            if (background != null) {
                background.mutate();
                background.setColor(Color.TRANSPARENT);
                frameView.setBackground(background);
            }
            GradientDrawable background2 = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            if (background2 != null) {
                background2.mutate();
                background2.setColor(fillColor);
                fillLayer.setBackground(background2);
                project.setFrameDrawable(-1);
            }
            GradientDrawable background3 = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            if (background3 != null) {
                background3.mutate();
                background3.setColor(matColor);
                innerFrame.setBackground(background3);
            }
            GradientDrawable background4 = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round, null);
            if (background4 != null) {
                background4.mutate();
                background4.setColor(Color.TRANSPARENT);
                outerFrame.setBackground(background4);
            }
        } else {
            clipView.setRound(false);
            maskView.clearMask();
            frameView.setBackgroundColor(Color.TRANSPARENT);
            fillLayer.setBackgroundColor(fillColor);
            innerFrame.setBackgroundColor(matColor);
            outerFrame.setBackgroundColor(Color.TRANSPARENT);
            imageView.setZoomEnabled(true);
        }
        round = value;
        if (persist) {
            project.setRound(value);
            saveProject();
        }
    }

    /**
     * Starting values: new editors begin with the original ratio, and new pictures with padding on
     * all corners.
     */
    public static class Defaults {
        static final Ratio defaultRatio = Ratio.RATIO_ORIGINAL;
        static final Corner defaultCorner = Corner.ALL;
    }

    /**
     * Builds editors either from a freshly picked uri or from a saved Picture row.
     */
    public static class ImageLoader {

        /**
         * Copies in 1 KB chunks until read returns -1 at end of stream. Both streams are closed,
         * also when reading or writing fails.
         */
        private static void copyStream(InputStream inputStream, File destFile) throws IOException {
            try (InputStream in = inputStream; FileOutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }

        // Copies the picked image into the project's pictures folder, then points the editor at the copy.
        private static void copyInBackground(Activity activity, ImageEditor editor, Uri originalUri, long projectId) {
            // Runs off the main thread. On success the editor is switched to the copy on the UI
            // thread; on failure the error message is shown as a toast and the editor keeps the
            // original uri.
            Runnable runnable = () -> {
                File picturesDir = ProjectStore.getPicturesDir(activity.getApplicationContext(), projectId);
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                // The copy is named by getFileName, the same name that create stores in the
                // project, so load and getImageFile find it later.
                File internalFile = new File(picturesDir, getFileName(activity.getApplicationContext(), originalUri));
                try {
                    copyStream(
                            activity.getContentResolver().openInputStream(originalUri),
                            internalFile
                    );
                    Uri internalUri = Uri.fromFile(new File(internalFile.getAbsolutePath()));
                    activity.runOnUiThread(() -> editor.setImageUri(internalUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            };
            new Thread(runnable).start();
        }

        public static ImageEditor create(WallActivity activity, long projectId, Uri originalUri) {
            // The file name and the PNG flag are derived from the picked uri.
            Picture project = new Picture(
                    projectId,
                    getFileName(activity.getApplicationContext(), originalUri),
                    0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                    1.0, false, 0, Color.BLACK, Color.WHITE, 0, Color.WHITE,
                    4, Defaults.defaultCorner, isPngUri(activity.getApplicationContext(), originalUri));
            // The insert runs on the calling thread, and its return value becomes the picture's
            // uuid, which deleteFileIfUnused uses to leave this row out.
            project.setUuid(AppDatabase.getInstance(activity.getApplicationContext()).pictureDao().insert(project));
            // The editor starts on the original uri so the picture shows at once, while the copy
            // is still being made.
            ImageEditor editor = new ImageEditor(activity,
                    originalUri,
                    project,
                    false);
            copyInBackground(activity, editor, originalUri, projectId);
            return editor;
        }

        private static String getFileName(Context context, Uri uri) {
            String fileName = "";
            // File uris are read directly from their path; others are resolved through the
            // document provider.
            DocumentFile documentFile = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? DocumentFile.fromFile(new File(uri.getPath())) : DocumentFile.fromSingleUri(context, uri);
            if (documentFile != null) {
                fileName = documentFile.getName();
                if (fileName != null) {
                    // Only the last path segment is kept, and ".." becomes empty. If the provider
                    // reports no name, null is returned; if there is no document file at all, the
                    // result is empty.
                    fileName = new File(fileName).getName();
                    if (fileName.equals("..")) {
                        fileName = "";
                    }
                }
            }
            return fileName;
        }

        /**
         * Judges by MIME type; a file uri's type comes from its extension. An unknown type gives false.
         */
        private static boolean isPngUri(Context context, Uri uri) {
            ContentResolver cR = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // A file uri's MIME type comes from its extension; other uris ask the content
            // resolver. Either way the type is turned back into an extension, and only "png"
            // counts.
            String type = mime.getExtensionFromMimeType(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) : cR.getType(uri));
            if (type != null) {
                return type.equals("png");
            }
            return false;
        }

        /**
         * Opens the internal copy stored under the project id and the name, and restores the saved
         * crop with fromSaved set.
         */
        public static ImageEditor load(WallActivity activity, Picture project) {
            // The uri points at the internal copy, not at the originally picked file.
            File picturesDir = ProjectStore.getPicturesDir(activity.getApplicationContext(), project.getProjectId());
            File file = new File(picturesDir, project.getName());
            Uri uri = Uri.fromFile(file);
            return new ImageEditor(activity, uri, project, true);
        }

    }

}
