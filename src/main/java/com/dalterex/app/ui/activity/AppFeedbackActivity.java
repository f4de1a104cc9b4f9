/*
 * Collects a user's feedback text and contact details, validates them, and hands a Feedback record
 * to the messaging module's feedbackNao on a background task. onCreate runs initViews before
 * initData, because initData uses titleView, contentEdit and the radio buttons that initViews
 * looks up. The app mode decides which form is shown. In joyhouse and akeeyo modes an order form
 * is shown, and its fields are prefixed onto the content; every other mode uses the contact form.
 * submitFeedback is guarded by the committing and submitted flags, and the status code from
 * addFeedback picks the dialog that follows.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

import app.device.oem.OemUtils;
import app.helper.DialogFactory;
import app.helper.SysViewUtil;
import app.util.ContactUtils;
import app.util.StringUtils;
import app.widget.dialog.CommonDialog;
import app.core.util.Logger;
import app.core.common.base.util.task.BaseTask;
import e.b.a.a_2;

import java.util.Arrays;
import java.util.List;

public class AppFeedbackActivity extends InternetActivity implements View.OnClickListener {
    public static final String TAG = AppFeedbackActivity.class.getSimpleName();
    public TextView titleView;
    public EditText contentEdit;
    public EditText contactEdit;
    public RadioGroup contactTypeGroup;
    public RadioButton mailRadio;
    public RadioButton phoneRadio;
    public TextView submitButton;

    public EditText vipOrderNoEdit;
    public EditText vipPhoneEdit;
    public EditText vipEmailEdit;
    public EditText vipAddrEdit;
    public EditText countryRegionEdit;
    public EditText devModelEdit;
    public EditText carTypeEdit;
    public EditText buyChannelEdit;
    public EditText batchNoEdit;

    /**
     * True in joyhouse or akeeyo mode. It picks the order layout in initViews and the order-form
     * validation in submitFeedback. The vip and order fields above are looked up only when it is
     * true, so otherwise they stay null.
     */
    public boolean joyhouseOrAkeeyo;
    /**
     * committing is set while the background insert runs, and submitted is set after a result of
     * 0. submitFeedback returns early on either, so a second tap cannot queue a duplicate record.
     */
    public boolean submitted = false;
    public boolean committing;
    public FeedbackNao feedbackNao;
    public Feedback feedback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        initViews();
        initData();
    }

    public final void initViews() {
        joyhouseOrAkeeyo = OemUtils.isAppModeIn(AppMode.joyhouse, AppMode.akeeyo);

        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        contactTypeGroup = findViewById(R.id.radio_group);
        mailRadio = findViewById(R.id.rb_mail);
        phoneRadio = findViewById(R.id.rb_phone);
        submitButton = findViewById(R.id.app_feedback_submit);

        // The contact description is shown for these four modes. initData later reads the same
        // view by id to set up its mail link.
        if (OemUtils.isAppModeIn(AppMode.peztio, AppMode.navycrest, AppMode.geqimo, AppMode.papago)) {
            View email_des = findViewById(R.id.feedback_contact_des);
            email_des.setVisibility(View.VISIBLE);
        }

        ViewGroup contact_layout = findViewById(R.id.feedback_contact_layout);
        ViewGroup order_layout = findViewById(R.id.feedback_order_layout);
        if (!joyhouseOrAkeeyo) {
            contact_layout.setVisibility(View.VISIBLE);
            order_layout.setVisibility(View.GONE);
        } else {
            contact_layout.setVisibility(View.GONE);
            order_layout.setVisibility(View.VISIBLE);
            vipOrderNoEdit = findViewById(R.id.et_vip_order_no);
            vipPhoneEdit = findViewById(R.id.et_vip_phone);
            vipEmailEdit = findViewById(R.id.et_vip_email);
            vipAddrEdit = findViewById(R.id.et_vip_addr);
            countryRegionEdit = findViewById(R.id.et_country_region);
            devModelEdit = findViewById(R.id.et_dev_model);
            carTypeEdit = findViewById(R.id.et_car_type);
            buyChannelEdit = findViewById(R.id.et_buy_channel);
            batchNoEdit = findViewById(R.id.et_batch_no);
            // Only the order layout has these two rows, so the cases in onClick can be reached
            // only in joyhouse or akeeyo mode.
            findViewById(R.id.vip_email).setOnClickListener(this);
            findViewById(R.id.vip_line).setOnClickListener(this);
        }
    }

    /**
     * Puts the text on the primary clip with the label "text" and confirms with a toast. It is the
     * fallback when no mail activity can be started.
     */
    public final void copyToClipboard(String content) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("text", content);
        myClipboard.setPrimaryClip(myClip);
        String clipMsg = getString(R.string.comm_msg_copy_success);
        showToast(clipMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_email:
                try {
                    // Opens a mail composer addressed to the app email. If startActivity throws,
                    // for example when no app handles the mailto intent, the address is copied to
                    // the clipboard instead.
                    Uri uri = Uri.parse("mailto:" + getString(R.string.app_email));
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(i);
                } catch (Exception e) {
                    copyToClipboard(getString(R.string.app_email));
                }
                break;
            case R.id.vip_line:
                openLink(getString(R.string.app_link_url_0));
                break;
        }
    }

    /**
     * The exclusion list wins: peztio, navycrest and geqimo return false even if ContactUtils
     * reports phone contact enabled. papago, gocam and gosafe return true without asking
     * ContactUtils.
     */
    public final boolean isPhoneContactSupported() {
        if (OemUtils.isAppModeIn(AppMode.peztio, AppMode.navycrest, AppMode.geqimo)) {
            return false;
        }
        return DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam
                || DalterexSDK.appMode == AppMode.gosafe || ContactUtils.isPhoneContactEnabled();
    }

    public final void openLink(String url) {
        if (!url.startsWith("http") && !url.startsWith("tmall")) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void initData() {
        feedback = new Feedback();
        // The defaults are type 1 and catalog 0 when the launching intent sets none, as
        // AppFeedbackOptionActivity does for catalog. Any catalog other than 1 gets the issue
        // title and hint.
        feedback.type = getIntent().getIntExtra("type", 1);
        feedback.catalog = getIntent().getIntExtra("catalog", 0);
        feedback.imei = DalterexSDK.getModule(PhoneService.class).getImei();

        feedbackNao = DalterexSDK.getModule(MsgerService.class).feedbackNao;
        if (feedback.catalog == 1) { // 功能建议
            titleView.setText(R.string.feedback_title_edit_suggest);
            contentEdit.setHint(R.string.feedback_hint_edit_suggest);
        } else {
            titleView.setText(R.string.feedback_title_edit_issue);
            contentEdit.setHint(R.string.feedback_hint_edit_issue);
        }

        // findViewById returns null if the layout lacks this view, so the link setup runs only
        // when the view exists and has text. The callback passed to d forwards the text it
        // receives to SysViewUtil.sendEmail.
        TextView contact_des = findViewById(R.id.feedback_contact_des);
        if (contact_des != null && !TextUtils.isEmpty(contact_des.getText().toString())) {
            a_2 linkTransformationMethod = new a_2();
            linkTransformationMethod.e(ContextCompat.getColor(this, R.color.blue_2271f2));
            linkTransformationMethod.f(contact_des.getText().toString());
            linkTransformationMethod.c(contact_des);
            linkTransformationMethod.d((textView, content) -> SysViewUtil.sendEmail(AppFeedbackActivity.this, content));
        }

        // Phone is preselected only in papago mode, and only when the current locale language is
        // zh or iw. For example, a locale whose language is "iw" checks phoneRadio; every other
        // case checks mailRadio.
        boolean checkPhone = false;
        if (OemUtils.isAppModeIn(AppMode.papago)) {
            List<String> locales = Arrays.asList("zh", "iw");
            checkPhone = locales.contains(ConfigMgr.appInfo.curLocale.getLanguage().toLowerCase());
        }
        phoneRadio.setChecked(checkPhone);
        mailRadio.setChecked(!checkPhone);
        // Visibility is set separately from the checked state above, so a checked radio can still
        // be hidden.
        phoneRadio.setVisibility(isPhoneContactSupported() ? View.VISIBLE : View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.w(TAG, "onclick submit.");
                submitFeedback();
            }
        });
    }

    /**
     * The checks run in a fixed order: contact capture, content check, mode-specific validation
     * and prefixing, the camera Wi-Fi check, then the background insert. Any failed check shows a
     * message and returns before committing is set.
     */
    public final void submitFeedback() {
        if (committing || submitted) {
            Logger.w(TAG, "isCommitting || isSubmitted：" + committing + "," + submitted);
            return;
        }

        // the contact type sent: 1 mail, 2 phone (-1 when neither is checked, sent as 0)
        int checkedId = contactTypeGroup.getCheckedRadioButtonId();
        int contactType = checkedId == R.id.rb_mail ? 1 : checkedId == R.id.rb_phone ? 2 : -1;
        String contactText = contactEdit.getText().toString();
        // A contact is kept only with a checked type and non-empty text. Otherwise both are
        // cleared, so text typed with no type selected is dropped.
        if (contactType >= 0 && !StringUtils.isEmpty(contactText)) {
            feedback.contactType = contactType;
            feedback.contact = contactText;
        } else {
            feedback.contactType = 0;
            feedback.contact = null;
        }
        feedback.content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(feedback.content)) {
            // no content.
            showToast(feedback.catalog == 1 ? R.string.feedback_hint_edit_suggest : R.string.feedback_hint_edit_issue);
            return;
        }
        // Outside the order modes, a contact is demanded only when OemUtils.isContactRequired says
        // so.
        if (!joyhouseOrAkeeyo) {
            if (StringUtils.isEmpty(feedback.contact) && OemUtils.isContactRequired()) {
                // no contact.
                showToast(R.string.lable_me_feedback_contact_des);
                Logger.w(TAG, "no contact.");
                return;
            }
        } else {
            String vipEmail = vipEmailEdit.getText().toString();
            String vipOrderNo = vipOrderNoEdit.getText().toString();
            String vipPhone = vipPhoneEdit.getText().toString();
            String vipAddr = vipAddrEdit.getText().toString();
            String countryRegion = countryRegionEdit.getText().toString();
            String devModel = devModelEdit.getText().toString();
            String carType = carTypeEdit.getText().toString();
            String buyChannel = buyChannelEdit.getText().toString();
            String batchNo = batchNoEdit.getText().toString();
            // The fields are bracketed before the user text. In joyhouse mode, order A1, phone 555
            // and an empty address turn content "hi" into "[A1][555][]hi", since the address is
            // not checked.
            if (OemUtils.isAppModeIn(AppMode.joyhouse)) {
                if (!checkJoyhouseFields(vipEmail, vipOrderNo, vipPhone)) {
                    return;
                }
                feedback.content = ("[" + vipOrderNo + "][" + vipPhone + "][" + vipAddr + "]")
                        + feedback.content;
            }
            // akeeyo prefixes six bracketed fields in this order: countryRegion, devModel,
            // carType, buyChannel, order number, batch number. checkAkeeyoFields requires all of
            // them to be non-empty.
            if (OemUtils.isAppModeIn(AppMode.akeeyo)) {
                if (!checkAkeeyoFields(vipEmail, countryRegion, devModel, carType, buyChannel, vipOrderNo, batchNo)) {
                    return;
                }
                feedback.content = ("[" + countryRegion + "][" + devModel + "][" + carType + "][" + buyChannel + "][" + vipOrderNo + "][" + batchNo + "]")
                        + feedback.content;
            }

            // In the order modes the contact becomes the order-form email, replacing whatever the
            // hidden contact form produced. contactType keeps the value set above.
            feedback.contact = vipEmail;
        }
        if (DalterexSDK.getModule(CameraService.class).getDeviceOfCurWiFi() != null) {
            // 相机热点Wi-Fi模式
            showAlert(R.string.fb_log_disconnect_cam_first);
            Logger.w(TAG, "device is connected.");
            return;
        }

        // committing is raised before the task starts. It is cleared in onPostExecute, which also
        // hides the loading indicator.
        committing = true;
        showLoading(10);
        (new BaseTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                Logger.w(TAG, "addFeedback.");
                // The integer returned by addFeedback is the status code that onPostExecute
                // handles.
                return feedbackNao.addFeedback(feedback);
            }

            @Override
            public void onPostExecute(Integer result) {
                Logger.w(TAG, "addFeedback result:" + result);
                hideLoading();
                committing = false;
                // Only 0 marks the feedback as submitted. Code 0, code -3, and code 3 in redtiger,
                // km99 or wolfbox mode go through showThanksDialog, whose button finishes the
                // screen. Every other code goes through showAlert.
                if (result == 0) {
                    showThanksDialog(getString(R.string.feedback_dlg_thanks));
                    submitted = true;
                } else if (result == -3) {
                    showThanksDialog(getString(R.string.comm_network_err));
                } else if (result == 3) {
                    if (OemUtils.isAppModeIn(AppMode.redtiger, AppMode.km99, AppMode.wolfbox)) {
                        showThanksDialog(getString(R.string.comm_network_err));
                    } else {
                        showAlert(getString(R.string.feedback_log_upload_err));
                    }
                } else {
                    showAlert(R.string.feedback_log_err);
                }
            }
        }).execute();
    }

    /**
     * Checks the order number, phone and email in that order. The first empty field gets an error
     * message and focus, and the method returns false, so only one field is flagged per attempt.
     */
    public final boolean checkJoyhouseFields(String email, String orderNo, String phoneNo) {
        if (StringUtils.isEmpty(orderNo)) {
            vipOrderNoEdit.setError(getString(R.string.comm_hint_no_setting));
            vipOrderNoEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(phoneNo)) {
            vipPhoneEdit.setError(getString(R.string.comm_hint_no_setting));
            vipPhoneEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(email)) {
            vipEmailEdit.setError(getString(R.string.comm_hint_no_setting));
            vipEmailEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Works like checkJoyhouseFields, in this order: email, countryRegion, devModel, carType,
     * buyChannel, order number, batch number.
     */
    public final boolean checkAkeeyoFields(String email, String countryRegion, String devModel, String carType,
                                           String buyChannel, String orderNo, String batchNo) {
        if (StringUtils.isEmpty(email)) {
            vipEmailEdit.setError(getString(R.string.comm_hint_no_setting));
            vipEmailEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(countryRegion)) {
            countryRegionEdit.setError(getString(R.string.comm_hint_no_setting));
            countryRegionEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(devModel)) {
            devModelEdit.setError(getString(R.string.comm_hint_no_setting));
            devModelEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(carType)) {
            carTypeEdit.setError(getString(R.string.comm_hint_no_setting));
            carTypeEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(buyChannel)) {
            buyChannelEdit.setError(getString(R.string.comm_hint_no_setting));
            buyChannelEdit.requestFocus();
            return false;
        }

        if (StringUtils.isEmpty(orderNo)) {
            vipOrderNoEdit.setError(getString(R.string.comm_hint_no_setting));
            vipOrderNoEdit.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(batchNo)) {
            batchNoEdit.setError(getString(R.string.comm_hint_no_setting));
            batchNoEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A one-button dialog whose button both dismisses it and finishes the activity, so every path
     * through here closes the feedback screen.
     */
    public final void showThanksDialog(String msg) {
        CommonDialog dialog = DialogFactory.createOneButtonDialog(this, msg, "feedback_dlg_thanks");
        dialog.show(this);
        dialog.setButtonText(getString(R.string.comm_btn_iknown));
        dialog.setButtonClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }
}
