package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.clj.fastble.data.BleDevice;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.DftDeviceRouter;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.video.VideoLib;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.camera.jielirouter.JieLiCmdSender;
import app.camera.jielirouter.JieLiDeviceRouter;
import app.camera.jielirouter.protocol.RemoteResponse;
import app.core.util.Logger;
import app.device.util.SocUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import common.net.message.MapResponse;
import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;

/**
 * Camera module ("module_camera"): the stored cameras, the one the phone is connected to, and the
 * commands to it. The camera lives at the address of the phone's Wi-Fi access point; its protocol
 * family is learnt with the family's own requests and picks the router and command sender:
 * JieLi (devApiType 4), URL API (1) or command strings (2). The keep-alive runs while connected.
 */
public class CameraService {
    public static final String TAG = "CameraService";
    public static final String KEY = "module_camera";

    public final Context context;
    public final DeviceDaoPlus devDao;
    public final DeviceCloudDaoPlus devCloudDao;
    public final HeartbeatMgr heartbeatMgr;
    /** stored cameras, most recently used first */
    public final List<Device> devices = new CopyOnWriteArrayList<>();
    public Device curConnectedDevice;
    /** 0 photo, 1 video */
    public int curWorkMode = 1;
    public int curLiveModeIndex;
    public Bitmap cachePriviewBitmap;
    public boolean isPreviewRunning;
    public boolean isArValid;
    public AbsDevApiSender cmdSender;
    public AbsDeviceRouter deviceRouter;
    private Device stickDevice;
    private Socket rtspSession;
    private final Object rtspLock = new Object();

    public CameraService(Context context) {
        this.context = context;
        devDao = new DeviceDaoPlus();
        devCloudDao = new DeviceCloudDaoPlus();
        heartbeatMgr = new HeartbeatMgr(this);
        for (Device d : devDao.getDevicesOrderByAccessDate()) {
            d.devApiType = d.devType;
            devices.add(d);
        }
        stickDevice = devices.isEmpty() ? null : devices.get(0);
    }

    private NetworkMgr netMgr() {
        return DalterexSDK.getModule(PhoneService.class).netMgr;
    }

    /** The camera shown on the camera tab (the last one used), or null. */
    public Device getStickDevice() {
        return stickDevice;
    }

    public void setDeviceStick(Device device) {
        stickDevice = device;
        device.lastAccessDate = System.currentTimeMillis();
        devDao.save(device);
        devices.remove(device);
        devices.add(0, device);
    }

    /** The stored camera whose Wi-Fi the phone is on, or null. */
    public Device getDeviceOfCurWiFi() {
        String ssid = netMgr().getSSID();
        if (ssid == null) {
            return null;
        }
        for (Device d : devices) {
            if (ssid.equals(d.ssid)) {
                return d;
            }
        }
        return null;
    }

    public boolean isCurDevConnected() {
        return curConnectedDevice != null && curConnectedDevice.isConnected();
    }

    /** Blocking: the phone is on the Wi-Fi of that SSID. */
    public boolean isDeviceNetworkConnected(String ssid) {
        NetworkMgr net = netMgr();
        return ssid != null && net.isWifiConnected() && ssid.equals(net.getSSID());
    }

    /**
     * Blocking: looks for a camera at the current Wi-Fi's access point (only the target, when one
     * is given), learns its family and stores it. Null when none answers.
     */
    public Device deviceDiscover(Device target) {
        NetworkMgr net = netMgr();
        String ssid = net.getSSID();
        String ip = net.getGatewayIp();
        if (!net.isWifiConnected() || StringUtils.isEmpty(ip)) {
            Logger.w(TAG, "discover: no wifi");
            return null;
        }
        if (target != null && target.ssid != null && !target.ssid.equals(ssid)) {
            Logger.w(TAG, "discover: phone is not on " + target.ssid);
            return null;
        }
        Device dev = target != null ? target : getDeviceOfCurWiFi();
        if (dev != null && dev == curConnectedDevice && dev.isConnected()) {
            return dev;
        }
        boolean known = dev != null;
        if (!known) {
            dev = new Device();
            dev.encodec = VideoLib.AV_CODEC_ID_UNKNOW;
        }
        dev.ipAddrStr = ip;
        dev.appIp = net.getLocalIp();
        if (!detectFamily(dev)) {
            Logger.w(TAG, "discover: no camera answers at " + ip);
            return null;
        }
        if (!known) {
            dev.bssid = SocUtils.generateDeviceId(devices, ssid, ip);
            Device same = SocUtils.findDeviceByBssid(devices, dev.bssid);
            if (same != null) {
                same.ipAddrStr = ip;
                same.appIp = dev.appIp;
                same.devType = dev.devType;
                same.devApiType = dev.devApiType;
                dev = same;
            } else {
                dev.deviceName = ssid;
                // the stored camera's key (DAO updates, cloud icon lookup): its device id
                dev.devUuid = dev.bssid;
                devices.add(0, dev);
            }
        }
        if (ssid != null) {
            dev.ssid = ssid;
        }
        devDao.save(dev);
        Logger.i(TAG, "discovered " + dev.deviceName + " at " + ip + ", family " + dev.devApiType);
        return dev;
    }

