/*
 * Deletes the image shown in RemoteImagePagerActivity from the remote album. doInBackground calls
 * deleteFile only when its index checks pass, and returns false otherwise. onPostExecute then
 * drops the file from the activity's image list and URL map and calls onFileDeleted, or it shows a
 * failure toast.
 */
package app.task;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;

import app.core.common.base.util.task.BaseTask;

public class DeleteRemoteImageTask extends BaseTask<Object, Boolean> {
    public final RemoteImagePagerActivity activity;

    public DeleteRemoteImageTask(RemoteImagePagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Object param) {
        // A current index past the end of the list, or a negative selected index, skips the device
        // call and reports failure, so the user sees the failure toast.
        if (RemoteImagePagerActivity.getCurrentIndex(activity) < RemoteImagePagerActivity.getImageList(activity).size() &&
                RemoteImagePagerActivity.getSelectedIndex(activity) >= 0) {
            return RemoteImagePagerActivity.getAlbumService(activity).remoteResService.deleteFile(RemoteImagePagerActivity.getCurrentFile(activity), false, null);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (result) {
            // The list and URL map are updated here, on the main thread just before the adapters
            // hear of it, and only after the device delete succeeds.
            RemoteImagePagerActivity.getImageList(activity).remove(RemoteImagePagerActivity.getCurrentItem(activity));
            RemoteImagePagerActivity.getUrlFileMap(activity).remove(RemoteImagePagerActivity.getCurrentFile(activity).remoteUrl);
            activity.onFileDeleted();
        } else {
            activity.showToast(R.string.comm_file_del_failed);
        }
        // The wait indicator is hidden on both branches, and no isDestroyed check guards this
        // method.
        activity.waitProgressView.setVisibility(View.GONE);
    }
}
