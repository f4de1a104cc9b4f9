/*
 * Builds the settings list from the shared setting table, with one ConfigTableView per shown item
 * kept in itemViews and tagged with its item key. Each row kind is wired to one of three click
 * listeners, which find the item again by that tag. Writes go through send, which serialises
 * requests on a shared api constant. sendValue and applyOptionValue call it on background tasks
 * and change the SettingItem only on success, after which refreshItems redraws the list and the
 * top page. Sub pages are kept on the pages stack, with the title shown before each one on titles.
 */
package com.dalterex.app.ui.activity;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.GpsSignalFragment;
import com.dalterex.app.ui.activity.fragment.QRCodeFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.custom.SettingAiKaiyiFragment;
import com.dalterex.app.ui.activity.fragment.custom.SettingPlatformKaiyiFragment;
import com.dalterex.app.ui.activity.fragment.custom.SettingSDCardFormatFragment;
import com.dalterex.app.ui.activity.fragment.custom.SettingSecondPageFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.common.base.util.task.BaseTask;
import app.core.util.Logger;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import app.helper.DialogFactory;
import app.helper.DimenUtils;
import app.kit.client.ui.flow.tasks.FormatSdcardTask;
import app.settings.table.filter.SettingIdFilter;
import app.util.StringUtils;
import app.widget.dialog.CommonDialog;
import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;
import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;
import lib.common.app.ui.text.TextFormatter;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import sdk.common.util.Task;

/**
 * Camera settings: one row per item of DalterexSDK.settingTable that SettingIdFilter lists (by
 * SettingItem type), then the rows of the SD card, GPS signal, QR code and parking voltage pages,
 * date/time and factory reset. A change is sent to the
 * camera as "set&property=key&value=v" (AbsApi.Config_Simple_Setting); sub pages are fragments
 * shown over the list, Back closes them one by one.
 */
public class CameraSettingActivity extends AbsActionbarActivity {
    public static final String TAG = "CameraSettingActivity";
    /**
     * Tags of the rows added by addPageRow. subPageClickListener handles these keys first and only
     * calls findItem for any other key.
     */
    public static final int PAGE_SDCARD = -101;
    public static final int PAGE_GPS = -102;
    public static final int PAGE_QRCODE = -103;
    public static final int PAGE_VOLTAGE = -104;
    public static final int PAGE_TIME = -105;
    public static final int PAGE_RESET = -106;

    public CameraService cameraService;
    public Device device;
    public SettingTableBase table;
    public TextView titleView;
    public LinearLayout settingGroup;
    public View listLayout;
    public View pageContainer;
    /**
     * Holds only rows made by addRow. Page rows are not in it, so refreshRows never writes into
     * them.
     */
    public final List<ConfigTableView> itemViews = new ArrayList<>();
    /**
     * Open sub pages, the most recent first. titles gets one entry per push, so both deques grow
     * and shrink together.
     */
    public final ArrayDeque<AbsFragment> pages = new ArrayDeque<>();
    public final ArrayDeque<CharSequence> titles = new ArrayDeque<>();

    /**
     * Pick-list rows: choose a value from the item's value names.
     */
    public View.OnClickListener queryClickListener = v -> {
        // The tag is the item key set in addRow. An unknown key, or an item with neither value
        // names nor labels, opens nothing.
        final SettingItem item = findItem((Integer) v.getTag());
        String[] names = item == null ? null : namesOf(item);
        if (names == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String name : names) {
            // Only the shown text goes through TextFormatter; the dialog hands back the position,
            // and that position is what gets sent.
            list.add(TextFormatter.formatValue(name, device));
        }
        new BottomSettingSelectDialog(this, (dialog, text, position) -> {
            dialog.dismiss();
            // position indexes names; sendValue maps it through item.options when present, so with
            // options {"off","on"} position 1 sends "on".
            sendValue(item, position, null);
        }, item.value, list).showIn(this);
    };

    /**
     * Switch rows: the row has toggled itself, send 1 or 0.
     */
    public View.OnClickListener switchClickListener = v -> {
        SettingItem item = findItem((Integer) v.getTag());
        if (item != null) {
            // On failure the item keeps its old value, and the refreshRows run after sendValue
            // sets the switch back to match it.
            sendValue(item, ((ConfigTableView) v).isChecked() ? 1 : 0, null);
        }
    };

