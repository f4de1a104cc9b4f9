/*
 * Deletes the file shown in GoplusPlayerActivity from the remote album. doInBackground wraps it in
 * a one-element list for remoteResService.deleteFile and returns that call's result. onPostExecute
 * turns that result into onFileDeleted on success or a failure toast.
 */
package app.task;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.ui.activity.GoplusPlayerActivity;

import app.core.common.base.util.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class DeleteGoplusFileTask extends BaseTask<Object, Boolean> {
    public final GoplusPlayerActivity activity;

    public DeleteGoplusFileTask(GoplusPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Object param) {
        List<RemoteFile> list = new ArrayList<RemoteFile>();
        list.add(GoplusPlayerActivity.getCurrentFile(activity));
        return activity.albumService.remoteResService.deleteFile(list, false, null);
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Once the activity is destroyed the result is dropped, so neither the callback nor the
        // toast reaches a finished screen.
        if (activity.isDestroyed()) {
            return;
        }
        if (result) {
            GoplusPlayerActivity.onFileDeleted(activity);
        } else {
            activity.showToast(R.string.comm_file_del_failed);
        }
    }
}
