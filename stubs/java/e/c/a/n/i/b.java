// Stand-in for an obfuscated disk-cache strategy type of the image loader (name kept as written);
// hands on to Glide's DiskCacheStrategy.
package e.c.a.n.i;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class b {
    public static final b NONE = new b(DiskCacheStrategy.NONE);

    public final DiskCacheStrategy strategy;

    private b(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
