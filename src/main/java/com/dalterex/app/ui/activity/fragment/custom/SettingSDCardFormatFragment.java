/*
 * Shows the SD card format page and offers a link for buying a card when one is configured.
 * initView looks up the three text views, sets the page title and attaches the click handlers.
 * loadData reads the stored links JSON and picks the SD card link, then shows or hides the hint
 * and the go button. The format button sends a command to the host activity. The go button tries a
 * chain of ways to open the link. withActivity must run before initView, because initView uses the
 * activity field.
 */
package com.dalterex.app.ui.activity.fragment.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.skin.model.RspLinks;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.shared.main.core.data.prefs.PrefStore;
import app.shared.common.base.toast.ToastUtil;
import app.shared.common.base.util.JsonParser;
import app.shared.common.base.util.ViewUtils;
import app.helper.SysViewUtil;

import java.text.MessageFormat;

public class SettingSDCardFormatFragment extends AbsFragment {
    public CameraSettingActivity activity;
    public TextView goButton;
    public TextView formatButton;
    public TextView errorHintView;
    public String linkUrl = "";
    public String linkContent = "";

    @Override
    public void initView() {
        goButton = (TextView) findView(R.id.tv_go_to);
        formatButton = (TextView) findView(R.id.tv_sdcard_format);
        errorHintView = (TextView) findView(R.id.tv_sdcard_error_hint);
        // The activity field is null here unless withActivity was called first.
        activity.setPageTitle(getString(R.string.setting_table_name_sdcard_format));
        bindClickListeners();
    }

    @Override
    public void loadData() {
        RspLinks links = JsonParser.fromJson(RspLinks.class, PrefStore.getString("app_res_links_tagstring", ""));
        RspLinks.Link link = RspLinks.getSDCardLink(links);
        // A link is taken only when its content is non-empty, but its url may still be empty or
        // null, so the check below can still hide the button.
        if (link != null && !TextUtils.isEmpty(link.content)) {
            linkUrl = link.url;
            linkContent = link.content;
        }
        // The hint and the go button are shown or hidden together, and only when both the url and
        // the content are non-empty.
        boolean isShowGoBtn = !TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(linkContent);
        ViewUtils.setVisible(isShowGoBtn, errorHintView, goButton);

        errorHintView.setText("App检测到存储卡异常或未插卡，建议您\n" +
                "1.检查卡槽\n" +
                "2.格式化卡\n" +
                "3.更换卡\n" +
                "4.前往购买行车记录仪专用卡\n" +
                "温馨提示:您当前连接的记录仪WIFI可能无法访问网络,跳转商城页面后,需要手动切换网络刷新");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sd_card_format, container, false);
    }

    @Override
    public void refreshItems() {
        // Refreshing this page just leaves it through the host's back handling.
        activity.onBackPressed();
    }

    public final void bindClickListeners() {
        // The format button passes code 101 and a null first argument to the host activity.
        formatButton.setOnClickListener(view -> activity.performCommand(null, 101));
        goButton.setOnClickListener(view -> {
            boolean success = false;
            // linkContent is never null here, because it starts as "" and is only replaced by
            // non-empty content.
            boolean isTaoBao = linkContent.toLowerCase().contains("taobao");
            if (isTaoBao) {
                success = SysViewUtil.openByType(activity, "", linkContent, SysViewUtil.OPENAS_BROWSER_TAOBAO_APP);
            }
            // Each fallback runs only if the previous attempt failed: content in the Taobao app,
            // then content in the system browser, then the url in the system browser.
            if (!success) {
                success = SysViewUtil.openByType(activity, "", linkContent, SysViewUtil.OPENAS_BROWSER_SYSTEM);
            }
            if (!success) {
                success = SysViewUtil.openByType(activity, "", linkUrl, SysViewUtil.OPENAS_BROWSER_SYSTEM);
            }
            if (!success) {
                // A long toast is shown only when all attempts fail, and an empty string fills the
                // message's placeholder.
                ToastUtil.showLong(MessageFormat.format(
                        getString(R.string.comm_msg_uninstalled), ""));
            }
        });
    }

    /**
     * Stores the activity in the base class and in this field, and returns this so the call can be
     * chained after the constructor.
     */
    public SettingSDCardFormatFragment withActivity(CameraSettingActivity activity) {
        super.attachActivity(activity);
        this.activity = activity;
        return this;
    }
}
