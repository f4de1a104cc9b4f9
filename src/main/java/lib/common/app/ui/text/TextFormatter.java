package lib.common.app.ui.text;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Locale;

/**
 * Turns raw device labels ("OFF", "1080P", "GMT +8", ...) into display text. A label is
 * translated when the app has a string named "label_" + the label in lower case with every other
 * character than a letter or digit as "_" (e.g. "OFF" -> label_off); otherwise it is shown as the
 * device sent it.
 */
public class TextFormatter {

    public static String translate(String raw, Device device) {
        return translateLabel(raw);
    }

    public static String formatValue(String raw, Device device) {
        return translateLabel(raw);
    }

    public static String formatLabel(String raw) {
        return translateLabel(raw);
    }

    public static String translateLabel(String raw) {
        if (raw == null) {
            return "";
        }
        Context context = DalterexSDK.getContext();
        if (context == null || raw.isEmpty()) {
            return raw;
        }
        String name = "label_" + raw.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : raw;
    }
}
