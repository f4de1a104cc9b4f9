/*
 * Checks and requests runtime permissions through the y requester, and wraps the request in an
 * explanation dialog and a go-to-settings dialog. The storage and location flows first test the
 * permissions of their PermissionRequest. If these are held, the granted callback runs at once.
 * Otherwise a two-button dialog is shown, and only its confirm button starts requestPermissions.
 * requestPermissions registers an h_2 whose b and a methods pass results to the caller's
 * callbacks. When a reports deniedForever and the dialog flag is set, showDeniedPermissionDialog
 * offers y.l with the denied list. Every dialog here is shown through a cast to BaseActivity, so
 * the context must be one.
 */
package app.helper;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import e.i.a.h_2;
import e.i.a.y;
import app.widget.dialog.CommonDialog;
import app.core.util.Logger;
import base.util.func.Callback;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {


    /**
     * Pairs a string resource for the settings-dialog title with the permission names that are
     * requested together. A titleResId of 0 or below gives an empty title.
     */
    public static class PermissionRequest {
        public int titleResId;
        public List<String> permissions;

        public PermissionRequest(int titleResId, List<String> permissions) {
            this.titleResId = titleResId;
            this.permissions = permissions;
        }
    }

    /**
     * requestStoragePermission checks and requests this whole set at any SDK level, while
     * hasStoragePermission checks only the subset for the running level.
     */
    public static PermissionRequest Storage = new PermissionRequest(R.string.menu_sd_list, Arrays.asList(
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    ));

    /**
     * Title id 0, so the settings dialog for location gets an empty title.
     */
    public static PermissionRequest Location = new PermissionRequest(0, Arrays.asList(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    ));

    /**
     * The result comes straight from y.d with the given names.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return y.d(context, permissions);
    }

    public static boolean hasStoragePermission(Context context) {
        // From TIRAMISU on, only the two media-read permissions are checked; below it, only
        // WRITE_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermissions(context,
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
        } else {
            return hasPermissions(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public static void requestLocationPermission(Context context, Callback grantedCallback) {
        // If both location permissions are already held, the callback runs synchronously and no
        // dialog appears, so grantedCallback must be non-null.
        if (hasPermissions(context, Location.permissions.toArray(new String[0]))) {
            grantedCallback.invoke();
            return;
        }
        CommonDialog dialog = DialogFactory.
                createTwoButtonDialog(context, context
                        .getString(R.string.permission_fine_location_hit), "Local_Service_Dlg");
        dialog.setCancelText(context.getString(R.string.comm_btn_cancel));
        dialog.setConfirmText(context.getString(R.string.comm_btn_confirm));

        // Only confirm has a listener here, so cancelling runs none of the callbacks.
        dialog.setConfirmClickListener(v -> {

            dialog.dismiss();
            // Passes true so that a permanent denial leads to the settings dialog. The denied and
            // finish callbacks are null.
            requestPermissions(context, Location, true,grantedCallback,null,null);
        });
        dialog.show((BaseActivity) context);
    }

    /**
     * For callers holding a Runnable; hands over to the Callback variant.
     */
    public static void requestLocationPermission(Context context, Runnable grantedCallback) {
        requestLocationPermission(context, (Callback) grantedCallback::run);
    }

    /**
     * Requests the permissions of {@code request}; when they are denied and
     * {@code showPermissionTypeDlg} is set, offers to open the settings.
     */
    public static void requestPermissions(Context context, PermissionRequest request, boolean showPermissionTypeDlg, Callback grantedCallback, Callback deniedCallback, Callback onFinishCallback) {
        // Resolved before the request so the anonymous h_2 can capture it for
        // showDeniedPermissionDialog.
        String title = request.titleResId <= 0 ? "" : context.getString(request.titleResId);
        y requester = y.m(context);
        requester.f(request.permissions);
        requester.i(new h_2() {
                    @Override
                    public void b(@NonNull List<String> grantedList, boolean allGranted) {
                        // In b, allGranted selects exactly one of the granted or denied callbacks,
                        // and a null callback is skipped.
                        if (allGranted) {
                            if (grantedCallback != null) {
                                grantedCallback.invoke();
                            }
                        } else {
                            if (deniedCallback != null) {
                                deniedCallback.invoke();
                            }
                        }
                    }

                    @Override
                    public void a(@NonNull List<String> deniedList, boolean deniedForever) {
                        // In a, onFinishCallback runs first, whatever the value of deniedForever,
                        // and the settings dialog comes after it.
                        if (onFinishCallback != null) {
                            onFinishCallback.invoke();
                        }
                        if (deniedForever && showPermissionTypeDlg) {
                            showDeniedPermissionDialog(context, title, deniedList);
                        }
                    }
                });
    }

    public static void requestStoragePermission(Context context, Callback grantedCallback, Callback deniedCallback) {
        if (hasPermissions(context, Storage.permissions.toArray(new String[0]))) {
            grantedCallback.invoke();
            return;
        }

        CommonDialog dialog = DialogFactory.
                createTwoButtonDialog(context, context
                        .getString(R.string.permission_storage_hit), "Local_Service_Dlg");
        dialog.setCancelText(context.getString(R.string.comm_btn_cancel));
        dialog.setConfirmText(context.getString(R.string.comm_btn_confirm));

        dialog.setConfirmClickListener(v -> {

            dialog.dismiss();
            // On grant, StorageMgr rebuilds the global storage path before the caller's callback
            // runs. deniedCallback goes into the onFinish slot, so it runs from a, not from the
            // denied branch of b.
            requestPermissions(context, Storage, true, () -> {

                    Logger.w("PermissionUtils", "gain storage permission, update global path");
                    StorageMgr.reInitGlobalPath(context);

                    if (grantedCallback != null) {
                        grantedCallback.invoke();
                    }

            }, null, deniedCallback);
        });

        // Unlike the location flow, cancelling here reports the denial to the caller.
        dialog.setCancelClickListener(v -> {
            dialog.dismiss();
            if (deniedCallback != null) {
                deniedCallback.invoke();
            }
        });
        dialog.show((BaseActivity) context);
    }

    /**
     * The title is filled into the localized template through String.format. An empty title leaves
     * that placeholder blank.
     */
    public static void showDeniedPermissionDialog(Context context, String title, List<String> perms) {
        CommonDialog dialog = DialogFactory.
                createTwoButtonDialog(context, String.
                        format(context.getString(R.string.tips_denied_permission_go_to_setting), title), "request_permission_dlg");
        dialog.setCancelText(context.getString(R.string.comm_btn_cancel));
        dialog.setConfirmText(context.getString(R.string.comm_btn_goto_setting));

        dialog.setButtonTextColor(R.color.color_front_warn);
        dialog.setConfirmClickListener(v -> {
            dialog.dismiss();
            // After dismissing, confirm hands the denied permission list to y.l.
            y.l(context, perms);
        });

        dialog.show((BaseActivity) context);
    }
}
