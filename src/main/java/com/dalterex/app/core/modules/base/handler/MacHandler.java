/*
 * Finds the camera's MAC address in two ways: by IP address in the kernel's ARP table, or by Wi-Fi
 * name in the current connection or the scan results. Both lookups return null on no match or on
 * any exception, which is logged.
 */
package com.dalterex.app.core.modules.base.handler;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.DalterexSDK;

import app.core.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * MAC address of the camera: from the ARP table by its IP, or the access point's BSSID by its
 * SSID. null when unknown.
 */
public class MacHandler {
    private static final String TAG = "MacHandler";

    public static String getMacByIpAddress(String ip) {
        if (ip == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The columns are IP address, hardware type, flags and hardware address. The
                // header line never matches, because its first column is text and not the IP
                // address.
                String[] parts = line.trim().split("\\s+");
                // Only a hardware address of six colon-separated pairs counts, and the all-zero
                // address is skipped.
                if (parts.length >= 4 && ip.equals(parts[0]) && parts[3].matches("..(:..){5}")
                        && !"00:00:00:00:00:00".equals(parts[3])) {
                    return parts[3];
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "arp table unreadable: " + e.getMessage());
        }
        return null;
    }

    public static String getMacFromSSID(String ssid) {
        if (ssid == null) {
            return null;
        }
        try {
            WifiManager wifi = (WifiManager) DalterexSDK.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The connected network's SSID is reported in quotes, so it is unquoted before the
            // comparison.
            if (info != null && ssid.equals(unquote(info.getSSID())) && isMac(info.getBSSID())) {
                return info.getBSSID();
            }
            // Scan results are searched only when the current connection does not match, and their
            // SSIDs are compared unquoted.
            List<ScanResult> results = wifi.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    if (ssid.equals(r.SSID) && isMac(r.BSSID)) {
                        return r.BSSID;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "wifi info unreadable: " + e.getMessage());
        }
        return null;
    }

    public static String unquote(String ssid) {
        // Only a value wrapped in quotes at both ends is stripped: "\"CAM\"" gives "CAM", while a
        // lone quote character stays as it is.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static boolean isMac(String mac) {
        // Null and these two fixed addresses are rejected.
        return mac != null && !"02:00:00:00:00:00".equals(mac) && !"00:00:00:00:00:00".equals(mac);
    }
}