    /**
     * Rows that open a page (AI, platform, a group, the extra pages) or edit a text value.
     */
    public View.OnClickListener subPageClickListener = v -> {
        // Page rows carry negative PAGE_ tags; setting rows carry their table key.
        int key = (Integer) v.getTag();
        switch (key) {
            case PAGE_SDCARD:
                showPage(new SettingSDCardFormatFragment().withActivity(this), null);
                return;
            case PAGE_GPS:
                showPage(new GpsSignalFragment().attach(this, device), getString(R.string.setting_gps_signal));
                return;
            case PAGE_QRCODE:
                showPage(new QRCodeFragment().attach(this, device), getString(R.string.setting_qrcode));
                return;
            case PAGE_VOLTAGE:
                showPage(new VoltageLevelFragment().bindArgs(this, cameraService, device), getString(R.string.setting_voltage));
                return;
            case PAGE_TIME:
                // No page opens for the time row: the date is sent at once through run, and a
                // toast is the only feedback.
                run(AbsApi.Basic_Device_SetDate);
                return;
            case PAGE_RESET:
                // Goes through performCommand so the user confirms before the factory reset.
                performCommand(null, 102);
                return;
            default:
                break;
        }
        SettingItem item = findItem(key);
        if (item == null) {
            return;
        }
        // The two kaiyi keys open their own fragments. Another row whose key has a group opens
        // that group on a second page. Anything else is edited as text.
        if ("setting.kaiyi.ai".equals(item.key)) {
            showPage(new SettingAiKaiyiFragment().bindArgs(this, device), null);
        } else if ("setting.kaiyi.platform".equals(item.key)) {
            showPage(new SettingPlatformKaiyiFragment().bindArgs(this, device), null);
        } else if (table.groups.containsKey(key)) {
            showPage(new SettingSecondPageFragment().initArgs(this, device, item, table.groups.get(key)), null);
        } else {
            editText(item);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.setting_title, true);
        titleView = findViewById(R.id.tv_title);
        settingGroup = findViewById(R.id.setting_group);
        listLayout = findViewById(R.id.setting_list_layout);
        pageContainer = findViewById(R.id.setting_page_container);
        cameraService = DalterexSDK.getModule(CameraService.class);
        // This is the device chosen in the camera list. Without it, or without a setting table,
        // there is nothing to show and the screen closes at once.
        device = cameraService.getStickDevice();
        table = DalterexSDK.settingTable;
        if (device == null || table == null) {
            finish();
            return;
        }
        // Rows are built right away from the values already in the table, then rebuilt once
        // loadSettings has read the camera.
        buildRows();
        loadSettings();
    }

    @Override
    public void onDestroy() {
        // Tells the router that the settings screen is left. This runs on its own thread because
        // the router call may block. It is skipped when there is no device.
        if (device != null && cameraService.deviceRouter != null) {
            new Task("exit_setting") {
                @Override
                public void vrun() {
                    cameraService.deviceRouter.intoSettingUi(device, false);
                }
            }.start();
        }
        super.onDestroy();
    }

