/*
 * bindArgs takes platformTable from the device's CustomCmdMap. initView then builds one
 * label-and-field row for each item that has text, keeping each EditText in editTexts with its
 * SettingItem as the tag. onClick walks that list on a background task under a wait dialog,
 * comparing each field with item.text and sending only differing, non-empty text. The task's
 * result code decides in onResult whether the page closes.
 */
package com.dalterex.app.ui.activity.fragment.custom;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;
import app.util.StringUtils;
import app.helper.DimenUtils;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import common.net.message.Response;
import app.core.common.base.util.task.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits the text-valued platform settings from the device's platformTable. Each item gets a label
 * and a text field. Confirm sends the changed fields and then goes back, or stays when one failed.
 */
public class SettingPlatformKaiyiFragment extends AbsFragment implements View.OnClickListener {
    private CameraSettingActivity activity;
    private Device device;

    private SettingTableBase config;
    private LinearLayout settingGroup;
    private TextView confirmButton;

    /**
     * Filled in row order by initView and read by onClick. Each field's tag is the SettingItem it
     * edits.
     */
    private List<EditText> editTexts = new ArrayList<>();
    private Map<Integer, SettingItem> items;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        activity.setTopTitle(getString(R.string.setting_table_platform_setting));
        settingGroup = (LinearLayout) findView(R.id.setting_group);
        confirmButton = (TextView) findView(R.id.iv_btn_confirm);
        confirmButton.setOnClickListener(this);
        items = config.items;
        if (items != null) {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtils.dpToPx(activity, 48.0f));
            rowParams.setMarginStart(DimenUtils.dpToPx(activity, 10.0f));
            rowParams.setMarginEnd(DimenUtils.dpToPx(activity, 10.0f));
            for (SettingItem item : items.values()) {
                // An item with empty text gets no row, so it can never be edited or sent from this
                // page.
                if (StringUtils.isEmpty(item.text)) {
                    continue;
                }
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                settingGroup.addView(row, rowParams);
                TextView textView = new TextView(activity);
                textView.setText(activity.getString(item.nameRes));
                textView.setTextColor(getResources().getColor(R.color.color_font_normal));
                textView.setMinWidth(DimenUtils.dpToPx(activity, 150.0f));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_16));
                row.addView(textView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                EditText editText = new EditText(activity);
                // Gives each field an id derived from its key, so the framework can save and
                // restore its typed text with the view state. Keys with equal hash codes would
                // share an id.
                editText.setId(item.key.hashCode());
                editText.setTextColor(getResources().getColor(R.color.color_font_normal));
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_14));
                // The hint follows the send rule: a field cleared to empty is skipped, so the
                // device value stays as it was.
                editText.setHint(getString(R.string.msg_null_not_modify));
                editText.setHintTextColor(getResources().getColor(R.color.color_font_normal_hit));
                editText.setMaxLines(1);
                editText.setPadding(getResources().getDimensionPixelSize(R.dimen.sp_8), 0, 0, 0);
                // Prefilled with the current value, so an untouched field equals item.text and is
                // not sent.
                editText.setText(item.text);
                editText.setTag(item);
                row.addView(editText, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                editTexts.add(editText);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup topFlContent) {
        return inflater.inflate(R.layout.setting_fragment_kaiyi_platform_setting_layout, null);
    }

    /**
     * device.cmdMap must be a CustomCmdMap or the cast throws. Must run before initView, which
     * reads config and activity.
     */
    public SettingPlatformKaiyiFragment bindArgs(CameraSettingActivity activity, Device device) {
        super.bindActivity(activity);
        this.activity = activity;
        this.device = device;
        CustomCmdMap cmdMap = (CustomCmdMap) device.cmdMap;
        this.config = cmdMap.platformTable;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The wait dialog is prepared and then shown with a timeout of 10. onResult also dismisses
        // it when the task ends.
        final LoadingDialog dialog = LoadingDialog.build(activity, getString(R.string.comm_wait_simple), Boolean.TRUE);
        dialog.prepare();
        dialog.showWithTimeout(activity, 10);
        new BaseTask<Object, Integer>() {
            @Override
            public Integer runInBackground(Object o) {
                // Returns the code of the last request that failed, or 0 if none failed.
                int code = 0;
                // Fields are sent in row order, and a failure does not stop the loop. If two
                // requests fail with codes 5 and then 7, the result is 7.
                for (EditText editText : editTexts) {
                    SettingItem item = (SettingItem) editText.getTag();
                    String txt = editText.getText().toString();
                    if (!StringUtils.isEmpty(txt)) {
                        // Unchanged text sends nothing. item.text takes the new text only when the
                        // device accepts it, so a failed one is sent again. The key needs at
                        // least 12 characters, or substring throws
                        // StringIndexOutOfBoundsException.
                        if (!item.text.equals(txt)) {
                            // The device property name is the key without its first 12 characters;
                            // the page's send encodes the text and sends one request at a time.
                            Response res = activity.send(item.key.substring(12), txt);
                            if (res.isSuccess()) {
                                item.text = txt;
                            } else {
                                code = res.code;
                            }
                        }
                    }
                }
                return code;
            }

            @Override
            public void onResult(Integer failedCode) {
                // Leaves the page after the requests; when one failed, it stays with a message.
                dialog.dismiss();
                // Any nonzero code keeps the page open with the failure toast so the user can
                // retry. Fields that succeeded already hold their new item.text and are not sent
                // again.
                if (failedCode != 0) {
                    showToast(R.string.comm_msg_save_failed);
                    return;
                }
                // Every changed field was accepted, so the page closes through the activity's Back
                // handling.
                activity.onBackPressed();
            }
        }.start();
    }
}
