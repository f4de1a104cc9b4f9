/*
 * Launches system screens and outside handlers through Intents: it checks whether location
 * services are on and can prompt the user to enable them, opens URLs in a browser, in the in-app
 * web screen or in a fixed outside app, composes mail with a clipboard fallback, and opens Wi-Fi
 * settings. Every location check reduces to isLocationEnabled, which reads LocationManager from
 * the application singleton, so those checks need no activity. openByType picks its launch path
 * from the OPENAS_* codes and turns any failure into a false return, while openUrl lets exceptions
 * reach its caller. All members are static and share no mutable state.
 */
package app.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.widget.dialog.CommonDialog;
import app.shared.common.base.toast.ToastUtil;
import app.core.util.Logger;

import java.util.List;

public class SysViewUtil {

	/**
	 * Launch codes for openByType, which gives only 1002 to 1005 their own branches; 0, 1 and 1001
	 * all fall through to the in-app WebActivity.
	 */
	public static final int OPENAS_NONE = 0;
	public static final int OPENAS_APP_AUTO_BYTYPE = 1; // 应用内打开
	public static final int OPENAS_BROWSER_INNER = 1001; // 应用内webview打开
	public static final int OPENAS_BROWSER_SYSTEM = 1002; // 应用外系统浏览器打开

	public static final int OPENAS_BROWSER_TAOBAO_APP = 1003; // 应用外打开，打开淘宝
	public static final int OPENAS_BROWSER_JD_APP = 1004; // 应用外打开，打开京东
	/**
	 * Handled by the same generic VIEW intent as OPENAS_BROWSER_SYSTEM.
	 */
	public static final int OPENAS_TMALL_WEBSITE = 1005; // 应用外网页方式打开天猫

	/**
	 * 检查位置服务,没有开启位置服务,将无法获取到wifi相关、定位相关的信息
	 * showDialog和showTip若同时为true,默认showDialog
	 * @param showDialog 未开启位置服务时,弹框提示
	 */
	public static boolean requireLocationService(final BaseActivity activity, final boolean showDialog, final boolean showTip) {
		// When location is on, the method returns at once, so no dialog or toast is shown.
		if (isLocationEnabled()) {
			return true;
		}
		if (showDialog) { // 提示
			final CommonDialog dlg = DialogFactory.createTwoButtonDialog(activity, activity.getString(R.string.comm_msg_location_service), "Local_Service_Dlg");
			dlg.setCancelText(activity.getString(R.string.comm_btn_cancel));
			dlg.setConfirmText(activity.getString(R.string.comm_btn_goto_setting));
			// Confirm closes the dialog and opens the system location settings; the caller still
			// gets false and must check again once the user comes back.
			dlg.setConfirmListener(v -> {
				dlg.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			});
			dlg.show(activity);
		} else if(showTip) {
			ToastUtil.show(R.string.comm_msg_location_service);
		}
		// Logged for every disabled case, whichever flags were passed.
		Logger.info("SysViewUtil", "没有开启定位服务，将无法获取wifi相关、定位相关的信息");
		return false;
	}

	/**
	 * 检查位置服务,没有开启位置服务,将无法获取到wifi相关、定位相关的信息
	 */
	public static boolean checkLocationService(boolean showTip){
		// Lighter variant: it can show a toast, but never a dialog, and it does not log.
		if (!isLocationEnabled()) { // 没有开启位置服务
			if(showTip){
				ToastUtil.show(R.string.comm_msg_location_service);
			}
			return false;
		}

		return true;
	}

	public static boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

