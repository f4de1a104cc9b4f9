package app.report;

/**
 * Report settings read from the pref "reportFileInfo_tagstring" (JSON). category and remark are
 * handed to the video editor as the min and max clip duration in seconds.
 */
public class ReportInfo {
    public int category;
    public int remark;
}
