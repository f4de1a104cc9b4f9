package app.device.util;

/**
 * One row of a camera-settings table. The type says how the row shows and edits its value:
 * 0 pick list, 1 switch, 4 seek bar, 5 text or sub page, 6 link to a sub page, 7 option stepper,
 * 8 group. value is -1 until the camera reports one (the row is hidden till then); 255 shows the
 * row disabled.
 */
public class SettingItem {
    public String key;
    public int group;
    public int type;
    /** -1: no string resource, name is shown instead */
    public int nameRes;
    public int hintRes;
    public String name;
    public String text;
    public String valueText;
    public int value = -1;

    /** raw values as the camera takes them; options is the same array */
    public String[] values;
    public String[] options;
    /** texts shown for values, index by index; labels is the same array */
    public String[] valueNames;
    public String[] labels;
    public Object extra;

    // seek bar ends
    public int leftIcon;
    public int rightIcon;
    public String leftString;
    public String rightString;
    public String leftLabel;
    public String rightLabel;
    public String lowLabel;
    public String highLabel;

    // option stepper
    public int optMin;
    public int optMax;
    public int optStep;
    public int optValue;
    public String optUnit;

    public SettingItem(String key, int group, int type, int nameRes, int hintRes) {
        this(key, group, type, nameRes, hintRes, null, null);
    }

    public SettingItem(String key, int group, int type, int nameRes, int hintRes, String[] values) {
        this(key, group, type, nameRes, hintRes, values, values);
    }

    public SettingItem(String key, int group, int type, int nameRes, int hintRes, String[] values, String[] labels) {
        this.key = key;
        this.group = group;
        this.type = type;
        this.nameRes = nameRes;
        this.hintRes = hintRes;
        setValues(values, labels);
    }

    public SettingItem(String key, int group, int type, String name, String[] values, String[] labels, Object extra) {
        this(key, group, type, -1, -1, values, labels);
        this.name = name;
        this.extra = extra;
    }

    public void setValues(String[] values, String[] labels) {
        this.values = values;
        this.options = values;
        this.valueNames = labels;
        this.labels = labels;
    }

    /** Shown once the camera has reported a value or a text for it. */
    public boolean isVisible() {
        return value != -1 || text != null;
    }

    public int getType() {
        return type;
    }
}
