/*
 * Deletes the video at the activity's current index from the remote album while a LoadingDialog is
 * showing. doInBackground stops playback when devType is 8, waits two seconds and maps the current
 * URL to its RemoteFile. It then deletes that file and, on success, removes it from videoList and
 * rebuilds the play list. onPostExecute reports through onDeleteDone or a failure toast.
 */
package app.task;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;

import app.core.util.ThreadUtils;
import app.core.common.base.util.task.BaseTask;
import lib.common.app.ui.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DeleteRemoteVideoTask extends BaseTask<Object, Boolean> {
    public final RemoteVideoPlayerActivity activity;
    public final LoadingDialog progressDialog;

    public DeleteRemoteVideoTask(RemoteVideoPlayerActivity activity, LoadingDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public Boolean doInBackground(Object param) {
        if (RemoteVideoPlayerActivity.getDevice(activity) != null && RemoteVideoPlayerActivity.getDevice(activity).devType == 8) {
            if (activity.playView != null) {
                ((AbsPlayView) activity.playView).stopPlay();
            }
        }
        // The two-second pause applies to every device type, not only to the one whose playback is
        // stopped above.
        ThreadUtils.sleep(2000);
        String currentUrl = RemoteVideoPlayerActivity.getUrlList(activity).get(RemoteVideoPlayerActivity.getCurrentIndex(activity));
        List<RemoteFile> targetFileGroup = new ArrayList<>();
        targetFileGroup.add(RemoteVideoPlayerActivity.getVideoByUrlMap(activity).get(currentUrl));
        // targetFileGroup is passed on as a mutable list, and the same list is then deleted and
        // removed from videoList. Whatever dealDoubleCamDelFile leaves in it is therefore exactly
        // what gets deleted.
        RemoteVideoPlayerActivity.getAlbum(activity).remoteResService.dealDoubleCamDelFile(activity.videoList, targetFileGroup);
        boolean result = RemoteVideoPlayerActivity.getAlbumService(activity).remoteResService.deleteFile(targetFileGroup, false, null);
        if (result) {
            // The list update and the play-list rebuild run here in doInBackground, before
            // onPostExecute.
            activity.videoList.removeAll(targetFileGroup);
            RemoteVideoPlayerActivity.invokeBuildPlayList(activity);
        }

        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The dialog is dismissed on every path, including when the activity is already destroyed.
        if (activity.isDestroyed()) {
            progressDialog.dismiss();
            return;
        }
        if (result) {
            activity.onDeleteDone();
        } else {
            activity.showToast(R.string.comm_file_del_failed);
        }
        progressDialog.dismiss();
    }
}
