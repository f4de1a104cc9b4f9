/*
 * Builds the AI settings page at runtime from the device's aiTable. Each visible item becomes a
 * ConfigTableView row whose behaviour depends on the item's type, and five vehicle and calibration
 * keys go to a second, hidden group. A synthetic item added to the table opens that group, and
 * advanceClickListener and onBackPressed swap the two groups through the shared inAdvancePage
 * flag. Each edit, whether from the selection dialog, a switch or a seek bar, goes through
 * sendConfigValue. That method sends the item key with an option string on a background task and
 * writes the new index into the item only on success. bindArgs must run before initView, which
 * reads config, device and activity.
 */
package com.dalterex.app.ui.activity.fragment.custom;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;
import lib.common.app.ui.text.TextFormatter;
import app.helper.DimenUtils;
import common.net.message.Response;
import app.core.common.base.util.task.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingAiKaiyiFragment extends AbsFragment {

    private CameraSettingActivity activity;
    private Device device;

    private SettingTableBase config;
    private LinearLayout settingGroup;
    private LinearLayout advanceGroup;

    /**
     * True while the advanced group is shown. onBackPressed uses it to return to the main group
     * instead of leaving the page.
     */
    private boolean inAdvancePage = false;

    /**
     * Each row carries its SettingItem as the view tag, set while the rows are built. The dialog
     * opens on the item's current index.
     */
    private final View.OnClickListener itemClickListener = v -> {
        SettingItem item = (SettingItem) v.getTag();
        showSelectDialog(v, item, item.value, item.labels);
    };

    private final View.OnClickListener advanceClickListener = v -> {
        inAdvancePage = true;
        settingGroup.setVisibility(View.GONE);
        advanceGroup.setVisibility(View.VISIBLE);
        activity.setTopTitle(getString(R.string.setting_table_name_advance_title));
    };

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        activity.setTopTitle(getString(R.string.setting_table_ai_setting));
        settingGroup = (LinearLayout) findView(R.id.setting_group);
        advanceGroup = (LinearLayout) findView(R.id.setting_advance_group);

        Map<Integer, SettingItem> items = config.items;
        if (items != null) {
            final Drawable next = activity.getDrawable(R.drawable.common_btn_next);
            // The synthetic item is put into config.items itself, so anything else reading aiTable
            // sees it until it is removed below.
            if (items.size() > 0) {
                // Extra row that opens the advanced group; removed again if that group stays empty
                SettingItem advanceItem = new SettingItem("setting.kaiyi.ai.advance", 9002, 6, R.string.setting_table_name_advance_title, -1);
                advanceItem.value = 1;
                items.put(2111443781, advanceItem);
            }
            boolean hasAdvance = false;
            ConfigTableView advance = null;
            for (SettingItem item : items.values()) {
                if (!item.isVisible()) {
                    continue;
                }
                // Names must be assigned before the row reads nameRes. A nameRes of -1 falls back
                // to item.name.
                setItemTitle(item);
                ConfigTableView row = new ConfigTableView(activity);
                row.setName(item.nameRes != -1 ? getString(item.nameRes) : item.name);
                row.setBackgroundResource(R.drawable.row_selector_bg_radius0);

                int type = item.getType();
                row.setType(type);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Type 0 is a pick list: the row shows the translated label for the current index
                // and opens the selection dialog.
                if (type == 0) {
                    row.setOnClickListener(itemClickListener);
                    row.setNextIcon(next);
                    row.setText(TextFormatter.translate(item.labels[item.value], device));
                } else if (type == 1) {
                    row.setChecked(item.value == 1);
                    row.setOnClickListener(switchClickListener);
                } else if (type == 6) {
                    row.setOnClickListener(advanceClickListener);
                    row.setNextIcon(next);
                    if (item.key.equals("setting.kaiyi.ai.advance")) {
                        advance = row;
                    }
                } else if (type == 4) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DimenUtils.dpToPx(activity, 84.0f));
                    if (item.leftIcon > 0 || item.rightIcon > 0) {
                        row.setSeekBarLeftIcon(item.leftIcon);
                        row.setSeekBarRightIcon(item.rightIcon);
                    } else if (item.leftString != null || item.rightString != null) {
                        row.setSeekBarLeftString(TextFormatter.translateLabel(item.leftString));
                        row.setSeekBarRightString(TextFormatter.translateLabel(item.rightString));
                    }
                    row.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress is ten times the option index, so dragging to 27 shows
                            // labels[2]. This label is shown without translation.
                            int p = progress / 10;
                            row.setText(item.labels[p]);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // On release the index is sent and the thumb snaps to the step: 27
                            // becomes index 2 and progress 20.
                            int p = seekBar.getProgress() / 10;
                            sendConfigValue(row, item, p);
                            seekBar.setProgress(p * 10);
                        }
                    });
                    // Max is set before progress so that a value above the default max is not
                    // clamped; with 4 options, max is 30. Because progress is set after the
                    // listener is attached, a nonzero value also fills the label through
                    // onProgressChanged.
                    int max = (item.options.length - 1) * 10;
                    row.seekBar.setMax(max);
                    row.seekBar.setProgress(item.value * 10);
                }
                row.setTag(item);
                // These five keys go to the advanced group whatever their type. Every other row,
                // including the synthetic advance row, goes to the main group.
                if (item.key.equals("Adas.Vehicle.Type") ||
                        item.key.equals("Adas.Calib.Cameraheight") ||
                        item.key.equals("Adas.Calib.Tofrontbumper") ||
                        item.key.equals("Adas.Calib.Toleftwheel") ||
                        item.key.equals("Adas.Calib.Torightwheel")) {
                    advanceGroup.addView(row, params);
                    hasAdvance = true;
                } else {
                    settingGroup.addView(row, params);
                }
            }
            // When no item landed in the advanced group, both the advance row and its synthetic
            // table entry are dropped, so neither the page nor the table keeps them.
            if (!hasAdvance && advance != null) {
                settingGroup.removeView(advance);
                items.remove(Integer.valueOf(2111443781));
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup topFlContent) {
        return inflater.inflate(R.layout.setting_fragment_kaiyi_aisetting_layout, null);
    }

    /**
     * device.cmdMap must be a CustomCmdMap or the cast throws ClassCastException. Its aiTable is
     * the table this page edits in place.
     */
    public SettingAiKaiyiFragment bindArgs(CameraSettingActivity activity, Device device) {
        super.bindActivity(activity);
        this.activity = activity;
        this.device = device;
        CustomCmdMap cmdMap = (CustomCmdMap) device.cmdMap;
        this.config = cmdMap.aiTable;
        return this;
    }

    /**
     * Sets nameRes only for the listed keys. Any other key keeps whatever nameRes it already had.
     */
    private void setItemTitle(SettingItem item) {
        switch (item.key) {
            case "Adas.State.Fcw":
                item.nameRes = R.string.setting_table_ai_fcw;
                break;
            case "Adas.State.Ldw":
                item.nameRes = R.string.setting_table_ai_ldw;
                break;
            case "Adas.State.Stg":
                item.nameRes = R.string.setting_table_ai_start_warn;
                break;
            case "Adas.State.Vbumper":
                item.nameRes = R.string.setting_table_ai_virtual_bumper;
                break;
            case "Adas.State.Ped":
                item.nameRes = R.string.setting_table_ai_pcw;
                break;
            case "Dms.State.Tired":
                item.nameRes = R.string.setting_table_ai_fw;
                break;
            case "Dms.State.Distraction":
                item.nameRes = R.string.setting_table_ai_dw;
                break;
            case "Dms.State.Smoke":
                item.nameRes = R.string.setting_table_ai_smoke;
                break;
            case "Dms.State.Phone":
                item.nameRes = R.string.setting_table_ai_call;
                break;
            case "Dms.State.Seatbelt":
                item.nameRes = R.string.setting_table_ai_seatbelt;
                break;
            case "Dms.State.Lookdown":
                item.nameRes = R.string.setting_table_ai_look_down;
                break;
            case "Dms.State.Rudder":
                item.nameRes = R.string.setting_table_ai_wheel;
                break;
            case "Rear.State.Rcw":
                item.nameRes = R.string.setting_table_ai_rear_collision;
                break;
            case "Rear.State.Lca":
                item.nameRes = R.string.setting_table_ai_lane_change;
                break;
            case "Adas.Speed.Fcw":
                item.nameRes = R.string.setting_table_ai_fc_speed;
                break;
            case "Adas.Speed.Ldw":
                item.nameRes = R.string.setting_table_ai_ld_speed;
                break;
            case "Dms.Speed.Tired":
                item.nameRes = R.string.setting_table_ai_fw_speed;
                break;
            case "Dms.Speed.Distraction":
                item.nameRes = R.string.setting_table_ai_distraction_speed;
                break;
            case "Dms.Speed.Smoke":
                item.nameRes = R.string.setting_table_ai_smoke_speed;
                break;
            case "Dms.Speed.Phone":
                item.nameRes = R.string.setting_table_ai_call_speed;
                break;
            case "Dms.Speed.Seatbelt":
                item.nameRes = R.string.setting_table_ai_seatbelt_speed;
                break;
            case "Dms.Speed.Lookdown":
                item.nameRes = R.string.setting_table_ai_look_down_speed;
                break;
            case "Rear.Speed.Rcw":
                item.nameRes = R.string.setting_table_ai_rear_collision_speed;
                break;
            case "Rear.Speed.Lca":
                item.nameRes = R.string.setting_table_ai_lane_change_speed;
                break;
            case "Adas.State.Draw":
                item.nameRes = R.string.setting_table_ai_adas_render;
                break;
            case "Dms.State.Draw":
                item.nameRes = R.string.setting_table_ai_dms_render;
                break;
            case "Rear.State.Draw":
                item.nameRes = R.string.setting_table_ai_adas_rear_render;
                break;
            case "Adas.Vehicle.Type":
                item.nameRes = R.string.setting_table_car_type;
                break;
            case "Adas.Calib.Cameraheight":
                item.nameRes = R.string.setting_table_lens_height;
                break;
            case "Adas.Calib.Toleftwheel":
                item.nameRes = R.string.setting_table_lens_left_dis;
                break;
            case "Adas.Calib.Torightwheel":
                item.nameRes = R.string.setting_table_lens_right_dis;
                break;
            case "Adas.Calib.Tofrontbumper":
                item.nameRes = R.string.setting_table_lens_front_dis;
                break;
        }
    }

    private void sendConfigValue(View v, final SettingItem item, final int value) {
        // Only values below -1 are rejected. From 0 upward the value indexes item.options when
        // options are present.
        if (value < -1) {
            return;
        }
        new BaseTask<String, Integer>() {
            @Override
            public Integer runInBackground(String s) {
                // Without options the value is treated as a switch, so 1 sends "ON" and any other
                // value sends "OFF". Otherwise the option at that index is sent: seek bar index 2
                // sends options[2].
                String valueStr = item.options != null ? item.options[value] : (value == 1 ? "ON" : "OFF");
                // The page's send keeps to one request at a time on the shared query.
                Response res = activity.send(item.key, valueStr);
                // item.value changes only on success, so after a failure later dialogs and labels
                // still use the old index.
                if (res.isSuccess()) {
                    item.value = value;
                }
                // The raw response code is returned, and onResult treats any nonzero code as
                // failure.
                return res.code;
            }

            @Override
            public void onResult(Integer ret) {
                // Nothing is touched once the activity is finishing, since the task may complete
                // after the page is gone.
                if (activity.isFinishing()) {
                    return;
                }
                if (ret != 0) {
                    showToast(R.string.comm_msg_save_failed);
                } else {
                    ConfigTableView row = (ConfigTableView) v;
                    // Only pick-list rows refresh their label here, because seek bar rows set
                    // theirs while dragging.
                    if (row.type == 0) {
                        row.setText(TextFormatter.translate(item.labels[item.value], device));
                    }
                }
            }
        }.start();
    }

    /**
     * Declared below its use in initView, but as an instance field it is assigned when the
     * fragment is constructed, before any row is built.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingItem item = (SettingItem) v.getTag();
            sendConfigValue(v, item, ((ConfigTableView) v).isChecked() ? 1 : 0);
        }
    };

    /**
     * select preselects the current index, and the chosen position is sent as the new index.
     * labels and options must therefore line up by position.
     */
    private void showSelectDialog(View row, SettingItem item, int select, String... itemsRes) {
        List<String> items = new ArrayList<>(itemsRes.length);
        for (String res : itemsRes) {
            items.add(TextFormatter.translate(res, device));
        }
        BottomSettingSelectDialog dialog = new BottomSettingSelectDialog(activity, (bottomSettingSelectDialog, s, position) -> {
            bottomSettingSelectDialog.dismiss();
            sendConfigValue(row, item, position);
        }, select, items);
        dialog.showIn(activity);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes Back while the advanced group is shown. The group swap reverses
        // advanceClickListener.
        if (inAdvancePage) {
            inAdvancePage = false;
            settingGroup.setVisibility(View.VISIBLE);
            activity.setTopTitle(getString(R.string.setting_table_ai_setting));
            advanceGroup.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressed();
    }
}
