/*
 * Lets the user turn a screen-sized decoded copy of a photo in 90-degree steps and toggle a
 * grayscale filter, then save the result. Every tap re-renders from the untouched source bitmap
 * with the current rotation and gray flag, so edits never stack on an earlier render. save()
 * renders once more, writes a JPEG into the user image folder, registers it with the local album
 * service and returns its path to the caller.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.util.BitmapSaver;
import app.util.FileUtils;

/**
 * Edits a copy of a photo ("key_filter_image_path"): turn it by quarter turns, optionally in
 * black and white. Save writes the copy into the phone album and returns its path as
 * "key_save_image_path" (RESULT_OK).
 */
public class ImageEditActivity extends BaseActivity {
    public String srcPath;
    public Bitmap source;
    public int rotation;
    public boolean gray;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        srcPath = getIntent().getStringExtra("key_filter_image_path");
        imageView = findViewById(R.id.iv_edit_image);
        ((TextView) findViewById(R.id.tv_title)).setText(FileUtils.getFileName(srcPath));
        TextView save = findViewById(R.id.tv_action);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_rotate).setOnClickListener(v -> {
            // Cycles 0, 90, 180, 270 and back to 0, e.g. 270 + 90 = 360, and 360 % 360 = 0.
            rotation = (rotation + 90) % 360;
            imageView.setImageBitmap(render());
        });
        findViewById(R.id.tv_filter_gray).setOnClickListener(v -> {
            gray = !gray;
            imageView.setImageBitmap(render());
        });
        // Decoded against the screen's width and height, so both the preview and the saved file
        // come from this sampled bitmap, not from the file at full size.
        source = BitmapSaver.decodeSampled(srcPath, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // If decoding fails the activity closes, so render() is never reached with a null source.
        if (source == null) {
            showToast(R.string.file_unreadable);
            finish();
            return;
        }
        imageView.setImageBitmap(source);
    }

    /** The source with the current rotation and filter applied. */
    public final Bitmap render() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The rotation matrix makes createBitmap return a turned copy whose width and height swap
        // at 90 and 270 degrees; the true flag smooths the turned pixels.
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (!gray) {
            return turned;
        }
        // The gray pass draws the turned bitmap through a saturation-0 color matrix onto a fresh
        // ARGB_8888 bitmap of the same size.
        Bitmap out = Bitmap.createBitmap(turned.getWidth(), turned.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(turned, 0, 0, paint);
        return out;
    }

    public final void save() {
        // The name is the source's base name plus _edit_ and the current milliseconds, e.g. IMG_1
        // saved at 123 ms becomes IMG_1_edit_123.jpg, so saves made at different moments never
        // overwrite each other.
        String path = StorageMgr.USER_IMG_PATH + FileUtils.getBaseName(srcPath) + "_edit_" + System.currentTimeMillis() + ".jpg";
        FileUtils.ensureDirExists(StorageMgr.USER_IMG_PATH);
        // On a failed write nothing is registered and the activity stays open, so the user can try
        // again.
        if (!BitmapSaver.save(render(), path)) {
            showToast(R.string.comm_msg_save_failed);
            return;
        }
        // Registers the new file with the local album so its lists include it.
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(path);
        showToast(R.string.comm_msg_save_success);
        setResult(RESULT_OK, new Intent().putExtra("key_save_image_path", path));
        finish();
    }
}
