package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.helper.ConfigHelper;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import app.util.StringUtils;
import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;
import common.net.message.MapResponse;
import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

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
            readValues(dev, r);
            updateLabels(dev);
        }
        return r;
    }

    /**
     * The rows whose key the reply names take its value (the command family's "key=value" lines,
     * the URL family's {"name","value"} items): the index of a listed value (a switch without a
     * list: OFF/ON), a number, else a text.
     */
    public void readValues(Device dev, Response r) {
        SettingTableBase table = DalterexSDK.settingTable;
        if (table == null) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        if (r instanceof MapResponse) {
            values.putAll(((MapResponse) r).values);
        } else {
            for (JSONObject o : ConfigHelper.items(r.data)) {
                values.put(o.optString("name"), o.optString("value"));
            }
        }
        List<SettingItem> items = new ArrayList<>(table.items.values());
        for (Map<Integer, SettingItem> group : table.groups.values()) {
            items.addAll(group.values());
        }
        if (dev.cmdMap instanceof CustomCmdMap) {
            // KAIYI: the platform texts and the AI switches the camera reports ("Adas.State.Fcw=ON")
            Map<Integer, SettingItem> ai = ((CustomCmdMap) dev.cmdMap).aiTable.items;
            for (String key : values.keySet()) {
                if (key.matches("(Adas|Dms|Rear)\\..+") && !ai.containsKey(key.hashCode())) {
                    ai.put(key.hashCode(), new SettingItem(key, 9100, 1, key, null, null, null));
                }
            }
            items.addAll(ai.values());
            items.addAll(((CustomCmdMap) dev.cmdMap).platformTable.items.values());
        }
        for (SettingItem item : items) {
            String v = values.get(item.key);
            int i = v == null ? -1 : item.values != null ? Arrays.asList(item.values).indexOf(v)
                    : item.type == 1 ? Arrays.asList("OFF", "ON").indexOf(v) : -1;
            if (i >= 0 || StringUtils.isNumeric(v)) {
                item.value = i >= 0 ? i : Integer.parseInt(v);
            } else if (v != null) {
                item.text = item.valueText = v;
            }
        }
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
