/*
 * Sends GET or POST requests carrying JSON to a base URL that is read again on every call, and
 * parses a 2xx reply body as one JSON object. Both public calls go through call. It returns null
 * when the base URL is empty, when the status is not 2xx, or when any exception occurs, so callers
 * check for null rather than catch.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.util.Logger;
import app.shared.main.core.data.prefs.PrefStore;

/**
 * JSON calls to the maker's cloud. Its base URL is a setting: the pref "cloud_base_url_tagstring",
 * else the string resource cloud_base_url. Every answer is a JSON object with "code" (0 = ok) and
 * usually "data". Blocking; null when the cloud cannot be reached.
 */
public class CloudClient {
    private static final String TAG = "CloudClient";

    public static String getBaseUrl() {
        Context ctx = DalterexSDK.getContext();
        // The resource value is only a default for a missing pref. With no SDK context the default
        // is empty, and call then gives up at once.
        String url = PrefStore.getString("cloud_base_url_tagstring", ctx == null ? "" : ctx.getString(R.string.cloud_base_url));
        return url == null ? "" : url;
    }

    public static JSONObject get(String path) {
        return call("GET", path, null);
    }

    public static JSONObject post(String path, JSONObject body) {
        return call("POST", path, body);
    }

    private static JSONObject call(String method, String path, JSONObject body) {
        String base = getBaseUrl();
        if (base.isEmpty()) {
            Logger.w(TAG, "no cloud address set");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // Trailing slashes are stripped, so a base of "h/api/" plus a path of "/x" gives
            // "h/api/x". The path itself must bring its leading slash.
            conn = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // Integer division keeps only the status class: 204 gives 2 and passes, while 404
            // gives 4 and returns null. The connection keeps the code, so reading it again in the
            // log sends nothing new.
            if (conn.getResponseCode() / 100 != 2) {
                Logger.w(TAG, method + " " + path + ": http " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                // read blocks until at least one byte arrives and returns -1 at the end of the
                // stream, which ends the loop.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            Logger.w(TAG, method + " " + path + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
