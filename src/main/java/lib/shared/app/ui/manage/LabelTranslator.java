package lib.shared.app.ui.manage;

import lib.common.app.ui.text.TextFormatter;

public class LabelTranslator {
    /**
     * Device label (storage names and the like) to display text.
     */
    public static String translate(String label) {
        return TextFormatter.translateLabel(label);
    }
}
