/*
 * Drives the About screen under Robolectric. Each row is clicked and the intent it starts is
 * checked. The update check talks to a cloud program whose version record is changed between
 * checks. Sharing writes a QR image file. The policy screen's agree and reject buttons store the
 * choice and either run or drop a static callback.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.shared.main.core.data.prefs.PrefStore;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AppAboutActivityTest {
    /**
     * Port of the cloud program started by the update test; tearDown stops it after each test.
     */
    private static final int PORT = 18092;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        TestEnv.stopPrograms();
    }

    /**
     * Performs the click, runs what it posted to the main looper, then returns the next intent the
     * activity started, or null if none was started.
     */
    private static Intent click(android.app.Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirUrls() {
        AppAboutActivity about = Robolectric.setupActivity(AppAboutActivity.class);
        Intent icp = click(about, about.findViewById(R.id.tv_icp_code));
        assertEquals(Intent.ACTION_VIEW, icp.getAction());
        // The code row (tv_icp_code) opens its page with ACTION_VIEW.
        assertEquals("https://beian.miit.gov.cn", icp.getDataString());
        Intent terms = click(about, about.findViewById(R.id.app_treaty_text));
        assertEquals(AppPolicyActivity.class.getName(), terms.getComponent().getClassName());
        // The value 1 selects the terms title on the policy screen, as the policy test below
        // checks.
        assertEquals(1, terms.getIntExtra("from_where", -1));
        Intent feedback = click(about, about.findViewById(R.id.app_about_feedback));
        assertEquals(AppFeedbackOptionActivity.class.getName(), feedback.getComponent().getClassName());

        ArrayList<View> found = new ArrayList<>();
        // The contact-agents row is found by its label text; found.get(0) needs at least one view
        // with that text.
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.label_contact_agent), View.FIND_VIEWS_WITH_TEXT);
        Intent agents = click(about, found.get(0));
        // The intent from the agents row is used to build the list activity, so that intent
        // decides what the list shows.
        CommonFragmentActivity list = Robolectric.buildActivity(CommonFragmentActivity.class, agents).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the second row of the list, which is expected to hold the Japan entry and its
        // site address.
        ConfigTableView row = (ConfigTableView) ((RecyclerView) list.findViewById(R.id.rv_list)).getChildAt(1);
        assertEquals("Japan", row.nameView.getText().toString());
        assertEquals("https://jp.samplebrand.example", row.textView.getText().toString());
        Intent web = click(list, row);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://jp.samplebrand.example", web.getDataString());
    }

    /**
     * Resets toasts so a toast from an earlier check cannot end the wait. It then sleeps and idles
     * up to 200 × 50 ms until a dialog or a toast appears, because the result of the check arrives
     * later on the main looper.
     */
    private static void checkUpdate(AppAboutActivity about) throws Exception {
        ShadowToast.reset();
        about.findViewById(R.id.app_about_update).performClick();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updateCheckOffersTheCloudsNewerVersion() throws Exception {
        // Starts the cloud program with its data kept in the rule's temporary folder.
        TestEnv.startCloud(PORT, tmp.getRoot());
        AppAboutActivity about = Robolectric.setupActivity(AppAboutActivity.class);
        // The installed version shown on screen is "1.0", the base of the comparisons below.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version_text)).getText().toString());
        checkUpdate(about);
        // Before any version has been posted, the check ends with the up-to-date toast.
        assertEquals(about.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
        CloudClient.post("/version", new JSONObject().put("version", "0.0.1").put("url", "https://dl.example/old.apk"));
        checkUpdate(about);
        // 0.0.1 is lower than 1.0, so no update is offered.
        assertEquals(about.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());

        CloudClient.post("/version", new JSONObject().put("version", "9.2.0").put("url", "https://dl.example/app.apk"));
        checkUpdate(about);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // 9.2.0 is higher than 1.0, so the check shows an offer dialog with that version in its
        // message.
        assertEquals(about.getString(R.string.update_found, "9.2.0"), shadowOf(offer).getMessage().toString());
        // The positive button starts a view intent for the download address posted with the
        // version.
        Intent download = click(about, offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://dl.example/app.apk", download.getDataString());
    }

    @Test
    public void shareRowSharesTheQrImage() throws Exception {
        // The app mode is set before the activity is built, so the screen is created in that mode.
        DalterexSDK.appMode = AppMode.Viidure;
        AppAboutActivity about = Robolectric.setupActivity(AppAboutActivity.class);
        Intent chooser = click(about, about.findViewById(R.id.app_about_share));
        // The started intent is a chooser; the real send intent sits inside it under EXTRA_INTENT,
        // and the image URI inside that under EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("qr_code.png", image.getLastPathSegment());
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(StorageMgr.APP_SHARE_PATH + "qr_code.png")) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with byte 0x89 followed by "PNG"; ISO-8859-1 maps each byte to one
        // char, so the comparison is byte for byte.
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void policyAgreeRunsTheCallbackAndRejectExits() {
        // from_where 0 selects the service-text title, and 1 selects the treaty title, as the two
        // title checks show.
        Intent terms = new Intent().putExtra("from_where", 0);
        boolean[] called = {false};
        // The callback is a static field of the policy activity, so it is set before the activity
        // is built.
        AppPolicyActivity.callBack = o -> called[0] = true;
        AppPolicyActivity policy = Robolectric.buildActivity(AppPolicyActivity.class, terms).setup().get();
        assertEquals(policy.getString(R.string.app_service_text), policy.titleView.getText().toString());
        policy.findViewById(R.id.tv_policy_agree).performClick();
        // Agreeing stores true under the agree key, calls the callback and finishes the policy
        // screen.
        assertTrue(PrefStore.get("APP_POLICY_AGREE_tagboolean", false));
        assertTrue(called[0] && policy.isFinishing());

        called[0] = false;
        AppPolicyActivity.callBack = o -> called[0] = true;
        // An About screen is open behind the policy screen so the test can see that rejecting
        // finishes it too.
        AppAboutActivity about = Robolectric.setupActivity(AppAboutActivity.class);
        policy = Robolectric.buildActivity(AppPolicyActivity.class, terms.putExtra("from_where", 1)).setup().get();
        assertEquals(policy.getString(R.string.app_treaty_text), policy.titleView.getText().toString());
        policy.findViewById(R.id.tv_policy_reject).performClick();
        assertFalse(PrefStore.get("APP_POLICY_AGREE_tagboolean", true));
        assertFalse(called[0]);
        // Rejecting stores false, clears the static callback without calling it, and finishes both
        // the policy screen and the About screen.
        assertNull(AppPolicyActivity.callBack);
        assertTrue(policy.isFinishing() && about.isFinishing());
    }
}
