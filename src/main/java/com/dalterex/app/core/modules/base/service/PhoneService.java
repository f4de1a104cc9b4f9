/*
 * Gives access to what the phone itself provides: an id from the system's ANDROID_ID setting, a
 * version string built from Build fields, a NetworkMgr built on the same context, and positions
 * through the inner LocMgr. LocMgr reads the outer context only when its methods run. getLocation
 * listens on every enabled provider and falls back to getLastLatlng when no update arrives in
 * time.
 */
package com.dalterex.app.core.modules.base.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lib.common.app.base.libs.maps.model.MapLatLng;

/**
 * Module for what the phone itself provides: its id, system version, Wi-Fi (netMgr) and location
 * (locMgr).
 */
public class PhoneService {
    public final Context context;
    public final NetworkMgr netMgr;
    /**
     * This field is created before the constructor body stores context. That is fine because
     * LocMgr touches context only inside its methods.
     */
    public final LocMgr locMgr = new LocMgr();

    public PhoneService(Context context) {
        this.context = context;
        netMgr = new NetworkMgr(context);
    }

    /** A stable id of this phone (the IMEI is not readable by apps any more: ANDROID_ID). */
    public String getImei() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing id becomes the empty string.
        return id == null ? "" : id;
    }

    public String getSystemVerInfo() {
        // Result looks like "Android <release> (<manufacturer> <model>)".
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    public class LocMgr {
        private boolean allowed() {
            // Either the fine or the coarse permission is enough. With only coarse, positions may
            // be less precise.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        private LocationManager manager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest position known to the system, null when none or not allowed. */
        @SuppressLint("MissingPermission")
        public MapLatLng getLastLatlng() {
            LocationManager lm = manager();
            if (!allowed() || lm == null) {
                return null;
            }
            Location best = null;
            // Only enabled providers are asked. The fix with the newest timestamp wins, whichever
            // provider gave it.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best == null ? null : new MapLatLng(best.getLatitude(), best.getLongitude());
        }

        /** Blocking: waits up to timeoutSec for a fresh position (a MapLatLng), else null. */
        @SuppressLint("MissingPermission")
        public Object getLocation(int timeoutSec) {
            LocationManager lm = manager();
            if (!allowed() || lm == null) {
                return null;
            }
            // The one-element array lets the anonymous listener hand its position back to this
            // method. The latch starts at 1, so only the first update releases the wait.
            final Location[] result = new Location[1];
            final CountDownLatch latch = new CountDownLatch(1);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    result[0] = location;
                    latch.countDown();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                for (String provider : lm.getProviders(true)) {
                    // Updates are delivered on the main looper. If this method ran on the main
                    // thread it would block the thread that has to deliver the update, and would
                    // always wait the full timeout.
                    lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
                // The result of await is not checked. A timeout and an interrupt both fall through
                // to the same fallback.
                latch.await(timeoutSec, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            } finally {
                // Runs on every exit path, so the listener never stays registered with the
                // providers after this returns.
                lm.removeUpdates(listener);
            }
            return result[0] == null ? getLastLatlng() : new MapLatLng(result[0].getLatitude(), result[0].getLongitude());
        }
    }
}
