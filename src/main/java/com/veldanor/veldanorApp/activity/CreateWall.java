package com.veldanor.veldanorApp.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.PictureDao2;
import com.veldanor.veldanorApp.data.RoomPicture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a wall and takes its measure: a line drawn on the wall and the real length (cm) typed for
 * it. The row in room_picture keeps the line's length as a fraction of the wall's width in
 * line_width and the typed length in line_real_width, so WallActivity's scale
 * line_real_width / line_width is the real width of the whole wall.
 * The result intent always carries the "Mode" extra: RESULT_OK after a save, else RESULT_CANCELED.
 */
public class CreateWall extends AppCompatActivity {

    public enum WallMode { CREATE, EDIT, CREATE_UNMEASURED }

    private WallMode mode;
    private Uri photoUri;
    private String roomPath;
    private boolean appWall;
    private RoomPicture room;

    private ImageView wallView;
    private EditText realWidthEdit;
    private Bitmap wallBitmap;
    private Bitmap lineBitmap;
    // line end points in pixels of wallBitmap
    private float[] line = new float[4];
    private double lineWidth;
    private double positionX;
    private double positionY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wall);
        mode = (WallMode) getIntent().getSerializableExtra("Mode");
        photoUri = getIntent().getData();
        roomPath = getIntent().getStringExtra("RoomPath");
        appWall = getIntent().getBooleanExtra("AppWall", false);
        // Leaving without a save returns this.
        setResult(RESULT_CANCELED, resultIntent());

        wallView = findViewById(R.id.iv_create_wall);
        realWidthEdit = findViewById(R.id.et_real_width);
        Button saveButton = findViewById(R.id.btn_save_wall);
        saveButton.setOnClickListener(this::onSaveClick);

        if (mode != WallMode.CREATE) {
            room = AppDatabase.getInstance(this).pageDao().getByFileName(getRoomKey());
            if (room != null) {
                lineWidth = room.getLineWidth();
                positionX = room.getPositionX();
                positionY = room.getPositionY();
                realWidthEdit.setText(String.valueOf(room.getLineRealWidth()));
            }
        }

        try {
            wallBitmap = loadWall();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.no_ram_space, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, String.format(getString(R.string.some_went_wrong), ex.getMessage()), Toast.LENGTH_LONG).show();
        }
        if (wallBitmap == null) {
            finish();
            return;
        }
        lineBitmap = wallBitmap.copy(Bitmap.Config.ARGB_8888, true);
        wallView.setImageBitmap(lineBitmap);
        wallView.setOnTouchListener(this::onWallTouch);
    }

    private Intent resultIntent() {
        Intent data = new Intent();
        data.putExtra("Mode", mode);
        return data;
    }

    /**
     * User walls are keyed by their file name, app walls by the name they were passed with.
     */
    private String getRoomKey() {
        return appWall ? roomPath : roomPath.substring(roomPath.lastIndexOf("/") + 1);
    }

    private File getUserWallsDir() {
        return new ContextWrapper(getApplicationContext()).getDir("userWalls", Context.MODE_PRIVATE);
    }

    private InputStream openWall() throws Exception {
        if (mode == WallMode.CREATE)
            return getContentResolver().openInputStream(photoUri);
        if (!appWall)
            return new FileInputStream(roomPath);
        // App walls are bundled drawables, or downloaded files in premiumWalls.
        int resId = getResources().getIdentifier(roomPath.replace(".jpg", ""), "drawable", getPackageName());
        if (resId != 0)
            return getResources().openRawResource(resId);
        File premiumWallsDir = new ContextWrapper(getApplicationContext()).getDir("premiumWalls", Context.MODE_PRIVATE);
        return new FileInputStream(new File(premiumWallsDir, roomPath));
    }

    /**
     * Decodes the wall at most 2048 pixels wide or high; the measure is taken as a fraction of the
     * width, so the sampling does not change it.
     */
    private Bitmap loadWall() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openWall()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = openWall()) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Draws the line from where the finger went down to where it is.
     */
    private boolean onWallTouch(View view, MotionEvent event) {
        // from view coordinates to drawable units, then to bitmap pixels
        Matrix inverse = new Matrix();
        wallView.getImageMatrix().invert(inverse);
        float[] point = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(point);
        float scale = lineBitmap.getWidth() / (float) wallView.getDrawable().getIntrinsicWidth();
        point[0] *= scale;
        point[1] *= scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                line[0] = point[0];
                line[1] = point[1];
                // falls through: the line starts as a point
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                line[2] = point[0];
                line[3] = point[1];
                drawLine();
                break;
        }
        return true;
    }

    private void drawLine() {
        Canvas canvas = new Canvas(lineBitmap);
        canvas.drawBitmap(wallBitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(Math.max(3f, wallBitmap.getWidth() / 200f));
        canvas.drawLine(line[0], line[1], line[2], line[3], paint);
        wallView.invalidate();

        lineWidth = Math.hypot(line[2] - line[0], line[3] - line[1]) / wallBitmap.getWidth();
        positionX = line[0] / wallBitmap.getWidth();
        positionY = line[1] / wallBitmap.getHeight();
    }

    private void onSaveClick(View view) {
        double realWidth;
        try {
            realWidth = Double.parseDouble(realWidthEdit.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            realWidth = 0;
        }
        if (lineWidth <= 0 || realWidth <= 0) {
            Toast.makeText(this, R.string.create_wall_no_measure, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            PictureDao2 dao = AppDatabase.getInstance(this).pageDao();
            if (mode == WallMode.CREATE) {
                // The photo is copied into userWalls under a new name.
                String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                try (InputStream in = openWall(); OutputStream out = new FileOutputStream(new File(getUserWallsDir(), fileName))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                }
                dao.insert(new RoomPicture(fileName, true, -1, lineWidth, realWidth, positionX, positionY, false));
            } else if (room == null) {
                dao.insert(new RoomPicture(getRoomKey(), !appWall, -1, lineWidth, realWidth, positionX, positionY, false));
            } else {
                room.setLineWidth(lineWidth);
                room.setLineRealWidth(realWidth);
                room.setPositionX(positionX);
                room.setPositionY(positionY);
                dao.update(room);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, String.format(getString(R.string.some_went_wrong), ex.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, resultIntent());
        finish();
    }
}
