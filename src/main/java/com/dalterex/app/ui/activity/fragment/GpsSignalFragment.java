/*
 * Shows the device's GPS signal data as a bar graph in the camera settings screen and keeps the
 * graph current from event-bus messages. attach must run first: it stores the activity and device
 * and registers for events, and bindData later reads the device's gpsSignalArray. initView must
 * look up the graph before bindData or any message uses it. One message id replaces the graph data
 * on the main thread. onDestroy sets the destroyed flag and then unregisters.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.BargraphView;

import app.core.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GpsSignalFragment extends AbsFragment {

    public CameraSettingActivity settingActivity;
    public Device device;

    /**
     * Set at the start of onDestroy, so a message delivered while the fragment is being torn down
     * returns early instead of updating the graph.
     */
    public boolean destroyed = false;

    @Override
    public void bindData() {

        bargraphView.setScale(10, 50);
        bargraphView.setDataStrArray(device.status.gpsSignalArray);
    }

    @Override
    public void initView() {
        bargraphView = (BargraphView) findView(R.id.bargraph_view);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.setting_fragment_gpssignal_layout, null);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which is why the view can be
     * changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceive(CameraEBusMsg msg) {
        if (destroyed) {
            return;
        }
        Logger.w(tag, "rev msg1:"+msg.param);
        // message carrying the GPS signal data for the bar graph
        if (265732 == msg.msgId) {
            // The param is cast to String, so a message with this id and a non-String param throws
            // ClassCastException.
            bargraphView.setDatas((String) msg.param);
        }
    }

    public BargraphView bargraphView;

    public GpsSignalFragment attach(CameraSettingActivity settingActivity,
                                    Device device) {
        super.attachActivity(settingActivity);
        this.settingActivity = settingActivity;
        this.device = device;
        // Subscribing here, not in a lifecycle callback, means messages arrive only after attach;
        // onDestroy removes the subscription.
        EventBus.getDefault().register(this);
        return this;
    }

}
