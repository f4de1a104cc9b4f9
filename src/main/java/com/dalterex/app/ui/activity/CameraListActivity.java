/*
 * Lists the cameras stored by the camera service's device DAO, using its access-date query, and
 * lets the user pick one. A tap marks that device as the stick device, posts it on the default
 * EventBus and closes the screen. The list and its adapter are rebuilt on every resume, so names
 * and online states changed elsewhere show when the user comes back.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

/**
 * The cameras added so far, most recently used first; picking one makes it the camera of the
 * camera tab.
 */
public class CameraListActivity extends AbsActionbarActivity {
    public CameraService cameraService;
    public ListView listView;
    public List<Device> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.camera_list_title, true);
        cameraService = DalterexSDK.getModule(CameraService.class);
        listView = findViewById(R.id.lv_camera_list);
        listView.setEmptyView(findViewById(R.id.tv_camera_list_empty));
        // position indexes devices, which onResume replaced together with the adapter rows, so a
        // row and its device always match.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Device device = devices.get(position);
            cameraService.setDeviceStick(device);
            EventBus.getDefault().post(new CameraEBusMsg<>(264705, device));
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigned, not updated in place, so the click handler reads the same list the adapter
        // below is built from.
        devices = cameraService.devDao.getDevicesOrderByAccessDate();
        List<String> rows = new ArrayList<>();
        for (Device device : devices) {
            // A device without a name shows its SSID. Each row has two lines: the name, then the
            // model followed by two spaces (left out when there is no model) and the online or
            // offline label.
            String name = StringUtils.isEmpty(device.deviceName) ? device.ssid : device.deviceName;
            rows.add(name + "\n" + (device.model == null ? "" : device.model + "  ")
                    + getString(device.isConnected() ? R.string.label_online : R.string.label_offline));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
