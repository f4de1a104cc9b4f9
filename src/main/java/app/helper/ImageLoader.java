package app.helper;

import android.content.Context;
import android.widget.ImageView;

import e.c.a.f_2;
import e.c.a.g_2;
import e.c.a.n.i.b;

public class ImageLoader {

    /**
     * Returns without loading anything when the target view is null, so callers do not need to
     * check it first.
     */
    public static <T> void loadImage(Context context, T model, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        g_2.s(context)
                .r(model)
                .o(imageView);
    }

    /**
     * The same null-view early return as loadImage applies here.
     */
    public static void loadImageNoDiskCache(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        f_2<String> request = g_2.s(context)
                .s(url)
                .N();
        request.G(Integer.MIN_VALUE, Integer.MIN_VALUE);
        request.C(b.NONE);
        request.D();
        request.o(imageView);
    }
}
