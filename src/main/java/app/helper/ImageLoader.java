/*
 * Loads images into an ImageView through Glide, with a plain variant and one that bypasses both
 * caches.
 */
package app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    public static <T> void loadImage(Context context, T model, ImageView imageView) {
        // A null target ends the call quietly, so no request is started for a missing view.
        if (imageView == null) {
            return;
        }
        Glide.with(context)
                .load(model)
                .into(imageView);
    }

    public static void loadImageNoDiskCache(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(url)
                .dontAnimate();
        // Original size, no disk cache and a skipped memory cache together mean each call fetches
        // and decodes the source again rather than reusing a cached copy.
        request = request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request = request.skipMemoryCache(true);
        request.into(imageView);
    }
}
