/*
 * Sends this phone's details to the cloud and, only when the cloud answers code 0, fetches the
 * phone's messages. The messages are stored as a JSON string under "messages" in the same
 * "cloud_cache" preferences file that FeedbackNao uses. getMessages later reads that string
 * without network. The terminalPushed flag limits pushes to one per run unless forced, yet lets a
 * failed push be retried.
 */
package com.dalterex.app.core.modules.msger.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.util.Logger;

/**
 * Message module: feedback calls, the phone/app information sent to the cloud (POST /terminal),
 * and the cloud's messages (GET /messages), kept on the phone.
 */
public class MsgerService {
    private static final String TAG = "MsgerService";
    public final FeedbackNao feedbackNao;
    private final Context context;
    private final SharedPreferences store;
    /**
     * Set when a push starts; the background thread resets it when the post gets no answer or a
     * non-zero code.
     */
    private boolean terminalPushed;

    public MsgerService(Context context) {
        this.context = context;
        feedbackNao = new FeedbackNao(context);
        store = context.getSharedPreferences("cloud_cache", Context.MODE_PRIVATE);
    }

    /** In the background: sends this phone's info once per run (again when force), then fetches the messages. */
    public synchronized void asyncPushTerminalInfos(boolean force) {
        // Because the flag is set under the method's lock before the thread starts, a call made
        // while a push is running returns early instead of starting a second thread.
        if (terminalPushed && !force) {
            return;
        }
        terminalPushed = true;
        new Thread(() -> {
            PhoneService phone = DalterexSDK.getModule(PhoneService.class);
            JSONObject info = new JSONObject();
            try {
                info.put("imei", phone.getImei()).put("system", phone.getSystemVerInfo())
                        .put("model", Build.MODEL).put("package", context.getPackageName())
                        .put("appVersion", ConfigMgr.appInfo.appVersion)
                        .put("appMode", String.valueOf(DalterexSDK.appMode))
                        .put("locale", String.valueOf(ConfigMgr.appInfo.curLocale));
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
            JSONObject answer = CloudClient.post("/terminal", info);
            if (answer == null || answer.optInt("code", -1) != 0) {
                // Clearing the flag lets the next non-forced call try again; the message fetch
                // below is skipped because it follows only a successful push.
                terminalPushed = false;
                return;
            }
            JSONObject messages = CloudClient.get("/messages?imei=" + phone.getImei());
            // A missing answer or data array leaves the previously stored messages in place rather
            // than erasing them.
            JSONArray data = messages == null ? null : messages.optJSONArray("data");
            if (data != null) {
                store.edit().putString("messages", data.toString()).apply();
            }
        }, "push_terminal").start();
    }

    /** The messages last fetched from the cloud, newest first. */
    public List<Message> getMessages() {
        List<Message> list = new ArrayList<>();
        try {
            // The "[]" default gives an empty list on a phone that never fetched; a malformed
            // stored string is logged, and the entries parsed before the error are kept.
            JSONArray array = new JSONArray(store.getString("messages", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Message m = new Message();
                m.title = o.optString("title");
                m.des = o.optString("des");
                m.time = o.optLong("time");
                list.add(m);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        // Descending by time: times 5000 and 9000 come out as 9000, then 5000.
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }
}
