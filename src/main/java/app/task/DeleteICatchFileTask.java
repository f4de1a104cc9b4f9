/*
 * Deletes the file shown in ICatchPlayerActivity from the remote album. doInBackground wraps it in
 * a one-element list for remoteResService.deleteFile and returns that call's result. onPostExecute
 * shows a done toast and calls onActionBack(null) on success, or shows a failure toast.
 */
package app.task;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.ui.activity.ICatchPlayerActivity;

import app.core.common.base.util.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class DeleteICatchFileTask extends BaseTask<Object, Boolean> {
    public final ICatchPlayerActivity activity;

    public DeleteICatchFileTask(ICatchPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Object param) {
        List<RemoteFile> list = new ArrayList<RemoteFile>();
        list.add(ICatchPlayerActivity.getCurrentFile(activity));
        return activity.albumService.remoteResService.deleteFile(list, false, null);
    }

    @Override
    public void onPostExecute(Boolean result) {
        // A destroyed activity gets neither toast nor navigation, so the deletion result is simply
        // discarded.
        if (activity.isDestroyed()) {
            return;
        }
        if (result) {
            activity.showToast(R.string.comm_file_del_done);
            activity.onActionBack(null);
        } else {
            activity.showToast(R.string.comm_file_del_failed);
        }
    }
}
