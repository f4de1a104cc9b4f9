/*
 * Builds the About screen, hiding rows whose string resources are empty and showing the app
 * version. It also flags a pending app update and routes each row's tap through one click handler.
 * onCreate binds the row views to fields, creates the update helper, then calls initViews, which
 * reads those fields to set visibility and attach listeners. Taps then copy text, open URLs, start
 * other activities, share a bundled image or run an update check. onLearnMore and onContactAgent
 * each build a fixed list of link items and open it in a shared fragment host.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import lib.common.app.base.model.config.item.ConfigItem;
import app.util.StringUtils;
import lib.common.app.ui.update.UpdateHelper;
import app.helper.ShareHelper;
import app.helper.SysViewUtil;
import app.shared.common.base.toast.ToastUtil;
import app.common.util.IoUtils;
import app.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 应用 -- 关于
 * 
 */
public class AppAboutActivity extends AbsActionbarActivity implements View.OnClickListener {
    /**
     * Log tag, used when sharing the image to record the share path and any copy failure.
     */
    public static final String TAG = AppAboutActivity.class.getSimpleName();
    public ConfigTableView feedbackItem;
    public ConfigTableView infoItem0;
    public ConfigTableView infoItem1;
    public ConfigTableView linkItem0;
    public ConfigTableView linkItem1;
    public TextView versionText;
    /**
     * Created in onCreate before initViews, so it is set before any update-row tap can reach
     * onClick.
     */
    public UpdateHelper updateHelper;

    /**
     * Puts the string on the system clipboard as plain text labelled "text", then shows a
     * copy-success message whatever the string was, including an empty one.
     */
    public final void copyToClipboard(String string) {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", string);
        clip.setPrimaryClip(data);

        showMessage(getString(R.string.comm_msg_copy_success));
    }

