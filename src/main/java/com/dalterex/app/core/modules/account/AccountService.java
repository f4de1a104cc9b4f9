package com.dalterex.app.core.modules.account;

import com.dalterex.app.core.modules.base.service.CloudClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account on the cloud. The app has no sign-in: the account is the phone's terminal
 * record, known to the cloud by the IMEI the app reports.
 */
public class AccountService {
    public User user;
    public final UserNao userNao = new UserNao();

    public AccountService(String imei) {
        user = new User(imei);
    }

    public static class User {
        public final String imei;

        public User(String imei) {
            this.imei = imei;
        }
    }

    /**
     * Cloud calls on the account.
     */
    public static class UserNao {
        /**
         * Blocking: POST /user/delete; true when the cloud answers code 0.
         */
        public boolean delete(User user) {
            JSONObject body = new JSONObject();
            try {
                body.put("imei", user.imei);
            } catch (JSONException e) {
                return false;
            }
            JSONObject answer = CloudClient.post("/user/delete", body);
            return answer != null && answer.optInt("code", -1) == 0;
        }
    }
}
