/*
 * Shows a Google map centred on the phone's position and, on the first resume, checks whether the
 * internet can be reached. onCreate binds the map and seeds lastLatLng from the last known
 * location. When the map finishes loading, onActionLocation draws the marker and, until a fresh
 * fix arrives, starts requestLocation in the background, which stores the result and redraws the
 * marker. onResume runs a one-time connectivity probe; if it fails, the user is offered the Wi-Fi
 * settings or shown a network error. The other lifecycle callbacks are passed on to the map
 * controller.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

import lib.common.app.base.libs.maps.MapController;
import lib.common.app.base.libs.maps.model.MapCameraPosition;
import lib.common.app.base.libs.maps.model.MapLatLng;
import lib.common.app.base.libs.maps.options.MapMarkerOptions;
import lib.common.app.base.libs.maps.overlay.MapMarker;
import app.util.StringUtils;
import app.helper.SysViewUtil;
import app.widget.dialog.CommonDialog;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import app.shared.common.base.toast.ToastUtil;
import app.core.util.Logger;
import app.core.common.base.util.task.BaseTask;

public class OfflineGoogleMapActivity extends InternetActivity {

    /**Google Map View*/
    public MapController map;
    /**保存GPS位置*/
    public MapLatLng lastLatLng;
    /**保存GPS位置marker*/
    public MapMarker locationMarker;
    /**是否已根据位置定位过 */
    public boolean hasLocation;
    /**首次显示时是否需要检测互联网 */
    public boolean checkInternetPending = true;
    /**互联网检测结果 */
    public boolean internetConnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_google_map_layout);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        VMapView mapView = findViewById(R.id.mapview);
        map = mapView.getMap(MapType.GOOGLE);

        // The last known position is read before the map is ready, so the first marker can be
        // drawn as soon as onMapLoaded fires, before any new fix comes in.
        lastLatLng = DalterexSDK.getModule(PhoneService.class).locMgr.getLastLatlng();
        map.setMapListener(new MapController.MapListener() {
            @Override
            public void onMapLoaded() {
                // onActionLocation never reads its view argument, so null is passed here.
                onActionLocation(null);
            }

            @Override
            public void onCameraChange(MapCameraPosition position) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        map.onResume();

        /**检测是否存在互联网网络*/
        if (checkInternetPending) {
            // The flag is cleared before the check starts, so the probe runs only on the first
            // resume and not each time the activity returns to the foreground.
            checkInternetPending = false;
            loadingDialog = LoadingDialog.create(this, getString(R.string.comm_check_internet), true);
            loadingDialog.setup();
            loadingDialog.show(this, 10);

            new BaseTask<Object, Boolean>("checkInternet") {
                @Override
                public Boolean doInBackground(Object o) {
                    // While CameraService reports its current device as connected, the result is
                    // false and no probe is made.
                    if (DalterexSDK.getModule(CameraService.class).isCurDevConnected()) {
                        internetConnected = false;
                    }
                    else {
                        try {
                            // The probe runs on its own thread and join waits at most 8000 ms; if
                            // it has not finished by then, whatever internetConnected holds at
                            // that moment is returned.
                            Thread t = new Thread(() -> internetConnected = networkMgr.checkInternetLink());
                            t.start();
                            t.join(8000);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return internetConnected;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // The task can finish after the activity is destroyed, so the dialog and toast
                    // are skipped in that case.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingDialog.dismiss();

                    if (!result) {
                        // With no internet and Wi-Fi switched on, the user is offered the Wi-Fi
                        // settings; with Wi-Fi off, only an error toast is shown.
                        if (networkMgr.wifiHandler.checkWifiIsEnable()) {
                            showCloseWifiDialog();
                        }
                        else {
                            ToastUtil.show(R.string.comm_network_err);
                        }

                    }
                }
            }.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    /**
     * 根据Marker信息更新手机位置到地图上面
     */
    public final void updateLocationMarker() {
        // Calls made before the map is ready do nothing; onMapLoaded calls onActionLocation, which
        // calls this method again once drawing is possible.
        if (!map.isMapReady()) return;

        if (lastLatLng == null) return;

        // The first call creates the marker, and later calls only move it; both paths animate the
        // camera to zoom 10 centred on lastLatLng.
        if (locationMarker == null) {
            MapMarkerOptions options = new MapMarkerOptions();
            options.setIcon(R.drawable.gps_icon_point_01);
            options.setPosition(lastLatLng);
            locationMarker = map.addMarker(options);

            MapCameraPosition position = MapCameraPosition.create();
            position.setZoom(10f);
            position.setTarget(lastLatLng);
            map.animateCamera(position, 100);
        }
        else {
            locationMarker.setPosition(lastLatLng);

            MapCameraPosition position = MapCameraPosition.create();
            position.setZoom(10f);
            position.setTarget(lastLatLng);
            map.animateCamera(position, 100);
        }
    }

    /**
     * 使用定位
     */
    public final void requestLocation() {
        new BaseTask(){
            @Override
            public Object doInBackground(Object o) {
                return DalterexSDK.getModule(PhoneService.class).locMgr.getLocation(5);
            }
            @Override
            public void onPostExecute(Object loc) {
                // A null result keeps the previous lastLatLng and leaves hasLocation false, but
                // the marker is still refreshed from the stored position.
                if (loc != null) {
                    hasLocation = true;
                    lastLatLng = (MapLatLng) loc;
                }
                updateLocationMarker();
            }
        }.execute();
    }

    /**
     * 显示关闭WIFI网络对话框
     */
    public final void showCloseWifiDialog() {
        CommonDialog dialog = new CommonDialog(OfflineGoogleMapActivity.this, "showConfirmDialog");
        dialog.setButtonMode(CommonDialog.ButtonMode.TWO_BUTTON_VIEW);
        dialog.setMessage(this.getString(R.string.offline_map_promp_google), 0);
        dialog.setTitle(getString(R.string.dlg_title_info));
        dialog.setLeftText(getString(R.string.comm_btn_cancel));
        dialog.setLeftListener((v) -> {
            dialog.dismiss();
        });
        dialog.setRightText(getString(R.string.goto_close_wifi));
        dialog.setRightListener((v) -> {
            dialog.dismiss();
            SysViewUtil.openWifiSettings(OfflineGoogleMapActivity.this);
        });
        dialog.show(OfflineGoogleMapActivity.this);
    }

    /**
     * Draws the marker from the current position, then requests a fresh fix only while none has
     * been obtained and checkLocationService, given whether no position is known at all, returns
     * true; any exception is logged instead of thrown.
     */
    public void onActionLocation(View view) {
        try {
            updateLocationMarker();

            if (!hasLocation && SysViewUtil.checkLocationService(lastLatLng == null)) {
                requestLocation();
            }
        }
        catch (Exception e) {
            Logger.i(TAG, "onActionLocation", e);
        }
    }
}
