/*
 * Lets the user pick a parking voltage level on two linked wheels, a supply type (12V or 24V) and
 * a value from that type's fixed list, and sends the pick to the camera. bindArgs must supply the
 * activity, service and device first. initView fills the wheels, and initData, which needs those
 * wheels, preselects the device's current voltage and attaches the listeners. The listeners keep
 * typeSelection, selection12V and selection24V in step with the wheels, and confirm sends the
 * value these three fields point to from a background task.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.WheelView;

import lib.common.app.ui.widget.dialog.LoadingDialog;
import common.net.message.Response;
import app.core.common.base.util.task.BaseTask;

import java.util.Arrays;
import java.util.Locale;

public class VoltageLevelFragment extends AbsFragment implements View.OnClickListener {

    private CameraSettingActivity activity;
    private CameraService cameraService;
    private Device device;
    private WheelView typeWheel;
    private WheelView itemWheel;
    private String[] typeNames;
    /**
     * The selection indexes point into these lists, and the chosen string is parsed back to a
     * float when saving, so each entry must be a valid number.
     */
    private String[] voltages12V = {
            "11.8", "11.9",
            "12.0", "12.1", "12.2", "12.3", "12.4", "12.5",
            "12.6", "12.7", "12.8", "12.9", "13.0"};

    private String[] voltages24V = {
            "23.6", "23.7", "23.8", "23.9",
            "24.0", "24.1", "24.2", "24.3", "24.4", "24.5"
    };

    /**
     * 0 means 12V and 1 means 24V, matching the type wheel's positions. Each list keeps its own
     * index, so switching type and back restores the earlier pick.
     */
    private int typeSelection = VOLTAGE_12V;
    private int selection12V = 0;
    private int selection24V = 0;

    public final static int VOLTAGE_12V = 0;
    public final static int VOLTAGE_24V = 1;

    @Override
    public void initData() {
        initListeners();
        // A voltage of 0 keeps the defaults: 12V with its first entry, 11.8. A voltage such as
        // 24.2 misses the 12V list and then matches index 6 of the 24V list. A value found in
        // neither list also keeps the defaults.
        float voltage = device.params.voltage;
        if (voltage != 0) {
            // Matched against the fixed "x.y" item lists, so the decimal point must not depend on the locale
            String voltageStr = String.format(Locale.US, "%.1f", voltage);
            boolean finded = false;
            int index = 0;
            for (String c : voltages12V) {
                if (voltageStr.equals(c)) {
                    finded = true;
                    selection12V = index;
                    typeSelection = VOLTAGE_12V;
                    break;
                }
                index++;
            }
            if (!finded) {
                index = 0;
                for (String c : voltages24V) {
                    if (voltageStr.equals(c)) {
                        selection24V = index;
                        typeSelection = VOLTAGE_24V;
                        break;
                    }
                    index++;
                }
            }

        }
        // The value wheel is refilled for the chosen type before its selection is set, because the
        // index only means something in that list.
        typeWheel.setSeletion(typeSelection);
        itemWheel.setItems(typeSelection == VOLTAGE_12V ? Arrays.asList(voltages12V) : Arrays.asList(voltages24V));
        itemWheel.setSeletion(typeSelection == VOLTAGE_12V ? selection12V : selection24V);
    }

    @Override
    public void initView() {
        typeNames = getResources().getStringArray(R.array.setting_voltage_type);
        typeWheel = (WheelView) findView(R.id.wl_voltage_type);
        itemWheel = (WheelView) findView(R.id.wl_voltage_type_item);
        typeWheel.setItems(Arrays.asList(typeNames));
        itemWheel.setItems(Arrays.asList(voltages12V));
    }

    private void initListeners() {
        findView(R.id.iv_btn_confirm).setOnClickListener(this);
        typeWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                // The wheel index is shifted by the offset that itemWheel reports. A result of 0
                // shows the 12V list and 1 shows the 24V list, each restored to its remembered
                // index.
                typeSelection = index - itemWheel.getOffset();
                if (index - itemWheel.getOffset() == 0) {
                    itemWheel.setItems(Arrays.asList(voltages12V));
                    itemWheel.setSeletion(selection12V);
                } else if (index - itemWheel.getOffset() == 1) {
                    itemWheel.setItems(Arrays.asList(voltages24V));
                    itemWheel.setSeletion(selection24V);
                }
            }
        });
        itemWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                if (typeSelection == VOLTAGE_12V) {
                    // Stores the offset-corrected index for the active type only and leaves the
                    // other list's index untouched.
                    selection12V = index - itemWheel.getOffset();
                } else {
                    selection24V = index - itemWheel.getOffset();
                }
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup topFlContent) {
        return inflater.inflate(R.layout.setting_fragment_voltage_level_layout, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_confirm:
                saveVoltage();
                break;
        }
    }

    private void saveVoltage() {
        // The dialog stays up until onResult calls dismissAll, whatever the outcome.
        LoadingDialog.build(activity,
                getResString(R.string.comm_loading_simple), Boolean.TRUE)
                .showIn(activity);
        new BaseTask<Object, Integer>() {
            @Override
            public Integer runInBackground(Object o) {
                // For example, 12V with selection12V at 2 sends 12.0f. Only response code 0 counts
                // as success, and every other code maps to -1.
                Response res = cameraService.cmdSender.setParkingVoltageLevelSaving(device,
                        typeSelection == VOLTAGE_12V ?
                                Float.valueOf(voltages12V[selection12V]) :
                                Float.valueOf(voltages24V[selection24V]));
                if (res.code == 0) {
                    return 0;
                }
                return -1;
            }

            @Override
            public void onResult(Integer ret) {
                LoadingDialog.dismissAll();
                if (ret == -1) {
                    showToast(R.string.comm_msg_save_failed);
                    return;
                }
                showToast(R.string.comm_msg_save_success);
            }
        }.start();
    }

    /**
     * Must run before initData and saveVoltage, which read these fields. Returns this so the call
     * can be chained.
     */
    public VoltageLevelFragment bindArgs(CameraSettingActivity activity, CameraService cameraService, Device device) {
        super.bindActivity(activity);
        this.activity = activity;
        this.cameraService = cameraService;
        this.device = device;
        return this;
    }
}
