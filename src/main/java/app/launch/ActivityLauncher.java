/*
 * Starts the video edit, cover-selection and share screens, passing their inputs as intent extras
 * under fixed string keys. No intent flags are added, so each start follows the calling context's
 * own task behaviour.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;

import com.dalterex.app.ui.activity.VideoEditActivity;
import com.dalterex.app.ui.activity.VideoShareActivity;
import com.dalterex.app.ui.activity.report.SelectVideoCoverActivity;

public class ActivityLauncher {

    /**
     * Passes type, path and the three durations unchanged. videoDuration is a long and the min and
     * max limits are ints, so each must be read back with the getter for its type.
     */
    public static void startEditActivity(Context context, int type, String srcVideoPath,
                                         long videoDuration, int minDuration, int maxDuration) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("launch_type", type);
        intent.putExtra("key_src_video_path", srcVideoPath);
        intent.putExtra("key_video_duration", videoDuration);
        intent.putExtra("key_min_duration", minDuration);
        intent.putExtra("key_max_duration", maxDuration);
        context.startActivity(intent);
    }

    public static void startSelectCoverActivity(Context context, String srcVideoPath) {
        Intent intent = new Intent(context, SelectVideoCoverActivity.class);
        intent.putExtra("key_src_video_path", srcVideoPath);
        context.startActivity(intent);
    }

    /**
     * The path goes under key_share_video_path here, not key_src_video_path, while the duration
     * keeps the same key as the edit screen.
     */
    public static void startShareActivity(Context context, String videoPath, long videoDuration) {
        Intent intent = new Intent(context, VideoShareActivity.class);
        intent.putExtra("key_share_video_path", videoPath);
        intent.putExtra("key_video_duration", videoDuration);
        context.startActivity(intent);
    }
}
