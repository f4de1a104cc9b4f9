/*
 * Switches the device's live mode to liveMode while a LoadingDialog is showing. doInBackground
 * stops the live view and pauses recording if curWorkMode is 1 and a recording has started. It
 * then asks the camera service to switch, resumes recording, restarts the live view and returns
 * the switch result. onPostExecute dismisses the dialog, re-enables operation and refreshes both
 * microphone views.
 */
package app.task;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.CameraPreviewActivity;

import app.shared.common.base.toast.ToastUtil;
import app.core.common.base.util.task.BaseTask;
import app.device.oem.OemUtils;
import lib.common.app.ui.widget.dialog.LoadingDialog;

public class SwitchLiveModeTask extends BaseTask<Object, Boolean> {

    public final CameraPreviewActivity activity;
    public final int liveMode;
    public final LoadingDialog progressDialog;

    public SwitchLiveModeTask(CameraPreviewActivity activity, int liveMode,
                              LoadingDialog progressDialog) {
        this.activity = activity;
        this.liveMode = liveMode;
        this.progressDialog = progressDialog;
    }

    @Override
    public Boolean doInBackground(Object param) {
        CameraPreviewActivity.stopLiveFor(activity);
        // Set only when this task stopped the recording, so the resume below never starts a
        // recording that was not running.
        boolean stopRecord = false;
        // Recording is paused while the live mode is switched
        if (CameraPreviewActivity.getCameraService(activity).curWorkMode == 1
                && CameraPreviewActivity.getDevice(activity).recordInfo.isStarted) {
            stopRecord = true;
            CameraPreviewActivity.getCameraService(activity).cmdSender.setMediaRecordStatus(CameraPreviewActivity.getDevice(activity), false);
        }
        Boolean result = CameraPreviewActivity.getCameraService(activity).switchLiveMode(CameraPreviewActivity.getDevice(activity), liveMode);
        if (stopRecord) {
            CameraPreviewActivity.getCameraService(activity).cmdSender.setMediaRecordStatus(CameraPreviewActivity.getDevice(activity), true);
        }

        // Recording is resumed and the live view restarted whether or not the switch succeeded.
        CameraPreviewActivity.startLiveFor(activity);
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        CameraPreviewActivity.setCanOperate(this.activity, true);
        // With voice mic support exactly one mic view is visible: the vertical one in portrait and
        // the horizontal one in landscape. Without support, both are gone.
        CameraPreviewActivity.getMicVerView(this.activity).setVisibility(OemUtils.isVoiceMicSupported(CameraPreviewActivity.getDevice(this.activity)) && !this.activity.isLandscape()
                ? View.VISIBLE : View.GONE);
        CameraPreviewActivity.getMicHorView(this.activity).setVisibility(OemUtils.isVoiceMicSupported(CameraPreviewActivity.getDevice(this.activity)) && this.activity.isLandscape()
                ? View.VISIBLE : View.GONE);
        // A voiceMicrophone value of 1 selects the on icon; the horizontal view uses the _w
        // drawable variants.
        CameraPreviewActivity.getMicVerView(this.activity).setImageDrawable(
                this.activity.getDrawable(CameraPreviewActivity.getDevice(this.activity).params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
        CameraPreviewActivity.getMicHorView(this.activity).setImageDrawable(
                activity.getDrawable(CameraPreviewActivity.getDevice(this.activity).params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
        // A failed switch shows no toast, but the dialog, the operation flag and the mic views are
        // restored either way.
        if (result) {
            ToastUtil.show(R.string.comm_msg_set_success);
        }

        if (!activity.isDestroyed() && activity.isFinishing()) {
        }
    }

}
