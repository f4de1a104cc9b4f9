// Stand-in for an obfuscated runtime-permission requester (name kept as written), through androidx
// ContextCompat / ActivityCompat and the activity's result registry. From API 33 on,
// WRITE_EXTERNAL_STORAGE is no longer granted to apps and counts as granted.
package e.i.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class y {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private y(Context context) {
        this.context = context;
    }

    public static y m(Context context) {
        return new y(context);
    }

    public static boolean d(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system settings page of this app. */
    public static void l(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public y f(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void i(h_2 callback) {
        List<String> pending = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                pending.add(p);
            }
        }
        if (pending.isEmpty()) {
            callback.b(new ArrayList<>(permissions), true);
            return;
        }
        ComponentActivity activity = (ComponentActivity) context;
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("e.i.a.y#" + SEQ.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    boolean never = false;
                    for (String p : permissions) {
                        if (isGranted(context, p)) {
                            granted.add(p);
                        } else {
                            denied.add(p);
                            never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                        }
                    }
                    if (!granted.isEmpty()) {
                        callback.b(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        callback.a(denied, never);
                    }
                });
        launcher[0].launch(pending.toArray(new String[0]));
    }
}
