package app.shared.main.ui.report.model.cover;

/**
 * Screenshot limits of the cover picker, read from the pref "reportFileInfo_tagstring" (JSON).
 * The defaults apply when the pref is missing or unreadable.
 */
public class CoverConfig {
    public int maxCount = 9;
    public int minCount = 1;
}
