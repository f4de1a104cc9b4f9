// Stand-in for an obfuscated image request builder (name kept as written); hands on to Glide 4.16.
package e.c.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

import e.c.a.n.i.b;

public class f_2<T> {
    private RequestBuilder<Drawable> request;

    f_2(RequestBuilder<Drawable> request) {
        this.request = request;
    }

    /** No animation on load. */
    public f_2<T> N() {
        request = request.dontAnimate();
        return this;
    }

    /** Override size; Integer.MIN_VALUE keeps the original size. */
    public f_2<T> G(int width, int height) {
        request = request.override(width, height);
        return this;
    }

    public f_2<T> C(b strategy) {
        request = request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** Skip the memory cache. */
    public f_2<T> D() {
        request = request.skipMemoryCache(true);
        return this;
    }

    public void o(ImageView target) {
        request.into(target);
    }
}
