/*
 * Builds the rows of a second-level settings page from a map of setting items. initArgs must be
 * called first to supply the activity, the device, the parent item (used for the title) and the
 * map. initView turns each visible map entry into a ConfigTableView, tagged with its map key. The
 * row type decides its behaviour: 0 is a value row, 1 a switch, 4 a stepped seek bar, 7 an option
 * picker and 5 a link to a further page. Clicks and changes are handed to the activity.
 * refreshItems later reads each row's item back from the map by its tag and updates value and
 * switch rows.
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

import app.device.util.SettingItem;
import lib.common.app.ui.text.TextFormatter;
import app.helper.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingSecondPageFragment extends AbsFragment {
    public List<ConfigTableView> itemViews = new ArrayList<>();
    public LinearLayout settingGroup;

    public CameraSettingActivity activity;
    public Map<Integer, SettingItem> itemMap;
    public SettingItem settingItem;
    public Device device;

    @Override
    public void initView() {
        // settingItem comes from initArgs and must be non-null here.
        activity.setPageTitle(getString(settingItem.nameRes));
        settingGroup = (LinearLayout) findView(R.id.setting_group);
        if (itemMap != null) {
            // One arrow drawable is loaded once and shared by every row that shows it.
            final Drawable rightBg = activity.getDrawable(R.drawable.common_btn_next);
            for (Map.Entry<Integer, SettingItem> entry : itemMap.entrySet()) {
                final int key = entry.getKey();
                final SettingItem item = entry.getValue();
                // Invisible items get no row and are not added to itemViews, so refreshItems never
                // touches them.
                if (!item.isVisible()) {
                    continue;
                }
                final ConfigTableView rowView = new ConfigTableView(activity);
                // A nameRes of -1 means the item has no string resource, so its literal name is
                // used.
                rowView.setName(item.nameRes != -1 ? getString(item.nameRes) : item.name);
                rowView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
                itemViews.add(rowView);
                final int type = item.getType();
                rowView.setType(type);
                // Rows default to wrap-content height; only seek bar rows replace this with a
                // fixed 84dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (type == 0) {
                    rowView.setOnClickListener(activity.queryClickListener);
                    rowView.setNextIcon(rightBg);
                    // item.value is used directly as an index into valueNames, so it must be
                    // within range; 255 disables the row, as in refreshItems.
                    if (item.value == 255) {
                        rowView.setTableViewDisable(true);
                    } else {
                        rowView.setText(TextFormatter.formatValue(item.valueNames[item.value], device));
                    }
                } else if (type == 1) {
                    // Only a value of exactly 1 shows as on; any other value shows as off.
                    rowView.setChecked(item.value == 1);
                    rowView.setOnClickListener(activity.switchClickListener);
                } else if (type == 4) {
                    layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(activity, 84f));
                    // Icons take priority: a positive icon on either side is used, and the text
                    // labels apply only when neither icon is set.
                    if (item.leftIcon > 0 || item.rightIcon > 0) {
                        rowView.setSeekBarLeftIcon(item.leftIcon);
                        rowView.setSeekBarRightIcon(item.rightIcon);
                    } else if (item.leftLabel != null || item.rightLabel != null) {
                        rowView.setSeekBarLeftString(TextFormatter.formatLabel(item.leftLabel));
                        rowView.setSeekBarRightString(TextFormatter.formatLabel(item.rightLabel));
                    }
                    SeekBar seekBar = rowView.seekBar;
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // each step spans 10 progress units
                            rowView.setText(item.valueNames[progress / 10]);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // When the drag ends, the progress is rounded down to a whole step and
                        // that index is sent to the activity. For example, progress 27 sends index
                        // 2 and the bar snaps back to 20. The snap fires onProgressChanged with
                        // 20, so the text stays valueNames[2].
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            activity.applySeekBarValue(rowView, key, item, seekBar.getProgress() / 10);
                            seekBar.setProgress(seekBar.getProgress() / 10 * 10);
                        }
                    });
                    // The listener is attached first so the initial setProgress can fill the row
                    // text; a progress left at 0 fires no change, so the text is set after it. The
                    // max is set before the progress so the progress is not clamped to the default
                    // max of 100. For example, 5 values give a range of 0..40.
                    seekBar.setMax((item.values.length - 1) * 10);
                    seekBar.setProgress(item.value * 10);
                    rowView.setText(item.valueNames[seekBar.getProgress() / 10]);
                } else if (type == 7) {
                    // Min, max, step, current value and unit go to the picker in that order, and
                    // each chosen value is reported to the activity with the row, key and item.
                    rowView.optionView.setOptions(item.optMin, item.optMax, item.optStep, item.optValue, item.optUnit);
                    rowView.optionView.setOnOptListener(opt -> activity.applyOptionValue(rowView, key, item, opt));
                //进入二级页
                } else if (type == 5) {
                    // A type 5 row shows the item's preset text and opens a further page through
                    // the activity's listener.
                    rowView.setOnClickListener(activity.subPageClickListener);
                    rowView.setNextIcon(rightBg);
                    rowView.setText(item.valueText);
                }
                // The tag is the boxed map key; refreshItems uses it to find this row's item. A
                // row of any type not handled above still gets its name, tag and default height.
                rowView.setTag(key);
                settingGroup.addView(rowView, layoutParams);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        // Inflating with a null parent means layout attributes on the layout's root element are
        // not applied.
        return inflater.inflate(R.layout.setting_fragment_second_layout, null);
    }


    /**
     * There is nothing to load, because every row comes from the arguments in initView.
     */
    @Override
    public void loadData() {

    }

    /**
     * Must be called before the fragment's views are created, since initView reads all four
     * fields.
     */
    public SettingSecondPageFragment initArgs(CameraSettingActivity activity, Device device, SettingItem settingItem, Map<Integer, SettingItem> itemMap) {
        super.attachActivity(activity);
        this.activity = activity;
        this.device = device;
        this.settingItem = settingItem;
        this.itemMap = itemMap;
        return this;
    }

    @Override
    public void refreshItems() {
        if (!itemViews.isEmpty()) {
            for (ConfigTableView view : itemViews) {
                // The Integer tag matches the map's keys, so the lookup returns the item this row
                // was built from.
                SettingItem item = itemMap.get(view.getTag());
                // A value of 255 disables the row and leaves its displayed value unchanged.
                if (item.value == 255) {
                    view.setTableViewDisable(true);
                    continue;
                }
                // Re-enables rows whose value was 255 on an earlier refresh.
                view.setTableViewDisable(false);
                // Only value and switch rows are refreshed; seek bar, option and sub-page rows
                // keep what initView set.
                if (view.type == 0) {
                    view.setText(TextFormatter.formatValue(item.valueNames[item.value], device));
                } else if (view.type == 1) {
                    view.setChecked(item.value == 1);
                }
            }
        }

    }

}
