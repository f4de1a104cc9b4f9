/*
 * Posts a message to a local cloud server, syncs the phone's terminal info so the message comes
 * back, and then checks two things: that the message list screen shows it, and that deleting the
 * account from the settings screen leaves the cloud's terminal list empty. Each test starts the
 * cloud on a fixed port, with the temporary folder as its data root. Each test also stops every
 * started program afterwards, so the tests do not share server state. pushTerminal runs before any
 * screen opens, so the messages are already fetched when a screen is built.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.msger.service.MsgerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.widget.dialog.CommonDialog;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AppMessageActivityTest {
    private static final int PORT = 18093;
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

    /** What MainActivity.onResume does: the phone's info to the cloud, the cloud's messages back. */
    private static void pushTerminal() throws Exception {
        MsgerService msger = DalterexSDK.getModule(MsgerService.class);
        msger.asyncPushTerminalInfos(false);
        // Polls up to 200 times at 50 ms, about 10 seconds, and stops as soon as the messenger
        // holds any message. If none arrives it returns quietly, and the assertions after it fail
        // instead.
        for (int i = 0; i < 200 && msger.getMessages().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void messagesFromTheCloudShowInTheList() throws Exception {
        CloudClient.post("/messages", new JSONObject().put("title", "New firmware").put("des", "Version 2.1 is out"));
        pushTerminal();
        AppMessageActivity screen = Robolectric.setupActivity(AppMessageActivity.class);
        // setupActivity drives the activity to visible, so the list has laid out its rows and
        // child 0 is the first message.
        View row = ((RecyclerView) screen.findViewById(R.id.app_msg_list)).getChildAt(0);
        assertEquals("New firmware", ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals("Version 2.1 is out", ((TextView) row.findViewById(R.id.tv_msg_des)).getText().toString());
        // The time starts with the "today" string because the message was posted moments before
        // the screen opened.
        assertTrue(((TextView) row.findViewById(R.id.tv_msg_time)).getText().toString().startsWith(screen.getString(R.string.date_comm_today)));
        // With at least one message the empty-state layout must be gone.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_message_layou).getVisibility());
    }

    @Test
    public void accountDeleteRemovesTheTerminalFromTheCloud() throws Exception {
        CloudClient.post("/messages", new JSONObject().put("title", "Hello").put("des", "to everyone"));
        pushTerminal();
        AppSettingActivity settings = Robolectric.setupActivity(AppSettingActivity.class);
        settings.findViewById(R.id.app_setting_delete_account).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        // Waits up to about 10 seconds for the settings screen to finish. Each round idles the
        // main looper so that work posted back from the deletion gets to run.
        for (int i = 0; i < 200 && !settings.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(settings.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
        // An empty data array means no terminal is left on the cloud.
        assertEquals(0, CloudClient.get("/terminal").optJSONArray("data").length());
    }
}
