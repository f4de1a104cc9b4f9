/*
 * Runs the app's update check from an activity. canUpdate reports whether the phone is free of a
 * binding to the camera network. startCheck shows a 15-second loading dialog while a background
 * task optionally tests internet reach and then queries UpdateService; the task's result picks one
 * of two toasts or the offer dialog. offer opens the version's URL, or the store page of this
 * package when the version has no URL.
 */
package lib.common.app.ui.update;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;

import app.core.common.base.util.task.BaseTask;
import app.helper.SysViewUtil;
import app.shared.common.base.toast.ToastUtil;
import app.util.StringUtils;
import lib.common.app.ui.widget.dialog.LoadingDialog;

/**
 * The "check for updates" action: asks the cloud for a newer app version and offers it.
 */
public class UpdateHelper {
    public final Activity activity;

    public UpdateHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * On a camera's Wi-Fi the check can run only while the app is not bound to that network (which
     * has no internet).
     */
    public boolean canUpdate(Device device) {
        PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
        // A missing PhoneService module counts as not bound, so the check is allowed.
        return phoneService == null || !phoneService.netMgr.isBindDevNetwork();
    }

    /**
     * @param direct true when no camera's Wi-Fi is in the way; false makes sure first that the
     *               internet can be reached
     */
    public void startCheck(final boolean direct) {
        final LoadingDialog dialog = LoadingDialog.create(activity, activity.getString(R.string.comm_wait_simple), true);
        // The dialog closes itself after 15 seconds even if the task is still running;
        // onPostExecute dismisses it as well.
        dialog.showWithTimeout(activity, 15);
        new BaseTask<Object, Version>("check_update") {
            // Stays true when direct is set, so a skipped link test never leads to the no-network
            // toast.
            public boolean online = true;

            @Override
            public Version doInBackground(Object v) {
                if (!direct) {
                    PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
                    online = phoneService.netMgr.checkInternetLink();
                    if (!online) {
                        return null;
                    }
                }
                return DalterexSDK.getModule(UpdateService.class).checkNewAppVersion();
            }

            @Override
            public void onPostExecute(Version version) {
                dialog.dismiss();
                // The activity may be closing when the check ends; the loading dialog is still
                // dismissed, but no toast or offer is shown.
                if (activity.isFinishing()) {
                    return;
                }
                if (!online) {
                    ToastUtil.showToast(R.string.network_conn_first);
                } else if (version == null) {
                    ToastUtil.showToast(R.string.update_latest);
                } else {
                    offer(version);
                }
            }
        }.execute();
    }

    public final void offer(final Version version) {
        final String url = StringUtils.isEmpty(version.url)
                ? "market://details?id=" + activity.getPackageName() : version.url;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.update_found, version.getVersion()))
                .setPositiveButton(R.string.comm_btn_confirm, (d, which) -> SysViewUtil.openUrl(activity, url))
                .setNegativeButton(R.string.comm_btn_cancel, null)
                .show();
    }
}