    /**
     * Needs the fields assigned in onCreate first; infoItem0, linkItem0 and the others would be
     * null here otherwise.
     */
    public final void initViews() {
        versionText.setText(ConfigMgr.appInfo.appVersion);

        findViewById(R.id.app_about_grade).setVisibility(View.GONE);
        // An empty resource means the row has nothing to act on, so it is hidden; onClick can then
        // never pass an empty website to openUrl.
        if (StringUtils.isEmpty(getString(R.string.app_website))) {
            findViewById(R.id.app_about_website).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_email))) {
            findViewById(R.id.app_about_email).setVisibility(View.GONE);
        }        
        if (StringUtils.isEmpty(getString(R.string.app_weibo))) {
            findViewById(R.id.app_about_weibo).setVisibility(View.GONE);
        }        
        if (StringUtils.isEmpty(getString(R.string.app_wechat))) {
            findViewById(R.id.app_about_wechat).setVisibility(View.GONE);
        }
        // The share row stays visible only in the AppMode.Viidure app mode.
        if (DalterexSDK.appMode != AppMode.Viidure) {
            findViewById(R.id.app_about_share).setVisibility(View.GONE);
        }
        //版本
        Version newAppVersion = DalterexSDK.getModule(UpdateService.class).getNewAppVersion();
        // A null result means no newer version is known, so the update row keeps its layout
        // defaults.
        if (null != newAppVersion) {
            ConfigTableView item = findViewById(R.id.app_about_update);
            item.setText(newAppVersion.getVersion());
            item.setFlagIcon(getDrawable(R.drawable.more_icon_version_new));
        }

        // Hides both texts unless the locale string starts with "zh_CN": "zh_CN" is kept, while
        // "zh_TW" and "en_US" are hidden.
        if (!ConfigMgr.appInfo.curLocale.toString().startsWith("zh_CN")) {
            findViewById(R.id.app_and_text).setVisibility(View.GONE);
            findViewById(R.id.app_service_text).setVisibility(View.GONE);
        }
        // Listeners are attached even to rows hidden above; a hidden view gets no taps, so this
        // has no effect on them.
        findViewById(R.id.app_about_grade).setOnClickListener(this);
        findViewById(R.id.app_about_website).setOnClickListener(this);
        findViewById(R.id.app_about_email).setOnClickListener(this);
        findViewById(R.id.app_about_weibo).setOnClickListener(this);
        findViewById(R.id.app_about_wechat).setOnClickListener(this);
        findViewById(R.id.app_about_update).setOnClickListener(this);
        findViewById(R.id.app_about_share).setOnClickListener(this);
        findViewById(R.id.tv_icp_code).setOnClickListener(this);
        infoItem0.setOnClickListener(this);
        infoItem1.setOnClickListener(this);
        linkItem0.setOnClickListener(this);
        linkItem1.setOnClickListener(this);

        findViewById(R.id.app_treaty_text).setOnClickListener(this);
        findViewById(R.id.app_service_text).setOnClickListener(this);

        feedbackItem.setOnClickListener(this);
    }

    /**
     * Adds a scheme when the string has none, then hands the URI to any activity that handles
     * ACTION_VIEW; the url must not be null.
     */
    public final void openUrl(String url) {
        String newUrl = url;
        if (!newUrl.startsWith("http") && !newUrl.startsWith("tmall")) {
            newUrl = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(newUrl);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each case is keyed on the tapped view's id; ids not listed fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.app_about_grade:
                break;
            case R.id.app_about_website:
                openUrl(getString(R.string.app_website));
                break;
            case R.id.app_about_weibo:
                copyToClipboard(getString(R.string.app_weibo));
                break;
            case R.id.app_about_email:
                SysViewUtil.sendEmail(this, getString(R.string.app_email));
                break;
            case R.id.app_about_wechat:
                Intent wechatIntent = new Intent(this, WechatPublicActivity.class);
                startActivity(wechatIntent);
                break;
            case R.id.app_about_share:
                String path = StorageMgr.APP_SHARE_PATH;
                Logger.info(TAG, "share path:" + path);
                // The file name is appended without a separator, so the share path must end in one
                // for the image to land inside that directory.
                File shareImg = new File(path + "qr_code.png");
                if (!shareImg.exists()) {//拷贝图片
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = this.getAssets().open("qr_code.png");
                        // The asset is copied only on the first share; later taps reuse the
                        // existing file.
                        fos = new FileOutputStream(shareImg);
                        byte[] buffer = new byte[1024];
                        int len ;
                        // Copies 1024 bytes at a time until read returns -1 at the end of the
                        // asset.
                        while ((len=is.read(buffer))!=-1){
                            fos.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // A failed copy is not shared, and its partial file is removed so the next
                        // tap copies again.
                        Logger.e(TAG, e);
                        shareImg.delete();
                        break;
                    } finally {
                        IoUtils.closeQuietly(is);
                        IoUtils.closeQuietly(fos);
                    }
                }
                // Runs only after the copy succeeds or when the file already existed, because the
                // catch block breaks out of the switch first.
                ShareHelper.getInstance().share(this, "com.dalterex.redtiger.provider", path+"qr_code.png", ShareHelper.SHARE_TYPE_IMG);
                break;
            case R.id.app_about_update:
                // Looks up a device tied to the current Wi-Fi network, which decides which update
                // check runs.
                Device device = DalterexSDK.getModule(CameraService.class).getDeviceOfCurWiFi();
                //当前Wi-Fi下，没有设备
                if (device == null) {
                    // With no device on this Wi-Fi, the check is started with true.
                    updateHelper.startCheck(true);
                } else {//当前Wi-Fi下，有设备，当前是设备Wi-fi不给更新
                    // With a device on this Wi-Fi, canUpdate decides whether to check; when it
                    // refuses, a toast asks the user to connect to a network first.
                    if (updateHelper.canUpdate(device)) {
                        updateHelper.startCheck(false);
                    } else {
                        ToastUtil.showToast(R.string.network_conn_first);
                    }
                }
                break;
            case R.id.app_about_feedback:
                // This declaration of intent is reused by the policy cases below, since all cases
                // share one switch scope; moving or renaming it breaks them.
                Intent intent = new Intent(this, AppFeedbackOptionActivity.class);
                startActivity(intent);
                break;
            case R.id.app_about_extend_info_0:
                copyToClipboard(getString(R.string.app_info_value_0));
                break;
            case R.id.app_about_extend_info_1:
                copyToClipboard(getString(R.string.app_info_value_1));
                break;
            case R.id.app_about_extend_link_0:
                openUrl(getString(R.string.app_link_url_0));
                break;
            case R.id.app_about_extend_link_1:
                openUrl(getString(R.string.app_link_url_1));
                break;
            case R.id.app_treaty_text:
                String url = getString(R.string.privacy_url);
                // With no privacy URL configured, the in-app policy screen opens with from_where
                // 1; otherwise the URL opens through openUrl.
                if (StringUtils.isEmpty(url)) {
                    intent = new Intent(this, AppPolicyActivity.class);
                    intent.putExtra("from_where", 1);
                    startActivity(intent);
                } else {
                    openUrl(url);
                }
                break;
            case R.id.app_service_text:
                // The service-terms text always opens the in-app policy screen, with from_where 0.
                intent = new Intent(this, AppPolicyActivity.class);
                intent.putExtra("from_where", 0);
                startActivity(intent);
                break;
            case R.id.tv_icp_code:
                openUrl("https://beian.miit.gov.cn");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_about);
        // A non-empty status_bar_black resource passes true as the second argument, and an empty
        // one passes false.
        setStatusBar(0,StringUtils.isEmpty(getString(R.string.status_bar_black)) ? false : true);
        feedbackItem = findViewById(R.id.app_about_feedback);
        infoItem0 = findViewById(R.id.app_about_extend_info_0);
        // Each extra row is shown only when its value resource is non-empty. The link rows are
        // shown by the app_link_value resources but opened with the app_link_url resources.
        infoItem0.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_0)) ? View.GONE : View.VISIBLE);
        infoItem1 = findViewById(R.id.app_about_extend_info_1);
        infoItem1.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_1)) ? View.GONE : View.VISIBLE);
        linkItem0 = findViewById(R.id.app_about_extend_link_0);
        linkItem0.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_0)) ? View.GONE : View.VISIBLE);
        linkItem1 = findViewById(R.id.app_about_extend_link_1);
        linkItem1.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_1)) ? View.GONE : View.VISIBLE);
        versionText = findViewById(R.id.app_version_text);
        updateHelper = new UpdateHelper(this);
        // Must stay after all field assignments, since initViews reads every one of them.
        initViews();
    }

    /**
     * Builds a fixed list of six named links, each with an empty subtitle and type 1, in the order
     * shown.
     */
    public void onLearnMore(View view) {
        Bundle data = new Bundle();
        ArrayList<ConfigItem> learnMores = new ArrayList<>();
        ConfigItem learnItem = new ConfigItem();
        learnItem.setName("Facebook");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://www.facebook.com/samplebrand");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Instagram");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://www.instagram.com/samplebrand/");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Twitter");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://twitter.com/samplebrand");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("TikTok");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://www.tiktok.com/@samplebrand");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("LinkedIn");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://www.linkedin.com/company/samplebrand/admin/feed/posts/");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Youtube");
        learnItem.setSubtitle("");
        learnItem.setUrl("https://www.youtube.com/@samplebrand");
        learnItem.setType(1);
        learnMores.add(learnItem);

        // The receiving fragment reads the list under the key "config_list"; ArrayList and
        // ConfigItem must stay serializable for putSerializable.
        data.putSerializable("config_list", learnMores);
        // Opens the shared fragment host with the localized title and the value 3, the same value
        // onContactAgent passes for its list.
        CommonFragmentActivity.startFragment(this, data, getString(R.string.label_learn_more), 3);
    }

    /**
     * Builds four regional link items, each using its URL as both subtitle and target, with type
     * 1. Only the first item's name comes from a string resource.
     */
    public void onContactAgent(View view) {
        Bundle data = new Bundle();
        ArrayList<ConfigItem> learnMores = new ArrayList<>();
        ConfigItem learnItem = new ConfigItem();
        learnItem.setName(getString(R.string.label_global));
        learnItem.setSubtitle("https://www.samplebrand.example");
        learnItem.setUrl("https://www.samplebrand.example");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Japan");
        learnItem.setSubtitle("https://jp.samplebrand.example");
        learnItem.setUrl("https://jp.samplebrand.example");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Malaysia");
        learnItem.setSubtitle("https://my.samplebrand.example");
        learnItem.setUrl("https://my.samplebrand.example");
        learnItem.setType(1);
        learnMores.add(learnItem);

        learnItem = new ConfigItem();
        learnItem.setName("Taiwan");
        learnItem.setSubtitle("https://tw.samplebrand.example");
        learnItem.setUrl("https://tw.samplebrand.example");
        learnItem.setType(1);
        learnMores.add(learnItem);

        // Uses the same "config_list" key and list shape as onLearnMore, so one fragment can show
        // either list.
        data.putSerializable("config_list", learnMores);
        CommonFragmentActivity.startFragment(this, data, getString(R.string.label_contact_agent), 3);
    }
}
