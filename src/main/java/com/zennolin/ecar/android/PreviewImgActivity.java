/*
 * Shows a picture file passed as the "photoUrl" extra, lets the user zoom and rotate it, and saves
 * the result over that same file. The decoded original in bmp is never changed: each zoom or
 * rotate click updates the running scale factors or angle and rebuilds lastBmp from bmp with one
 * Matrix, so resampling does not pile up across steps. Each rebuild swaps the shown ImageView in
 * layoutImage for a new one whose id counts up from 1. Send writes lastBmp as PNG to the source
 * path and, when the "updateheadview" extra is "true", returns that path with RESULT_OK.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreviewImgActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DisplayImage";

    private Button btnRotateLeft;

    private Button btnRotateRight;

    /**
     * Total rotation in degrees, changed by 45 per click and never wrapped, e.g. three right turns
     * give 135.
     */
    private float angleValue;

    /**
     * The original decode of tmpImgUrl; it stays null when the file could not be read, and onClick
     * then ignores every button except btnHistory.
     */
    private Bitmap bmp;

    /**
     * Screen size in pixels, used only by big() to cap zooming at five screens.
     */
    private int displayWidth;

    private int displayHeight;

    private Button btnZoomOut;

    private Button btnZoomIn;

    private FrameLayout cropLayout;

    private Button btnHistory, btnSend;

    private ImageView mImageView;

    /**
     * Id of the picture view now in layoutImage: 0 means the inflated mImageView is still there,
     * any other value names the view the last rebuild added.
     */
    private int id = 0;

    /**
     * Running scale factors applied to bmp on each rebuild; both change together by the same
     * factor. They start at 1, but initCtrls calls small() at once, so the first scale shown is
     * 0.8.
     */
    private float scaleWidth = 1.0f;

    private float scaleHeight = 1.0f;

    private LinearLayout layoutImage;

    boolean[] share_notify;

    private String tmpImgUrl;

    /**
     * The latest transformed bitmap, which showRemark saves.
     */
    private Bitmap lastBmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimg);
        share_notify = new boolean[5];
        initCtrls();

    }

    private void initCtrls() {
        cropLayout = (FrameLayout) findViewById(R.id.cropimage_fl);
        btnZoomOut = (Button) findViewById(R.id.cropimage_zoomout);
        btnZoomIn = (Button) findViewById(R.id.cropimage_zoomin);
        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnSend = (Button) findViewById(R.id.btnSend);
        mImageView = (ImageView) findViewById(R.id.cropimage_origin_iv);
        layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
        mImageView.setDrawingCacheEnabled(true);

        mImageView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));

        mImageView.layout(0, 0, layoutImage.getMeasuredWidth(),
                mImageView.getMeasuredHeight());

        mImageView.buildDrawingCache();

        btnRotateLeft = (Button) findViewById(R.id.left_rotate);
        btnRotateRight = (Button) findViewById(R.id.right_rotate);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        angleValue = 0.0f;

        btnHistory.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);

        btnHistory.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        btnZoomOut.setOnClickListener(this);
        btnZoomIn.setOnClickListener(this);

        btnRotateLeft.setOnClickListener(this);
        btnRotateRight.setOnClickListener(this);

        // With no extras or an empty "photoUrl", nothing is shown and bmp stays null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            tmpImgUrl = bundle.getString("photoUrl");
            if (tmpImgUrl != null && !"".equals(tmpImgUrl)) {
                mImageView.setVisibility(View.VISIBLE);
                if (bmp != null) {
                    bmp.recycle();
                }
                bmp = BitmapFactory.decodeFile(tmpImgUrl);
                lastBmp = bmp;
                mImageView.setImageBitmap(bmp);
                if (bmp != null) {// null when the file is missing or unreadable
                    small();
                }
            }
        }

    }

    /**
     * 缩小
     */
    private void small() {
        // Multiplies both factors by 0.8, e.g. 1.0 to 0.8 to 0.64, rebuilds from the original and
        // turns zoom-in back on in case big() turned it off.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);

        final double scale = 0.8;
        scaleWidth *= scale;
        scaleHeight *= scale;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(angleValue);

        lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);

        // The first rebuild removes the inflated mImageView; each later one finds the view added
        // last by its id and removes it, so layoutImage keeps one picture view.
        if (id == 0) {
            layoutImage.removeView(mImageView);
        } else {
            ImageView oldImage = (ImageView) findViewById(id);
            layoutImage.removeView(oldImage);
        }

        // The new view takes the next id, giving 1, 2, 3 and so on across all zoom and rotate
        // rebuilds.
        id = id + 1;
        ImageView imageView = new ImageView(this);
        imageView.setId(id);
        imageView.setImageBitmap(lastBmp);
        layoutImage.addView(imageView);

        Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()
                + ", imageView.getHeight() = " + imageView.getHeight());

        // Replaces the window content with cropLayout after each rebuild.
        setContentView(cropLayout);

        btnZoomIn.setEnabled(true);
        btnZoomIn.setTextColor(Color.MAGENTA);

    }

    /**
     * 放大
     */
    private void big() {
        // Multiplies both factors by 1.25 and rebuilds; afterwards zoom-in is turned off if one
        // more step would pass three times the bitmap size or five times the screen size.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
        final double scale = 1.25;
        scaleWidth *= scale;
        scaleHeight *= scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(angleValue);
        lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
        if (id == 0) {
            layoutImage.removeView(mImageView);
        } else {
            ImageView oldImage = (ImageView) findViewById(id);
            layoutImage.removeView(oldImage);
        }
        id = id + 1;
        ImageView imageView = new ImageView(this);
        imageView.setId(id);

        imageView.setImageBitmap(lastBmp);
        layoutImage.addView(imageView);
        setContentView(cropLayout);

        // 超过原图 3 倍或屏幕 5 倍时禁止继续放大
        if (((scaleWidth * scale) * bmpWidth > (bmpWidth * 3))
                || ((scaleHeight * scale) * bmpHeight > (bmpHeight * 3))
                || ((scaleWidth * scale) * bmpWidth > (displayWidth * 5))
                || ((scaleHeight * scale) * bmpHeight > (displayHeight * 5))) {
            btnZoomIn.setEnabled(false);
            btnZoomIn.setTextColor(Color.GRAY);
        } else {
            btnZoomIn.setEnabled(true);
            btnZoomIn.setTextColor(Color.MAGENTA);
        }

    }

    @Override
    public void onClick(View v) {
        if (bmp == null && v.getId() != R.id.btnHistory) {// no picture was read: nothing to zoom, turn or send
            return;
        }

        switch (v.getId()) {
            case R.id.btnHistory:
                finish();
                break;
            case R.id.btnSend:
                showRemark();
                break;
            case R.id.left_rotate:
                leftRotate();
                break;
            case R.id.right_rotate:
                rightRotate();
                break;
            case R.id.cropimage_zoomout:
                small();
                break;
            case R.id.cropimage_zoomin:
                big();
                break;
        }
    }

    /**
     * 顺时针
     */
    public void rightRotate() {
        // Adds 45 degrees and rebuilds at the current scale. createBitmap sizes the output to the
        // bounds of the turned image, so at 45 degrees a 100 x 100 picture at scale 1 comes out
        // about 141 x 141.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);

        angleValue += 45f;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(angleValue);
        lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);

        if (id == 0) {
            layoutImage.removeView(mImageView);
        } else {
            ImageView oldImage = (ImageView) findViewById(id);
            layoutImage.removeView(oldImage);
        }

        id = id + 1;
        ImageView imageView = new ImageView(this);
        imageView.setId(id);

        imageView.setImageBitmap(lastBmp);
        layoutImage.addView(imageView);

        Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()
                + ", imageView.getHeight() = " + imageView.getHeight());

        setContentView(cropLayout);
    }

    /**
     * 逆时针
     */
    public void leftRotate() {
        // Same rebuild as rightRotate with the angle lowered by 45 degrees, e.g. from 0 to -45; a
        // left turn followed by a right turn gives back the starting picture.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);

        angleValue -= 45f;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(angleValue);
        lastBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true);

        if (id == 0) {
            layoutImage.removeView(mImageView);
        } else {
            ImageView oldImage = (ImageView) findViewById(id);
            layoutImage.removeView(oldImage);
        }

        id = id + 1;
        ImageView imageView = new ImageView(this);
        imageView.setId(id);

        imageView.setImageBitmap(lastBmp);
        layoutImage.addView(imageView);

        Log.i(TAG, "imageView.getWidth() = " + imageView.getWidth()
                + ", imageView.getHeight() = " + imageView.getHeight());

        setContentView(cropLayout);
    }

    /**
     * Saves lastBmp over the source path first, so the file changes even when the screen stays
     * open. Only an "updateheadview" extra equal to "true" ends the activity, returning that same
     * path under "photoUrl".
     */
    public void showRemark() {
        writeBitmap(tmpImgUrl, lastBmp);

        Bundle bun = this.getIntent().getExtras();
        if (bun != null) {
            String isUpdateHeadview = bun.getString("updateheadview");
            if (isUpdateHeadview != null && isUpdateHeadview.equals("true")) {
                this.setResult(RESULT_OK, new Intent().putExtra("photoUrl", tmpImgUrl));
                finish();
            }
        }

    }

    /**
     * Writes PNG whatever the file's extension and replaces the whole file; open or write errors
     * are only printed, and nothing is returned to the caller.
     */
    void writeBitmap(String url, Bitmap bp) {
        File file = new File(url);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (bp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
