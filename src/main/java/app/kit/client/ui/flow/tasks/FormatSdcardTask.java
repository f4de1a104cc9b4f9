/*
 * Runs the SD card format request in doWork and reports its Response in onWorkDone. The task keeps
 * the dialog it was given so it can dismiss it when the result arrives.
 */
package app.kit.client.ui.flow.tasks;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.core.common.base.util.task.BaseTask;
import app.shared.common.base.toast.ToastUtil;
import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;
import lib.common.app.ui.widget.dialog.LoadingDialog;

/**
 * Formats the SD card of the connected camera, then closes the wait dialog and reports the
 * outcome.
 */
public class FormatSdcardTask extends BaseTask<Object, Response> {
    public final Object owner;
    public final LoadingDialog waitDialog;

    public FormatSdcardTask(Object owner, LoadingDialog waitDialog) {
        this.owner = owner;
        this.waitDialog = waitDialog;
    }

    @Override
    public Response doWork(Object param) {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Prefers the currently connected device and falls back to the stick device.
        Device target = cameraService.curConnectedDevice != null
                ? cameraService.curConnectedDevice : cameraService.getStickDevice();
        if (target == null) {
            // With no device at all, no request is sent; a Response built with -1 stands in as the
            // result.
            return new Response(-1);
        }
        return RequestBuilder.send(target, AbsApi.Manage_Sdcard_Format);
    }

    @Override
    public void onWorkDone(Response result) {
        // The dialog is dismissed only if it is still showing, so a dialog the user already closed
        // is left alone.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        // A null result counts as failure, the same as a Response that is not successful.
        ToastUtil.showToast(result != null && result.isSuccess()
                ? R.string.comm_msg_set_success : R.string.comm_msg_set_failed);
    }
}
