/*
 * Submits the feedback form against a cloud program started before each test and stopped after it,
 * then reads back what the cloud stored. The form is reached either through the options list,
 * whose types come from the cloud, or directly with an intent. Each submit waits while the form's
 * committing flag is set. Refusals are checked by toast for empty fields and by dialog for a
 * camera Wi-Fi link or an unreachable cloud.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.widget.dialog.CommonDialog;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest {
    /**
     * Port of the cloud program; each test gets a new one rooted in its own temporary folder.
     */
    private static final int PORT = 18091;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestEnv.startCloud(PORT, tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.stopPrograms();
    }

    /**
     * Builds a new form from the intent, fills both fields and clicks submit. It then polls up to
     * 200 × 50 ms while committing is true, idling the main looper each time so posted results
     * run; if committing is never set, the loop ends at once.
     */
    private AppFeedbackActivity submit(Intent intent, String text, String contact) throws Exception {
        AppFeedbackActivity form = Robolectric.buildActivity(AppFeedbackActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText(text);
        ((EditText) form.findViewById(R.id.et_contact)).setText(contact);
        form.findViewById(R.id.app_feedback_submit).performClick();
        for (int i = 0; i < 200 && form.committing; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return form;
    }

    private static String dialogText() {
        // Expects the latest dialog to be a CommonDialog, and the cast fails for any other kind.
        return ((CommonDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
    }

    private static JSONArray stored() {
        // The cloud's stored feedback list is read from "data"; optJSONArray gives null when that
        // key is missing.
        return CloudClient.get("/feedback").optJSONArray("data");
    }

    @Test
    public void feedbackOfAPickedTypeReachesTheCloud() throws Exception {
        CloudClient.post("/feedback/types", new JSONObject().put("id", 5).put("des", "Video lost"));
        // Fetches the types from the cloud so that the options list built next holds the posted
        // type.
        DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(true);
        AppFeedbackOptionActivity options = Robolectric.setupActivity(AppFeedbackOptionActivity.class);
        RecyclerView list = options.findViewById(R.id.recycler_view);
        // Clicking the first row, the only type, starts the form with that type in the intent.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(options).getNextStartedActivity();

        AppFeedbackActivity form = submit(next, "The camera stops recording", "me@mail.example");
        // Index 0 is this submission, since each test starts with an empty cloud folder.
        JSONObject sent = stored().getJSONObject(0);
        assertEquals(5, sent.getInt("type"));
        assertEquals("The camera stops recording", sent.getString("content"));
        assertEquals("me@mail.example", sent.getString("contact"));
        assertEquals(1, sent.getInt("contactType")); // mail, the type checked by default
        assertEquals(form.getString(R.string.feedback_dlg_thanks), dialogText());
    }

    @Test
    public void aTypeAddedOnTheCloudShowsWhenTheOptionsOpenAgain() throws Exception {
        CloudClient.post("/feedback/types", new JSONObject().put("id", 5).put("des", "Video lost"));
        DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(true);
        CloudClient.post("/feedback/types", new JSONObject().put("id", 6).put("des", "No sound"));
        RecyclerView list = Robolectric.setupActivity(AppFeedbackOptionActivity.class).findViewById(R.id.recycler_view);
        // At first the options screen shows only the one type fetched earlier; the type posted
        // after that fetch is not there yet.
        assertEquals(1, list.getAdapter().getItemCount());
        // Reopens the options screen every 50 ms, up to 200 times, until the list shows the second
        // type picked up from the cloud.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            list = Robolectric.setupActivity(AppFeedbackOptionActivity.class).findViewById(R.id.recycler_view);
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyTextCameraWifiAndNoCloudAreRefused() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AppFeedbackActivity.class);
        // Empty content is refused with the issue hint toast.
        submit(intent, "", "me@mail.example");
        assertEquals(app.getString(R.string.feedback_hint_edit_issue), ShadowToast.getTextOfLatestToast());
        // An empty contact is refused with the contact description toast.
        submit(intent, "no contact", "");
        assertEquals(app.getString(R.string.lable_me_feedback_contact_des), ShadowToast.getTextOfLatestToast());

        Device camera = new Device();
        camera.ssid = TestEnv.CAMERA_SSID;
        // A known camera whose SSID matches the current Wi-Fi makes the form refuse and ask to
        // disconnect, and nothing reaches the cloud.
        DalterexSDK.getModule(CameraService.class).devices.add(camera);
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        submit(intent, "on the camera", "me@mail.example");
        assertEquals(app.getString(R.string.fb_log_disconnect_cam_first), dialogText());
        assertEquals(0, stored().length());

        // The camera is removed so that the next refusal comes from the cloud and not from the
        // Wi-Fi check.
        DalterexSDK.getModule(CameraService.class).devices.remove(camera);
        // With the cloud stopped the upload fails, the network error dialog shows, and submitted
        // stays false.
        TestEnv.stopPrograms();
        AppFeedbackActivity form = submit(intent, "no cloud", "me@mail.example");
        assertEquals(form.getString(R.string.comm_network_err), dialogText());
        assertFalse(form.submitted);
    }
}
