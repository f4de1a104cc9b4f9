package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.dalterex.app.core.modules.base.handler.MacHandler;

import app.core.util.Logger;
import app.device.util.SocUtils;

/**
 * The phone's Wi-Fi as the system's WifiManager / ConnectivityManager report it: whether it is
 * connected, its SSID, the address of the access point (the camera), the process binding to the
 * Wi-Fi network, and whether the internet can be reached.
 */
public class NetworkMgr {
    private static final String TAG = "NetworkMgr";
    public final Context context;
    public final WifiManager wifiManager;
    public final ConnectivityManager connManager;
    public final WifiHandler wifiHandler = new WifiHandler();

    public NetworkMgr(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        Network wifi = getWifiNetwork();
        if (wifi != null) {
            return true;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1 && info.getIpAddress() != 0;
    }

    /** SSID of the current Wi-Fi without quotes, null when not on Wi-Fi or hidden from the app. */
    public String getSSID() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : MacHandler.unquote(info.getSSID());
        return ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid) ? null : ssid;
    }

    /** Address of the Wi-Fi's DHCP server (the camera), else the gateway guess of SocUtils. */
    public String getGatewayIp() {
        return SocUtils.getWifiHostIp(context);
    }

    /** The phone's own address on the Wi-Fi. */
    public String getLocalIp() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getIpAddress() == 0 ? null : Formatter.formatIpAddress(info.getIpAddress());
    }

    /** The connected Wi-Fi network, or null. */
    public Network getWifiNetwork() {
        if (connManager == null || Build.VERSION.SDK_INT < 23) {
            return null;
        }
        for (Network n : connManager.getAllNetworks()) {
            NetworkCapabilities caps = connManager.getNetworkCapabilities(n);
            NetworkInfo info = connManager.getNetworkInfo(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && (info == null || info.isConnected())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Sends this process's traffic over the Wi-Fi (the camera's network has no internet, so the
     * system would otherwise prefer mobile data).
     */
    public boolean bindWifiNetwork() {
        Network wifi = getWifiNetwork();
        if (wifi == null) {
            return false;
        }
        boolean bound = connManager.bindProcessToNetwork(wifi);
        Logger.i(TAG, "bind process to wifi: " + bound);
        return bound;
    }

    public void unbindNetwork() {
        if (connManager != null && Build.VERSION.SDK_INT >= 23) {
            connManager.bindProcessToNetwork(null);
        }
    }

    /** True while the process is bound to a Wi-Fi network that is still there. */
    public boolean isBindDevNetwork() {
        if (connManager == null || Build.VERSION.SDK_INT < 23) {
            return isWifiConnected();
        }
        Network bound = connManager.getBoundNetworkForProcess();
        if (bound == null) {
            return false;
        }
        NetworkCapabilities caps = connManager.getNetworkCapabilities(bound);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Blocking: true when a network that the system has validated for internet is available. */
    public boolean checkInternetLink() {
        if (connManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Network bound = connManager.getBoundNetworkForProcess();
            for (Network n : connManager.getAllNetworks()) {
                NetworkCapabilities caps = connManager.getNetworkCapabilities(n);
                if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        && (bound == null || bound.equals(n))) {
                    return true;
                }
            }
            return false;
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public class WifiHandler {
        public void scanWifi(boolean wait) {
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                wifiManager.startScan();
            }
        }

        public boolean checkWifiIsEnable() {
            return wifiManager != null && wifiManager.isWifiEnabled();
        }
    }
}