    /**
     * Tells the camera the settings are open and reads the current values.
     */
    public final void loadSettings() {
        new BaseTask<Object, Object>("load_setting") {
            @Override
            public Object doInBackground(Object v) {
                // Both router calls run off the UI thread. With no router, the rows are simply
                // rebuilt from the values the table already holds.
                if (cameraService.deviceRouter != null) {
                    cameraService.deviceRouter.intoSettingUi(device, true);
                    cameraService.deviceRouter.loadingItemsIntoSetting(device);
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // The task can finish after the user has left; building views then would touch a
                // finished activity.
                if (!isFinishing() && !isDestroyed()) {
                    buildRows();
                }
            }
        }.execute();
    }

    public final void buildRows() {
        // Clears the views and itemViews together, so a rebuild after loadSettings or a reset
        // leaves no duplicate rows or stale row references.
        settingGroup.removeAllViews();
        itemViews.clear();
        Drawable next = getDrawable(R.drawable.common_btn_next);
        // Links whose key starts with "setting.kaiyi" are shown only when the device's command map
        // is a CustomCmdMap.
        boolean kaiyi = device.cmdMap instanceof CustomCmdMap;
        // Rows the id filter lists (by their id or their group's), in its order.
        SettingIdFilter filter = new SettingIdFilter(device);
        // An item whose id is not in supportedIds, and whose group id is not either, gets position
        // -1 and is left out.
        filter.removeUnsupported(device);
        List<Map.Entry<Integer, SettingItem>> entries = new ArrayList<>();
        for (Map.Entry<Integer, SettingItem> entry : table.items.entrySet()) {
            if (position(filter, entry) >= 0) {
                entries.add(entry);
            }
        }
        // Sorted by index in the filter's list: with supportedIds [7, 3], item 7 comes before item
        // 3 whatever the table order. An item found through its group takes the group's index.
        // List.sort is stable, so items that share an index keep the table order.
        entries.sort((a, b) -> position(filter, a) - position(filter, b));
        for (Map.Entry<Integer, SettingItem> entry : entries) {
            SettingItem item = entry.getValue();
            int type = item.getType();
            // Link and group rows carry no value of their own.
            boolean shown = type == 6 ? (kaiyi && item.key.startsWith("setting.kaiyi")) || table.groups.containsKey(entry.getKey())
                    : type == 8 ? hasVisible(table.groups.get(entry.getKey())) : item.isVisible();
            if (shown) {
                addRow(entry.getKey(), item, next);
            }
        }
        // The extra rows always come after the item rows. SD card, time and reset are always
        // added; GPS, QR code and voltage only when the device holds the data those pages show.
        addPageRow(PAGE_SDCARD, getString(R.string.setting_table_name_sdcard_format), next);
        if (device.status.gpsSignalArray != null) {
            addPageRow(PAGE_GPS, getString(R.string.setting_gps_signal), next);
        }
        if (!StringUtils.isEmpty(device.params.imei) || !StringUtils.isEmpty(device.params.iccid)) {
            addPageRow(PAGE_QRCODE, getString(R.string.setting_qrcode), next);
        }
        if (device.params.voltageOptions != null) {
            addPageRow(PAGE_VOLTAGE, getString(R.string.setting_voltage), next);
        }
        addPageRow(PAGE_TIME, getString(R.string.setting_time), next);
        addPageRow(PAGE_RESET, getString(R.string.setting_reset), next);
        // Fills the fresh rows from the values the items hold now.
        refreshRows();
    }

    private static int position(SettingIdFilter filter, Map.Entry<Integer, SettingItem> entry) {
        // The item's own id wins; otherwise its group's id decides. -1 from both means the filter
        // does not list the item.
        int at = filter.supportedIds.indexOf(entry.getKey());
        return at >= 0 ? at : filter.supportedIds.indexOf(entry.getValue().group);
    }

    private static boolean hasVisible(Map<Integer, SettingItem> group) {
        // A missing group counts as having no visible item, so its row stays hidden.
        if (group != null) {
            for (SettingItem item : group.values()) {
                if (item.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void addRow(final int key, final SettingItem item, Drawable next) {
        final ConfigTableView row = new ConfigTableView(this);
        // A nameRes of -1 means there is no string resource, so the plain name is used.
        row.setName(item.nameRes != -1 ? getString(item.nameRes) : item.name);
        row.setBackgroundResource(R.drawable.row_selector_bg_radius0);
        int type = item.getType();
        row.setType(type);
        // The tag is the key that every listener and refreshRows pass to findItem to get back to
        // this item.
        row.setTag(key);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Type 0 is a pick list, 1 a switch, 4 a stepped seek bar (only when it has values), 7 an
        // option view, and 5, 6 and 8 open a page or a text editor. Any other type, and type 4
        // without values, gets a row with no handler.
        if (type == 0) {
            row.setOnClickListener(queryClickListener);
            row.setNextIcon(next);
        } else if (type == 1) {
            row.setOnClickListener(switchClickListener);
        } else if (type == 4 && item.values != null) {
            // Seek bar rows get a fixed height of 84dp instead of wrap_content.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(this, 84f));
            // Icons take precedence over text labels when both are set.
            if (item.leftIcon > 0 || item.rightIcon > 0) {
                row.setSeekBarLeftIcon(item.leftIcon);
                row.setSeekBarRightIcon(item.rightIcon);
            } else if (item.leftLabel != null || item.rightLabel != null) {
                row.setSeekBarLeftString(TextFormatter.formatLabel(item.leftLabel));
                row.setSeekBarRightString(TextFormatter.formatLabel(item.rightLabel));
            }
            row.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging, the label follows the step under the thumb: progress 27
                    // shows the name at index 2.
                    row.setText(labelOf(item, progress / 10));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 10 progress units per step
                    applySeekBarValue(row, key, item, seekBar.getProgress() / 10);
                    // Snaps the thumb down to the step just sent, so progress 27 becomes 20 (step
                    // 2). The step was read before this line, so the value sent and the thumb
                    // position agree.
                    seekBar.setProgress(seekBar.getProgress() / 10 * 10);
                }
            });
            // n values give a range of 0 to (n-1)*10; for example, 5 values give a max of 40. A
            // negative stored value is drawn at step 0.
            row.seekBar.setMax((item.values.length - 1) * 10);
            row.seekBar.setProgress(Math.max(item.value, 0) * 10);
            // a progress left at 0 fires no change
            row.setText(labelOf(item, item.value));
        } else if (type == 7) {
            // Option rows hold a number from optMin to optMax in steps of optStep; the chosen
            // number is sent as it is through applyOptionValue.
            row.optionView.setOptions(item.optMin, item.optMax, item.optStep, item.optValue, item.optUnit);
            row.optionView.setOnOptListener(opt -> applyOptionValue(row, key, item, opt));
        } else if (type == 5 || type == 6 || type == 8) {
            row.setOnClickListener(subPageClickListener);
            row.setNextIcon(next);
        }
        itemViews.add(row);
        settingGroup.addView(row, params);
    }

    public final void addPageRow(int page, String name, Drawable next) {
        // Page rows are type 5 but are not added to itemViews, so refreshRows never sets a value
        // text on them.
        ConfigTableView row = new ConfigTableView(this);
        row.setName(name);
        row.setType(5);
        row.setBackgroundResource(R.drawable.row_selector_bg_radius0);
        row.setNextIcon(next);
        row.setTag(page);
        row.setOnClickListener(subPageClickListener);
        settingGroup.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The item under a row key: in the table or in one of its groups.
     */
    public final SettingItem findItem(Integer key) {
        // Top-level items are checked first, then each group in turn, and the first match wins.
        // The result is null when no group holds the key.
        SettingItem item = table.items.get(key);
        if (item == null) {
            for (Map<Integer, SettingItem> group : table.groups.values()) {
                item = group.get(key);
                if (item != null) {
                    break;
                }
            }
        }
        return item;
    }

    private static String[] namesOf(SettingItem item) {
        // Value names win over labels. The result is null when the item has neither.
        return item.valueNames != null ? item.valueNames : item.labels;
    }

    public final String labelOf(SettingItem item, int index) {
        String[] names = namesOf(item);
        // A missing name list, or an index out of range, gives an empty string instead of an
        // exception; for example, index 3 with three names gives "".
        return names != null && index >= 0 && index < names.length ? TextFormatter.formatValue(names[index], device) : "";
    }

    public final void refreshRows() {
        for (ConfigTableView row : itemViews) {
            SettingItem item = findItem((Integer) row.getTag());
            if (item == null) {
                continue;
            }
            // A value of 255 disables the row and skips every value update below, so the row keeps
            // its old text.
            row.setTableViewDisable(item.value == 255);
            if (item.value == 255) {
                continue;
            }
            // Option rows (type 7) are not refreshed here; only a failed send in applyOptionValue
            // resets their option view.
            if (row.type == 0) {
                row.setText(labelOf(item, item.value));
            } else if (row.type == 1) {
                row.setChecked(item.value == 1);
            } else if (row.type == 4) {
                // Changing the progress also fires onProgressChanged, which rewrites the step
                // label.
                row.seekBar.setProgress(Math.max(item.value, 0) * 10);
            } else if (row.type == 5) {
                // Text rows show the item's free text, not a label from a name list.
                row.setText(item.valueText);
            }
        }
    }

    /**
     * After a change: the list and the page on top show the current values.
     */
    public void refreshItems() {
        refreshRows();
        // The top page is the one on screen; pages hidden beneath it are not refreshed.
        AbsFragment page = pages.peek();
        if (page != null) {
            page.refreshItems();
        }
    }

    public void applySeekBarValue(ConfigTableView row, int key, SettingItem item, int index) {
        // Same path as the pick lists: the step index is mapped through item.options when present.
        sendValue(item, index, null);
    }

    public void applyOptionValue(ConfigTableView row, int key, final SettingItem item, final int opt) {
        new BaseTask<Object, Response>("set_option") {
            @Override
            public Response doInBackground(Object v) {
                // Runs off the UI thread. optValue changes only on success, so after a failure the
                // option view is redrawn with the previous value.
                Response res = send(item.key, String.valueOf(opt));
                if (res.isSuccess()) {
                    item.optValue = opt;
                }
                return res;
            }

            @Override
            public void onPostExecute(Response res) {
                if (!res.isSuccess() && !isFinishing()) {
                    showToast(R.string.comm_msg_set_failed);
                    row.optionView.setOptions(item.optMin, item.optMax, item.optStep, item.optValue, item.optUnit);
                }
            }
        }.execute();
    }

    /**
     * Sends a value index (or, with text, a text value) of the item; the item keeps the new value
     * only when the camera accepted it.
     */
    public final void sendValue(final SettingItem item, final int value, final String text) {
        // Shown with a timeout argument of 10 and dismissed in onPostExecute.
        final LoadingDialog dialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
        dialog.showWithTimeout(this, 10);
        new BaseTask<Object, Response>("set_value") {
            @Override
            public Response doInBackground(Object v) {
                // With text, the index is not sent. Otherwise the index becomes options[value]
                // when it is in range, or else the number itself: options {"480","720","1080"}
                // with value 1 sends "720", and with no options it sends "1".
                String raw = text;
                if (raw == null) {
                    raw = item.options != null && value >= 0 && value < item.options.length
                            ? item.options[value] : String.valueOf(value);
                }
                Response res = send(item.key, raw);
                // The item changes on the worker thread, before onPostExecute redraws the rows on
                // the UI thread.
                if (res.isSuccess()) {
                    if (text != null) {
                        item.valueText = text;
                    } else {
                        item.value = value;
                    }
                }
                return res;
            }

            @Override
            public void onPostExecute(Response res) {
                // Dismissed before the finishing check, so it never stays up over a closing
                // screen.
                dialog.dismiss();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!res.isSuccess()) {
                    showToast(R.string.comm_msg_set_failed);
                }
                // Runs after success too, so the list and the top page show what the item now
                // holds.
                refreshItems();
            }
        }.execute();
    }

    /**
     * Blocking. The query lives in the shared AbsApi constant, so one request at a time.
     */
    public final Response send(String property, String value) {
        // The lock is needed because each call rewrites the shared constant's f field; without it,
        // two threads could overwrite each other's query before it is sent. The value is
        // URI-encoded, so "a b&c" goes as "a%20b%26c"; the property name goes in unencoded.
        synchronized (AbsApi.Config_Simple_Setting) {
            AbsApi.Config_Simple_Setting.f = String.format("set&property=%s&value=%s", property, Uri.encode(value));
            Response res = RequestBuilder.send(device, AbsApi.Config_Simple_Setting);
            // A null reply becomes a Response with code -1, so callers never get null.
            return res != null ? res : new Response(-1);
        }
    }

    public final void editText(final SettingItem item) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(item.valueText);
        new AlertDialog.Builder(this)
                .setTitle(item.nameRes != -1 ? getString(item.nameRes) : item.name)
                .setView(input)
                .setPositiveButton(R.string.comm_btn_confirm, (d, which) -> {
                    String text = input.getText().toString().trim();
                    // Blank input is ignored, so this dialog cannot clear a text value.
                    if (!text.isEmpty()) {
                        // item.value only fills the index parameter; because text is not null,
                        // sendValue sends the text and stores it in valueText.
                        sendValue(item, item.value, text);
                    }
                })
                .setNegativeButton(R.string.comm_btn_cancel, null)
                .show();
    }

    /**
     * Commands of the rows and pages, confirmed first: 101 formats the SD card, 102 restores the
     * factory settings.
     */
    public void performCommand(Object item, int cmd) {
        // Any other code is logged and dropped without showing a dialog.
        if (cmd != 101 && cmd != 102) {
            Logger.w(TAG, "unknown command " + cmd);
            return;
        }
        final boolean format = cmd == 101;
        final CommonDialog confirm = DialogFactory.createTwoButtonDialog(this,
                getString(format ? R.string.format_confirm : R.string.reset_confirm), "setting_command");
        confirm.setCancelText(getString(R.string.comm_btn_cancel));
        confirm.setConfirmText(getString(format ? R.string.storage_btn_dev_sdcard_format : R.string.comm_btn_confirm));
        confirm.setOnConfirmClickListener(v -> {
            confirm.dismiss();
            // A reset goes through run, which reads the settings again on success. Formatting uses
            // FormatSdcardTask with its own loading dialog and a timeout argument of 30.
            if (!format) {
                run(AbsApi.Manage_Reset_Config);
                return;
            }
            LoadingDialog dialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
            dialog.showWithTimeout(this, 30);
            new FormatSdcardTask(this, dialog) {
                @Override
                public void onWorkDone(Response result) {
                    // After the task's own handling, the rows and the top page are redrawn unless
                    // the screen is closing.
                    super.onWorkDone(result);
                    if (!isFinishing()) {
                        refreshItems();
                    }
                }
            }.launch();
        });
        confirm.showOn(this);
    }

    /**
     * Sets the camera's date and time from the phone, or (Manage_Reset_Config) restores its
     * factory settings and reads the values again.
     */
    public final void run(final AbsApi api) {
        new BaseTask<Object, Response>("setting_command") {
            @Override
            public Response doInBackground(Object v) {
                // A reset goes through the router's restoreFactorySettings; any other api is sent
                // as a plain request.
                return api == AbsApi.Manage_Reset_Config ? cameraService.deviceRouter.restoreFactorySettings(device)
                        : RequestBuilder.send(device, api);
            }

            @Override
            public void onPostExecute(Response res) {
                if (!isFinishing()) {
                    showToast(res.isSuccess() ? R.string.comm_msg_set_success : R.string.comm_msg_set_failed);
                    // After a reset the values are read again, so the rows show the factory
                    // values.
                    if (res.isSuccess() && api == AbsApi.Manage_Reset_Config) {
                        loadSettings();
                    }
                }
            }
        }.execute();
    }

    /**
     * Both title setters change only the text; neither touches the titles stack.
     */
    public void setTopTitle(String title) {
        titleView.setText(title);
    }

    public void setPageTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows a page over the list (or over the page before it).
     */
    public final void showPage(AbsFragment page, String title) {
        // The current title is saved even when title is null, so every push has a matching pop in
        // closeTopPage.
        titles.push(titleView.getText());
        if (title != null) {
            titleView.setText(title);
        }
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AbsFragment top = pages.peek();
        if (top != null) {
            // The previous page is hidden, not removed, so it keeps its state and shows again when
            // the page above it closes.
            ft.hide(top);
        }
        pages.push(page);
        // commitAllowingStateLoss lets a page open even after the activity state was saved, though
        // that change is then lost on restore.
        ft.add(R.id.setting_page_container, page).commitAllowingStateLoss();
        listLayout.setVisibility(View.GONE);
        pageContainer.setVisibility(View.VISIBLE);
    }

    public final void closeTopPage() {
        // Needs at least one open page, because ArrayDeque.pop throws on an empty deque;
        // onBackPressed calls it only when a page is open.
        AbsFragment top = pages.pop();
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction().remove(top);
        AbsFragment next = pages.peek();
        if (next != null) {
            ft.show(next);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            pageContainer.setVisibility(View.GONE);
            // Back on the list, the rows are redrawn because a page may have changed values.
            refreshRows();
        }
        ft.commitAllowingStateLoss();
        // Restores the title saved by the matching showPage.
        titleView.setText(titles.pop());
    }

    @Override
    public void onBackPressed() {
        AbsFragment top = pages.peek();
        if (top != null) {
            // A page that returns true has handled Back itself and stays open.
            if (!top.onBackPressed()) {
                closeTopPage();
            }
            return;
        }
        // With no page open, Back leaves the screen, and onDestroy then tells the router the
        // settings are closed.
        super.onBackPressed();
    }
}
