/*
 * Base for routers that load a device's setting capabilities and setting items; the defaults only
 * log, and loadingSettingItems returns null. asynLoadingSetting runs capability loading and then
 * item loading, in that order, on a background Task named setting_loading, so overrides of both
 * run off the caller's thread.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import sdk.common.util.Task;
import common.net.message.Response;

public abstract class AbsDeviceSettingRouter{

	public final String TAG = "AbsDeviceSettingRouter";
	public Context mContext;

	public abstract void updateLabels(Device dev);

	public void loadingSettingCapability(Device dev){
		Logger.info(TAG, "start to loadingSettingCapability");
	}

	public Response loadingSettingItems(Device dev) {
		Logger.info(TAG, "start to loadingSettingItems");
		return null;
	}

	public AbsDeviceSettingRouter(Context context) {
		mContext = context;
	}

	public void asynLoadingSetting(final Device dev) {
		new Task("setting_loading"){
			@Override
			public void vrun() {
				AbsDeviceSettingRouter.this.loadingSettingCapability(dev);
				AbsDeviceSettingRouter.this.loadingSettingItems(dev);
			}
		}.start();
	}
}
