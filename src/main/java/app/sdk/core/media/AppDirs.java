package app.sdk.core.media;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.File;

/**
 * Root directory of the app's own files.
 */
public class AppDirs {

    /**
     * The app's external files dir, or its internal files dir when no external storage is
     * mounted; always ends with "/".
     */
    public static String getRootDir() {
        Context context = DalterexSDK.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
