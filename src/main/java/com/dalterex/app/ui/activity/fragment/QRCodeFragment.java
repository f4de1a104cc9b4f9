/*
 * Shows QR codes for the device's IMEI and ICCID in the camera settings screen. When a local image
 * file exists, it also shows that image. attach must supply the device before bindData, and
 * initView must assign the three image views first. bindData loads the local image with Glide only
 * if its path is non-empty and the file exists. Otherwise it hides the image and its label. Both
 * QR bitmaps are generated again, at 500 by 500, on every bind.
 */
package com.dalterex.app.ui.activity.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.util.BitmapSaver;
import app.util.StringUtils;

import java.io.File;

public class QRCodeFragment extends AbsFragment {

    public CameraSettingActivity settingActivity;
    public Device device;

    @Override
    public void bindData() {

        boolean hasPic = false;
        // The emptiness test runs first and short-circuits, so a File is built only from a
        // non-empty path.
        if (!StringUtils.isEmpty(device.params.xiaoCHXLocalPath) && new File(device.params.xiaoCHXLocalPath).exists()) {
            hasPic = true;
            // DiskCacheStrategy.RESOURCE makes Glide cache only the decoded result on disk, not
            // the source data.
            Glide.with(getContext()).load(device.params.xiaoCHXLocalPath).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(xiaoChengXuImage);
        }
        // hasPic stays false both for an empty path and for a path whose file no longer exists;
        // either way the image and its text row are removed from the layout.
        if (!hasPic) {
            xiaoChengXuImage.setVisibility(View.GONE);
            findView(R.id.xiaochengxu_tv).setVisibility(View.GONE);
        }
        // The QR bitmaps are built synchronously on the calling thread during bind.
        imeiImage.setImageBitmap(BitmapSaver.createQRCodeBitmap(device.params.imei, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
        iccidImage.setImageBitmap(BitmapSaver.createQRCodeBitmap(device.params.iccid, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
    }

    @Override
    public void initView() {
        xiaoChengXuImage = (ImageView) findView(R.id.xiaochengxu_iv);
        iccidImage = (ImageView) findView(R.id.iccid_iv);
        imeiImage = (ImageView) findView(R.id.imei_iv);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.setting_fragment_qrcodel_layout, null);
    }

    public ImageView xiaoChengXuImage, iccidImage, imeiImage;
    /**
     * Stores the activity and device and returns this so the call can be chained; unlike bindData,
     * it does no view work.
     */
    public QRCodeFragment attach(CameraSettingActivity settingActivity,
                                   Device device) {
        super.attachActivity(settingActivity);
		this.settingActivity = settingActivity;
		this.device = device;
		return this;
    }
}
