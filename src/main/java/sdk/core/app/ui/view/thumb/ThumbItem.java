package sdk.core.app.ui.view.thumb;

import android.graphics.Bitmap;

/**
 * One thumbnail: an image file and, when already decoded, its bitmap.
 */
public class ThumbItem {
    public String path;
    public Bitmap bitmap;

    public ThumbItem(String path) {
        this.path = path;
    }
}
