/*
 * Builds the "Me" tab menu. initView shows or hides rows by the current app mode and by whether a
 * help link string is set, and routes row clicks to this fragment. onClick then maps each row id
 * to an activity, a web page, the report screen or an email. Rows tied to an app mode get a
 * listener only in the block that makes them visible. bindData and loadData do nothing, so the
 * menu is fixed once initView has run.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppMessageActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.VipServiceActivity;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import app.device.oem.OemUtils;
import app.util.StringUtils;
import app.launch.ReportLauncher;
import app.helper.SysViewUtil;
import app.shared.common.base.util.ViewUtils;

import java.util.Collections;

public class MeTabFragment extends BaseTabFragment implements View.OnClickListener {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false: the container only supplies layout params, and the fragment
		// framework adds the view itself.
		return inflater.inflate(R.layout.mine_tab_fragment_layout, container, false);
	}

	public View helpView;
	
	@Override
	public void initView() {
		helpView = findView(R.id.rl_help);
		// An empty help link hides the row, so the rl_help click case is reached only when a link
		// string is set.
		if (StringUtils.isEmpty(getString(R.string.link_help))) {
			helpView.setVisibility(View.GONE);
		}

		// The VIP service row is shown and made clickable in this one app mode only; in every
		// other mode it keeps its layout visibility and gets no listener.
		if (DalterexSDK.appMode == AppMode.joyhouse) {
			View vipService = findView(R.id.rl_vip_service);
			vipService.setVisibility(View.VISIBLE);
			vipService.setOnClickListener(this);
		}
		if (OemUtils.isAppModeIn(AppMode.peztio, AppMode.navycrest, AppMode.geqimo)) {
			View comment = findView(R.id.rl_comment);
			comment.setVisibility(View.VISIBLE);
			comment.setOnClickListener(this);
			View contactUs = findView(R.id.rl_contact_us);
            contactUs.setVisibility(View.VISIBLE);
            contactUs.setOnClickListener(this);
		}
		if (DalterexSDK.appMode == AppMode.suichepai) {
			findView(R.id.rl_app_report_violation).setVisibility(View.VISIBLE);
			findView(R.id.rl_app_report_violation).setOnClickListener(this);
		}
		findView(R.id.rl_app_setting).setOnClickListener(this);
		findView(R.id.rl_feedback).setOnClickListener(this);
		// The help row gets a listener even when it was hidden above; a GONE view receives no
		// clicks, so this does no harm.
		findView(R.id.rl_help).setOnClickListener(this);
		findView(R.id.rl_msg).setOnClickListener(this);
		findView(R.id.rl_about).setOnClickListener(this);

		ViewUtils.setOnClickListener(this, findView(R.id.rl_online_chat));
		// The message row is hidden in every mode, after its listener has been set.
		findView(R.id.rl_msg).setVisibility(View.GONE);
	}

	@Override
	public void bindData() {
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.rl_about:
				startActivity(new Intent(getActivity(), AppAboutActivity.class));
				break;
			case R.id.rl_app_report_violation:
				// The report screen is started with an empty list.
				ReportLauncher.startReport(getActivity(), Collections.emptyList());
				break;
			case R.id.rl_app_setting:
				startActivity(new Intent(getActivity(), AppSettingActivity.class));
				break;
			case R.id.rl_feedback:
				startActivity(new Intent(getActivity(), AppFeedbackOptionActivity.class));
				break;
			case R.id.rl_help:
				String url = getString(R.string.link_help);
				// The suffix test ignores case. For example, "guide.PDF" becomes "guide.pdf" and
				// opens through SysViewUtil.openUrl, while "guide.html" opens in WebActivity with
				// its title and URL passed as extras.
				if (url.toLowerCase().endsWith("pdf")) {
					SysViewUtil.openUrl(getActivity(), url);
				} else {
					intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("title", getString(R.string.lable_me_help));
					intent.putExtra("web_url", url);
					startActivity(intent);
				}
				break;
			case R.id.rl_msg:
				startActivity(new Intent(getActivity(), AppMessageActivity.class));
				break;
			case R.id.rl_vip_service:
				startActivity(new Intent(getActivity(), VipServiceActivity.class));
				break;
			case R.id.rl_online_chat: {
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", getString(R.string.label_online_chat));
				intent.putExtra("web_url", getString(R.string.link_online_chat));
				startActivity(intent);
				break;
			}
			case R.id.rl_comment: {
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", getString(R.string.lable_me_comment));
				intent.putExtra("web_url", getString(R.string.link_comment));
				startActivity(intent);
				break;
			}
			case R.id.rl_contact_us: {
				// The host activity is cast to BaseActivity, so this row works only when the
				// fragment sits in a BaseActivity; otherwise it throws ClassCastException.
				SysViewUtil.sendEmail((BaseActivity) getActivity(), getString(R.string.app_email));
				break;
			}
			default:
				break;
		}
	}

	@Override
	public String getTitle() {
		// Returns the title field inherited from BaseTabFragment.
		return title;
	}

}
