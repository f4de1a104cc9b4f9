/*
 * Hosts the main tabbed screen: a pager with one home fragment in single-tab mode, or camera,
 * album and "me" tabs otherwise, driven by a tab strip. On each page selection the previous
 * fragment is told it is hidden and the new one loads its data, and the status bar style and tab
 * bar theme follow the selected page. Back is offered to the current fragment first, then needs a
 * second press within 2000 ms to exit. A broadcast receiver is registered and unregistered only
 * under the same `SocUtils` condition, and the activity stores itself in `AppHolder`.
 */
package com.dalterex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.FragmentCommonTab;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.activity.fragment.v1.HomeV1Fragment;
import com.dalterex.app.ui.widget.buttomTab.HomePagerSlidingTabStrip;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import app.kit.client.base.AppHolder;
import app.device.oem.OemUtils;
import app.device.util.SocUtils;
import lib.core.client.ui.permission.PermissionHelper;
import lib.core.client.ui.widget.TabPagerAdapter;
import lib.core.client.ui.track.ActivityTracker;
import app.util.StringUtils;
import app.core.util.Logger;
import app.shared.common.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbsActionbarActivity {
    /**
     * Filled by `initTabs`; the same list backs the pager adapter, the offscreen limit and the
     * page-selection lookup.
     */
    public final List<FragmentCommonTab> tabList = new ArrayList<>();


    /**
     * Static, so it is shared across instances; this class only ever sets it to true.
     */
    public static boolean isHasSwitchToBg;
    public HomePagerSlidingTabStrip tabStrip;
    public PermissionHelper permissionHelper;
    /**
     * Starts at 0, so the first Back press always shows the exit hint.
     */
    public long lastBackPressTime;
    public BroadcastReceiver autoNaviReceiver;
    /**
     * Set on page selection; null until the first selection, so Back skips the fragment check
     * until then.
     */
    public BaseTabFragment currentFragment;
    public TabPagerAdapter pagerAdapter;
    public final static int KEY_ADD_DEV_PAGE = 2001;

    @Override
    public void onSwitchToBackground() {
        isHasSwitchToBg = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(logTag, "onActivityResult:2001");
        // Only a successful add-device result (2001 with `RESULT_OK`) sets the camera tab's static
        // discover flag; the log line is written for every result.
        if (requestCode == KEY_ADD_DEV_PAGE && resultCode == RESULT_OK) {
            CameraTabFragment.isGotoDiscover = true;

        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that consumes Back stops both the exit hint and the exit.
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            return;
        }

        // Presses more than 2000 ms apart show the hint and restart the window. For example, a
        // second press 1500 ms later exits, and one 2500 ms later shows the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showMessage(getString(R.string.start_press_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            MyApplication.getInstance().exit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `initViews` looks up views, and `initViews` must run
        // before `setupPageListener`, which uses `tabStrip`.
        setContentView(R.layout.activity_main_layout);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initViews();
        registerAutoNaviReceiver();

        setupPageListener();
        // Published after the views are ready, so other code reaching the activity through
        // `AppHolder` finds them set up.
        AppHolder.getInstance().mainActivity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks the same condition as registration, so unregistering is only tried for a receiver
        // this class registered.
        if (SocUtils.isLlIdleAndDaping()) {
            if (autoNaviReceiver != null) {
                unregisterReceiver(autoNaviReceiver);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, not only on creation.
        ActivityTracker.getInstance().register(this);
        // Permission checks repeat on each resume unless the OEM setting disables them;
        // `onRequestPermissionsResult` hands the answer back to the same helper.
        if (!OemUtils.isPermissionCheckDisabled()) {
            permissionHelper.checkPermissions();
        }
        DalterexSDK.getModule(MsgerService.class).asyncPushTerminalInfos(false);
    }

    /**
     * Registered only when SocUtils.isLlIdleAndDaping() is true. It answers a matching request
     * broadcast with a reply broadcast carrying fixed device fields and this package name.
     */
    public final void registerAutoNaviReceiver() {
        if (SocUtils.isLlIdleAndDaping()) {
            // Kept in a field so `onDestroy` can unregister it; it ignores every action except the
            // request action.
            autoNaviReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("AUTONAVI_STANDARD_BROADCAST_SEND".equals(intent.getAction())) {
                        Logger.log(logTag, "onReceive:" + intent.getAction());
                        Intent sendIntent;
                        sendIntent = new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
                        sendIntent.putExtra("KEY_TYPE", 12116);
                        sendIntent.putExtra("productName", "fullk80bsp");
                        sendIntent.putExtra("productModel", "k80bsp");
                        sendIntent.putExtra("cameraName", "RJAhd2053720A");
                        sendIntent.putExtra("cameraConnect", "AHD");
                        sendIntent.putExtra("cameraDisplay", "1024x600");
                        sendIntent.putExtra("imu", "");
                        sendIntent.putExtra("apkName", MainActivity.this.getPackageName());
                        sendIntent.putExtra("serviceAction",
                                "com.autonavi.amapauto.gdarcameraservice");
                        // The reply is a separate broadcast action with the fixed extras set
                        // above; the request intent's own extras are not read.
                        sendBroadcast(sendIntent);
                        Logger.log(logTag, "send broadcast:AUTONAVI_STANDARD_BROADCAST_RECV" +
                                ",apkName:" + MainActivity.this.getPackageName() +
                                ",serviceAction:" + "com.autonavi.amapauto.gdarcameraservice");
                    }
                }
            };
            IntentFilter intfilter = new IntentFilter();
            intfilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
            // the request comes from another app: Android 13+ needs the receiver marked exported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(autoNaviReceiver, intfilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(autoNaviReceiver, intfilter);
            }
        }
    }

    public final void initTabs() {
        // Cleared first so calling this again does not duplicate tabs.
        tabList.clear();
        // Single-tab mode uses one home fragment under the camera title and returns, so no dark
        // icons are set and `initViews` hides the strip.
        if (OemUtils.isSingleTabMode()) {
            AbsFragment homeFragment = new HomeV1Fragment();
            homeFragment.bindActivity(this);
            tabList.add(new FragmentCommonTab(R.string.main_tab_camera, R.drawable.tab_sel_camera, R.drawable.tab_img_camera_pre, homeFragment));
            return;
        }
        // Each fragment is attached to this activity before being wrapped in its tab; the list
        // order camera, album, me sets the page positions.
        BaseTabFragment cameraFragment = new CameraTabFragment();
        cameraFragment.attachActivity(this);
        FragmentCommonTab cameraTab = new FragmentCommonTab(R.string.main_tab_camera, R.drawable.tab_sel_camera,
                R.drawable.tab_img_camera_pre, cameraFragment);
        cameraTab.setIconDarkResId(R.drawable.tab_img_camera_night, R.drawable.tab_img_camera_pre_night);
        tabList.add(cameraTab);
        BaseTabFragment albumFragment = new AlbumTabFragment();
        albumFragment.attachActivity(this);
        FragmentCommonTab albumTab = new FragmentCommonTab(R.string.main_tab_album, R.drawable.tab_sel_album,
                R.drawable.tab_img_album_pre, albumFragment);
        albumTab.setIconDarkResId(R.drawable.tab_img_album_night, R.drawable.tab_img_album_pre_night);
        tabList.add(albumTab);
        BaseTabFragment meFragment = new MeTabFragment();
        meFragment.attachActivity(this);
        FragmentCommonTab meTab = new FragmentCommonTab(R.string.main_tab_more, R.drawable.tab_sel_my,
                R.drawable.tab_img_my_pre, meFragment);
        meTab.setIconDarkResId(R.drawable.tab_img_my_night, R.drawable.tab_img_my_pre_night);
        tabList.add(meTab);
    }

    public final void setupPageListener() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond the tab list are ignored.
                if (position >= tabList.size())
                    return;

                BaseTabFragment fragment = (BaseTabFragment) tabList.get(position).getFragment();

                // The previous fragment is notified before the new one loads, so at most one tab
                // treats itself as visible.
                if (currentFragment != null) {
                    currentFragment.onTabHidden();
                }
                currentFragment = fragment;
                currentFragment.loadData();

                // On the third page the flag comes from the brightness of the title colour, using
                // weights 0.299, 0.587 and 0.114. For example, white gives 255, which is above
                // 192, so `isDark` is true.
                if (2 == position) {
                    int color = getColor(R.color.color_me_tab_title);
                    int gray = (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
                    boolean isDark = gray > 192;
                    setStatusBar(0, isDark);
                } else {
                    setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
                }
                // With no stick device in the pro app mode, only the first page gets the night tab
                // bar.
                if (isNoStickDeviceMode()) {
                    applyTabBarTheme(position == 0);
                }
            }
        });
    }

    /**
     * Creates the permission helper before `onResume` uses it, and builds the tabs before the
     * adapter reads the list.
     */
    public void initViews() {
        permissionHelper = new PermissionHelper(this);
        tabStrip = findViewById(R.id.main_tabs);

        MyViewPager pager = findViewById(R.id.pager);
        initTabs();
        pagerAdapter = new TabPagerAdapter(tabList, getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        pager.setScrollEnable(true);   //设置是否滑动
        // The offscreen limit equals the tab count, so every tab fragment stays alive instead of
        // being rebuilt when swiped away.
        pager.setOffscreenPageLimit(tabList.size());

        // With one tab or none, swiping is turned off and the strip is hidden instead of bound to
        // the pager.
        if (tabList.size() <= 1) {
            pager.setScrollEnable(false);
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setViewPager(pager);
        }
    }

    public boolean isNoStickDeviceMode() {
        // Returns true only in `mgdvrpro` mode with the camera module present and no stick device.
        if (DalterexSDK.appMode != AppMode.mgdvrpro) {
            return false;
        }
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService == null) {
            return false;
        }
        return cameraService.getStickDevice() == null;
    }

    /**
     * The status-bar flag is the inverse of `isDark`, and the horizontal divider shows only in the
     * light theme.
     */
    public void applyTabBarTheme(boolean isDark) {
        pagerAdapter.applyNightMode(isDark);
        tabStrip.setNightMode(isDark);
        setStatusBar(0, !isDark);
        ViewUtils.setViewVisible(!isDark, findViewById(R.id.iv_hor_divider));
    }
}