		// API 28 and later expose one system-wide switch; older releases lack it, so location
		// counts as on when either the GPS or the network provider is enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return locationManager.isLocationEnabled();
		} else {
			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			return gps_enabled || network_enabled;
		}
	}

	public static boolean isAvailable() {
		return true;
	}


	/**
	 * 打开浏览器,指定链接
	 */
	public static void openUrl(Context context, String url) {
		if(!url.startsWith("http") && !url.startsWith("tmall")) {
			url = "http://" + url;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Nothing is caught here, so when no handler resolves the intent the exception reaches the
		// caller.
		context.startActivity(intent);
	}

	/** 调用系统的方式,发邮件, */
	public static void sendEmail(BaseActivity activity, String email) {
		try {
			//调用系统的方式,发邮件, 但是得当前手机上至少有一个定义了此intent的系统组件
			Uri uri = Uri.parse("mailto:"+email);
			// ACTION_SENDTO with a mailto: URI limits the choice of handlers to mail apps.
			Intent data  = new Intent(Intent.ACTION_SENDTO, uri);
			activity.startActivity(data);

		}catch (Exception e){
			//没有邮件app，复制email地址至剪切板
			ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Reached when startActivity throws, for example when no mail app exists; the address
			// is copied to the clipboard and a copy-success toast replaces the mail screen.
			ClipData mClipData = ClipData.newPlainText("text", email);
			// 将ClipData内容放到系统剪贴板里。
			clipboardManager.setPrimaryClip(mClipData);
			activity.showToast(activity.getString(R.string.comm_msg_copy_success));
		}
	}

	/**
	 * 根据要求，以指定的方式打开url
	 *
	 * @param showTitle
	 *            显示用title
	 * @param type
	 *            方式
	 */
	public static boolean openByType(Context context, String showTitle, String url, int type) {
		// One try covers every branch, so a missing target app or a bad URI becomes a logged false
		// return.
		try {
			if (type == OPENAS_BROWSER_SYSTEM ) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// NEW_TASK lets a non-activity context, such as the application, start the screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}else if (type == OPENAS_BROWSER_TAOBAO_APP ) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// Targets an explicit component of a fixed outside app; if that app is not
				// installed, startActivity throws and the method returns false.
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else if (type == OPENAS_BROWSER_JD_APP ) {
				if (url.startsWith("https://")) {
					url = "openapp.jdmobile://" + url.substring(8);

				} else if (url.startsWith("https//")) {
					url = "openapp.jdmobile://" + url.substring(7);
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else if (type == OPENAS_TMALL_WEBSITE ) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else {
				// Default path: the in-app WebActivity receives the title and URL as extras;
				// unlike the other branches it sets no NEW_TASK flag.
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("title", showTitle);
				intent.putExtra("web_url", url);
				context.startActivity(intent);
			}
			return true;
		} catch (Exception e) {
			Logger.error("SysViewUtil", e);
			return false;
		}
	}
	/**
	 * 去设置界面
	 *
	 */
	public static void openWifiSettings(Activity activity){
		Logger.warn("SysViewUtil", "into system wifi setting.");
		// 主动扫描WIFI列表
		try {
			// A Wi-Fi scan is requested through PhoneService before leaving the app; this shares
			// the try with the navigation, so if it throws, no settings screen opens.
			PhoneService module = DalterexSDK.getModule(PhoneService.class);
			module.netMgr.wifiHandler.scanWifi(false);
			Intent intent = new Intent();
			// For the one manufacturer string checked here, the Wi-Fi settings action is used, and
			// if no activity resolves it an explicit settings component is targeted instead.
			if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
				intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
				PackageManager packageManager = MyApplication.getInstance().getPackageManager();
				List<ResolveInfo> listWifiSettings = packageManager.queryIntentActivities(intent, 0);
				if (listWifiSettings == null || listWifiSettings.isEmpty()) {
					intent = new Intent();
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				}
				// With an activity the screen starts for result with request code 0; without one,
				// the application context needs NEW_TASK.
				if(null != activity){
					activity.startActivityForResult(intent, 0);
				}else{
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().startActivity(intent);
				}
			} else {
				// Every other device opens the network-picker action with a plain start.
				intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);// 跳转只接入网络
				if (null != activity) {
					activity.startActivity(intent);
				}else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().startActivity(intent);
				}
			}
		} catch (Exception e) {
			Logger.error("SysViewUtil",e);
		}

	}
}
