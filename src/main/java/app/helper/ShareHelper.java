/*
 * Shares a local file through the system chooser. One stateless shared instance serves all
 * callers, and the shorter share overload passes the app's fixed provider authority to the full
 * one. That method builds a content URI for the file, sets a MIME type from the share type and
 * sends an ACTION_SEND intent.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system share sheet for a local file, handed out through the app's FileProvider.
 */
public class ShareHelper {
    public static final String AUTHORITY = "com.dalterex.redtiger.provider";
    public static final int SHARE_TYPE_IMG = 1;
    public static final int SHARE_TYPE_VIDEO = 2;
    public static final int SHARE_TYPE_AUDIO = 3;

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Context context, String path, int type) {
        share(context, AUTHORITY, path, type);
    }

    public void share(Context context, String authority, String path, int type) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == SHARE_TYPE_IMG ? "image/*" : type == SHARE_TYPE_AUDIO ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI, which it otherwise could not open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