    /** Tries the known family first, then JieLi, URL API and command strings. */
    private boolean detectFamily(Device dev) {
        int[] order = {dev.devType, 4, 1, 2};
        for (int i = 0; i < order.length; i++) {
            int type = order[i];
            if ((type != 4 && type != 1 && type != 2) || (i > 0 && type == order[0])) {
                continue;
            }
            if (probe(dev, type)) {
                dev.devType = type;
                dev.devApiType = type;
                return true;
            }
        }
        return false;
    }

    private boolean probe(Device dev, int type) {
        if (type == 4) {
            // the device description a JieLi camera serves (see JieLiDeviceRouter)
            return httpOk("http://" + dev.ipAddrStr + ":8080/mnt/spiflash/res/dev_desc.txt");
        }
        int oldType = dev.devApiType;
        dev.devApiType = type;
        boolean ok = RequestBuilder.send(dev, type == 1 ? AbsApi.Basic_GetModel : AbsApi.Basic_Device_GetBaseinfo).isSuccess();
        if (!ok) {
            dev.devApiType = oldType;
        }
        return ok;
    }

    private static boolean httpOk(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Router and command sender of the device's family. */
    private void selectRouter(Device dev) {
        if (dev.devApiType == 4) {
            if (!(deviceRouter instanceof JieLiDeviceRouter)) {
                cmdSender = new JieLiCmdSender();
                deviceRouter = new JieLiDeviceRouter(context);
            }
        } else if (!(deviceRouter instanceof DftDeviceRouter)) {
            cmdSender = new AbsDevApiSender() {
            };
            deviceRouter = new DftDeviceRouter(context);
        }
    }

    /** Blocking: connects to the camera; dev.isConnected() tells the result. */
    public synchronized void deviceConnect(Device dev) {
        if (curConnectedDevice != null && curConnectedDevice != dev) {
            deviceDisconnect(curConnectedDevice);
        }
        netMgr().bindWifiNetwork();
        selectRouter(dev);
        curConnectedDevice = dev;
        int ret;
        try {
            ret = deviceRouter.connectDev(dev, deviceRouter.getHttpPort(), true);
        } catch (Exception e) {
            Logger.e(TAG, e);
            ret = -1;
        }
        if (ret != 0) {
            Logger.w(TAG, "connect failed: " + dev.deviceName + ", uCode " + dev.uCode);
            dev.status.isConnected = false;
            curConnectedDevice = null;
            return;
        }
        dev.status.isConnected = true;
        deviceRouter.getDevInfosWhenConnected(dev);
        dev.lastAccessDate = System.currentTimeMillis();
        devDao.save(dev);
        heartbeatMgr.initParamWhenConnect();
        heartbeatMgr.start(dev);
        EventBus.getDefault().post(new CameraEBusMsg<Device>(264705, dev));
    }

    /** The camera is no longer connected (also called by the keep-alive); posts 263426. */
    public void deviceDisconnect(Device dev) {
        if (dev == null) {
            return;
        }
        heartbeatMgr.stop(dev);
        dev.status.isConnected = false;
        if (dev == curConnectedDevice) {
            closeRtspDemuxer();
            curConnectedDevice = null;
            netMgr().unbindNetwork();
        }
        Logger.i(TAG, "disconnected " + dev.deviceName);
        EventBus.getDefault().post(new CameraEBusMsg<Device>(263426, dev));
    }

    /** The stored device of a BLE device (by MAC), stored first when new. */
    public Device deviceBleDiscover(BleDevice bleDevice) {
        String mac = bleDevice.c();
        if (StringUtils.isEmpty(mac)) {
            return null;
        }
        Device dev = SocUtils.findDeviceByBssid(devices, mac);
        if (dev == null) {
            dev = new Device();
            dev.useType = 2;
            dev.bssid = mac;
            dev.deviceName = bleDevice.d();
            dev.encodec = VideoLib.AV_CODEC_ID_UNKNOW;
            devDao.save(dev);
            devices.add(dev);
        }
        return dev;
    }

    public void deviceBleUpdateName(BleDevice bleDevice, String name) {
        Device dev = bleDevice.c() == null ? null : SocUtils.findDeviceByBssid(devices, bleDevice.c());
        if (dev != null) {
            dev.deviceName = name;
            devDao.save(dev);
        }
    }

    /** Blocking; on success data is the new photo on the camera (when it says which). */
    public Response takePhoto(Device dev) {
        Response r = deviceRouter.takePhoto(dev, 0);
        if (r.isSuccess() && !(r.data instanceof RemoteFile)) {
            // the URL family names the photo in the reply's "info", the command-string family in a "path" line
            JSONObject info = r.data instanceof JSONObject ? ((JSONObject) r.data).optJSONObject("info") : null;
            String path = r instanceof RemoteResponse && ((RemoteResponse) r).body != null
                    ? ((RemoteResponse) r).body.getParams().get("path")
                    : info != null ? info.optString("path") : (r instanceof MapResponse ? ((MapResponse) r).values.get("path") : null);
            if (!StringUtils.isEmpty(path)) {
                RemoteImage image = new RemoteImage();
                image.remoteOrginUrl = path;
                image.remoteUrl = path.startsWith("/") ? path : "/" + path;
                image.name = FileUtils.getFileName(path);
                image.createTime = System.currentTimeMillis();
                DalterexSDK.getModule(AlbumService.class).remoteResService.imageFileList.add(0, image);
                r.data = image;
            }
        }
        return r;
    }

    /** 0 photo, 1 video; true when the camera switched. */
    public boolean swithchWorkMode(Device dev, int mode) {
        boolean ok = deviceRouter.setMediaWorkMode(dev, mode).isSuccess();
        if (ok) {
            curWorkMode = mode;
        }
        return ok;
    }

    /** 0 on success */
    public int switchCamera(Device dev) {
        return deviceRouter.switchCamera(dev);
    }

    public Boolean switchLiveMode(Device dev, int index) {
        boolean ok = RequestBuilder.sendCommandWithParam(dev, AbsApi.Media_Live_Mode, String.valueOf(index)).isSuccess();
        if (ok) {
            curLiveModeIndex = index;
        }
        return ok;
    }

    public void updatePreviewCachedBitmap(Bitmap bitmap) {
        cachePriviewBitmap = bitmap;
    }

    /**
     * Opens the camera's RTSP session ahead of the preview (after connecting), so the live view
     * starts at once; the preview page closes it before its player takes the stream.
     */
    public void initRtspDemuxer(Context ctx) {
        final Device dev = curConnectedDevice;
        final AbsDeviceRouter router = deviceRouter;
        if (dev == null || router == null) {
            return;
        }
        new Thread(() -> {
            Uri uri = Uri.parse(router.queryPreviewUrl(dev));
            if (!"rtsp".equals(uri.getScheme()) || uri.getHost() == null) {
                return;
            }
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 3000);
                synchronized (rtspLock) {
                    closeRtspDemuxer();
                    rtspSession = s;
                }
            } catch (IOException e) {
                Logger.w(TAG, "rtsp session: " + e.getMessage());
            }
        }, "rtsp_demuxer").start();
    }

    public void closeRtspDemuxer() {
        synchronized (rtspLock) {
            if (rtspSession != null) {
                try {
                    rtspSession.close();
                } catch (IOException ignored) {
                }
                rtspSession = null;
            }
        }
    }

    /** On app exit: the keep-alive ends and the camera is let go. */
    public void destroy() {
        closeRtspDemuxer();
        heartbeatMgr.destroy();
        if (curConnectedDevice != null) {
            deviceDisconnect(curConnectedDevice);
        }
    }
}
