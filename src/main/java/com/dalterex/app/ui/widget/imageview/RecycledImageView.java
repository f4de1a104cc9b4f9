/*
 * The bitmap behind the current drawable is found only when that drawable is a BitmapDrawable. Any
 * other drawable gives null, so it is never skipped in onDraw and never recycled.
 */
package com.dalterex.app.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that recycles its bitmap when it leaves the window and never draws a recycled one. */
public class RecycledImageView extends ImageView {

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap currentBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = currentBitmap();
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bitmap = currentBitmap();
        // The drawable is cleared before recycling so the view no longer refers to the freed
        // bitmap. The check in onDraw covers a bitmap that some other owner recycled while it was
        // still set here.
        setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
