// Stand-in for an obfuscated image loader entry point (name kept as written); hands on to Glide 4.16.
package e.c.a;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class g_2 {
    private final RequestManager manager;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    public static g_2 s(Context context) {
        return new g_2(Glide.with(context));
    }

    public f_2<Object> r(Object model) {
        return new f_2<>(manager.load(model));
    }

    public f_2<String> s(String url) {
        return new f_2<>(manager.load(url));
    }
}
