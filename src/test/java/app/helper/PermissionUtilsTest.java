/*
 * Walks the storage and location permission flows on a real activity. A click opens the app's
 * explanation dialog, and answerDialog checks its texts and clicks one button. answerSystem then
 * plays the system prompt's answer back through onRequestPermissionsResult. Each test depends on
 * that order: dialog first, system prompt second. The activity's follow-up, a started activity or
 * a callback, comes only after both. BaseActivity.isInitGrantStoragePermission is static and is
 * set before flows that are expected to clear it.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import app.widget.dialog.CommonDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly set-up activity
     * and no grants from earlier tests.
     */
    private final CommonFragmentActivity act = Robolectric.buildActivity(CommonFragmentActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                    .putExtra(CommonFragmentActivity.KEY_TYPE, 1)).setup().get();

    /** The latest dialog shows the message and the buttons; confirm or cancel is clicked. */
    private void answerDialog(String msg, String confirmText, boolean confirm) {
        // Assumes the last shown dialog is the app's CommonDialog, so the previous click must have
        // opened one.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(msg, dialog.messageView.getText().toString());
        assertEquals(act.getString(R.string.comm_btn_cancel), dialog.cancelView.getText().toString());
        assertEquals(confirmText, dialog.confirmView.getText().toString());
        (confirm ? dialog.confirmView : dialog.cancelView).performClick();
        // Either button must dismiss the dialog before the flow goes on.
        assertFalse(dialog.isShowing());
    }

    /** The system's permission prompt answered for every permission asked. */
    private void answerSystem(boolean grant) {
        PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        // Granting in the shadow application first lets later permission checks see the grant.
        // Results alone would not change what the activity checks next time.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        }
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Replaying the recorded request code routes the results to the flow that asked.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    @Test
    public void albumTileAsksForStorageAndOpensOnGrant() {
        act.findViewById(R.id.album_image_group_more_layout).performClick();
        answerDialog(act.getString(R.string.permission_storage_hit), act.getString(R.string.comm_btn_confirm), true);
        answerSystem(true);
        // The image tile opens the local album on tab 1.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index_tab", -1));
        // once granted, no more asking
        act.findViewById(R.id.album_video_group_more_layout).performClick();
        // After the grant, the video tile opens tab 0 directly; no dialog or prompt comes in
        // between.
        assertEquals(0, shadowOf(act).getNextStartedActivity().getIntExtra("index_tab", -1));
    }

    @Test
    public void storageDeniedOrCancelledCallsBackAndOffersTheSettings() {
        BaseActivity.isInitGrantStoragePermission = true;
        act.findViewById(R.id.album_image_group_more_layout).performClick();
        answerDialog(act.getString(R.string.permission_storage_hit), act.getString(R.string.comm_btn_confirm), false);
        // Cancelling the explanation dialog already clears the flag.
        assertFalse(BaseActivity.isInitGrantStoragePermission);

        BaseActivity.isInitGrantStoragePermission = true;
        act.findViewById(R.id.album_image_group_more_layout).performClick();
        answerDialog(act.getString(R.string.permission_storage_hit), act.getString(R.string.comm_btn_confirm), true);
        answerSystem(false);
        assertFalse(BaseActivity.isInitGrantStoragePermission);
        // A system denial leads to a second dialog naming the storage screen, with a settings
        // button instead of confirm.
        answerDialog(act.getString(R.string.tips_denied_permission_go_to_setting, act.getString(R.string.menu_sd_list)),
                act.getString(R.string.comm_btn_goto_setting), true);
        // Confirming opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test
    public void locationAskedThenGrantedRunsTheCallback() {
        int[] runs = {0};
        // The cast selects the Runnable overload of requestLocationPermission.
        PermissionUtils.requestLocationPermission(act, (Runnable) () -> runs[0]++);
        answerDialog(act.getString(R.string.permission_fine_location_hit), act.getString(R.string.comm_btn_confirm), true);
        // Confirming the explanation alone does not run the callback; it runs once, after the
        // system grant.
        assertEquals(0, runs[0]);
        answerSystem(true);
        assertEquals(1, runs[0]);
    }
}
