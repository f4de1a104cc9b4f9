/*
 * Requests, at most once per helper instance, the location permissions from PermissionUtils plus
 * the storage permissions suited to the Android version, then handles the reply. checkPermissions
 * gathers only the permissions not yet granted and asks for them under REQUEST_CODE. The activity
 * passes its result to handlePermissionResult, which logs denials. If any storage permission was
 * in the reply, it clears BaseActivity.isInitGrantStoragePermission, and when at least one storage
 * permission was granted it rebuilds the storage paths through StorageMgr.
 */
package lib.core.client.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.util.Logger;
import app.helper.PermissionUtils;

/**
 * Asks once per screen for the runtime permissions the app needs from the start: location (the
 * camera's Wi-Fi) and storage (the album).
 */
public class PermissionHelper {
    /**
     * Matched in handlePermissionResult, so results of the activity's other permission requests
     * are ignored.
     */
    public static final int REQUEST_CODE = 0x101;
    public final Activity activity;
    /**
     * Set only when a request is actually sent; once true, checkPermissions returns at once for
     * this instance.
     */
    public boolean requested;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * On API 33 (TIRAMISU) and later this gives the two media-read permissions, before that write
     * access to external storage.
     */
    private static List<String> storagePermissions() {
        List<String> perms = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add("android.permission.READ_MEDIA_IMAGES");
            perms.add("android.permission.READ_MEDIA_VIDEO");
        } else {
            perms.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return perms;
    }

    public void checkPermissions() {
        if (requested) {
            return;
        }
        List<String> wanted = new ArrayList<>(PermissionUtils.Location.permissions);
        wanted.addAll(storagePermissions());
        List<String> missing = new ArrayList<>();
        for (String perm : wanted) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Marked before the request, so a second call while the system dialog is open does not ask
        // again.
        requested = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> storage = storagePermissions();
        boolean storageAsked = false;
        boolean storageGranted = false;
        // Bounded by both arrays, so an empty or mismatched result, as from a cancelled request,
        // reads nothing out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (storage.contains(permissions[i])) {
                storageAsked = true;
                // One granted storage permission is enough, e.g. images granted and video denied
                // still gives true.
                storageGranted |= granted;
            }
            if (!granted) {
                Logger.w("PermissionHelper", "denied: " + permissions[i]);
            }
        }
        if (storageAsked) {
            BaseActivity.isInitGrantStoragePermission = false;
            if (storageGranted) {
                StorageMgr.reInitGlobalPath(activity);
            }
        }
    }
}
