package app.shared.main.core.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * The app's one preferences file; every key lives here, whichever screen writes or reads it.
 */
public class PrefStore {
    private static final String FILE_NAME = "app_prefs";

    private static SharedPreferences prefs() {
        return DalterexSDK.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or def when the key is not set.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = prefs().getAll().get(key);
        return value == null ? def : (T) value;
    }

    public static void put(String key, Boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static Integer getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
