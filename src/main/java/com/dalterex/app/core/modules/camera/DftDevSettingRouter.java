package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;

/**
 * Settings of the URL-API and command-string cameras: capabilities and values are queried from
 * the camera (the reply handlers write them into the device), then the labels of the setting
 * table follow the values.
 */
public class DftDevSettingRouter extends AbsDeviceSettingRouter {

    public DftDevSettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        if (dev.devApiType == 1) {
            RequestBuilder.send(dev, AbsApi.Config_All_Capability);
        }
    }

    @Override
    public Response loadingSettingItems(Device dev) {
        super.loadingSettingItems(dev);
        Response r = RequestBuilder.send(dev, AbsApi.Config_All_Items_Value);
        if (r.isSuccess()) {
            updateLabels(dev);
        }
        return r;
    }

    /** Shows each row's current value by its label. */
    @Override
    public void updateLabels(Device dev) {
        SettingTableBase table = DalterexSDK.settingTable;
        if (table == null || table.device != dev) {
            return;
        }
        for (SettingItem item : table.items.values()) {
            if (item.labels != null && item.value >= 0 && item.value < item.labels.length) {
                item.valueText = item.labels[item.value];
            }
        }
    }
}
