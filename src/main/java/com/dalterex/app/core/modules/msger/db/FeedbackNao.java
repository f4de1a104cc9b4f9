package com.dalterex.app.core.modules.msger.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.util.Logger;

/**
 * Feedback calls to the cloud: POST /feedback, GET /feedback/types. The issue types are cached on
 * the phone so the screens can read them without network.
 */
public class FeedbackNao {
    private static final String TAG = "FeedbackNao";
    private final SharedPreferences cache;

    public FeedbackNao(Context context) {
        cache = context.getSharedPreferences("cloud_cache", Context.MODE_PRIVATE);
    }

    /** Blocking: 0 ok, -3 network error, else the cloud's error code. */
    public int addFeedback(Feedback feedback) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", feedback.type).put("catalog", feedback.catalog).put("contactType", feedback.contactType)
                    .put("imei", feedback.imei).put("contact", feedback.contact).put("content", feedback.content)
                    .put("appVersion", ConfigMgr.appInfo.appVersion)
                    .put("system", DalterexSDK.getModule(PhoneService.class).getSystemVerInfo())
                    .put("appMode", String.valueOf(DalterexSDK.appMode));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        JSONObject answer = CloudClient.post("/feedback", body);
        return answer == null ? -3 : answer.optInt("code", -1);
    }

    /**
     * refresh = false: the cached types, no network (a refresh is started in the background for
     * the next call); refresh = true: blocking fetch from the cloud, then cached.
     */
    public IssueTypeList getFeedbackTypes(boolean refresh) {
        if (refresh) {
            JSONObject answer = CloudClient.get("/feedback/types");
            JSONArray data = answer == null || answer.optInt("code", -1) != 0 ? null : answer.optJSONArray("data");
            if (data != null) {
                cache.edit().putString("feedback_types", data.toString()).apply();
            }
        } else {
            new Thread(() -> getFeedbackTypes(true), "feedback_types").start();
        }
        String json = cache.getString("feedback_types", null);
        if (json == null) {
            return null;
        }
        IssueTypeList list = new IssueTypeList();
        list.data = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                IssueType t = new IssueType();
                t.id = o.optLong("id");
                t.des = o.optString("des");
                list.data.add(t);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return list;
    }
}
