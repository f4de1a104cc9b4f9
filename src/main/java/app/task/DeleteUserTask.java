/*
 * Deletes the account's current user through userNao. On success it calls onAccountDeleted;
 * otherwise it shows the network-error toast.
 */
package app.task;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.AppSettingActivity;

import app.core.common.base.util.task.BaseTask;

public class DeleteUserTask extends BaseTask<Object, Object> {
    public final AppSettingActivity activity;

    public DeleteUserTask(AppSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The outcome travels through this field rather than through the task result. doInBackground
     * always returns null, and onPostExecute reads the flag it set.
     */
    public boolean deleteSucceeded = false;
    @Override
    public Object doInBackground(Object param) {
        deleteSucceeded = AppSettingActivity.getAccountService(activity).userNao.delete(AppSettingActivity.getAccountService(activity).user);
        return null;
    }

    @Override
    public void onPostExecute(Object object) {
        if (deleteSucceeded) {
            AppSettingActivity.onAccountDeleted(activity);
        } else {
            activity.showToast(R.string.comm_network_err);
        }
    }
}
