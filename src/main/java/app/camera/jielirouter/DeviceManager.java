package app.camera.jielirouter;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.PlaybackStream;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.jielirouter.protocol.DevDescInfo;
import app.camera.jielirouter.protocol.RemoteResponse;
import app.core.util.Logger;
import ext.sdk.app.core.camera.protocol.link.ctp.CtpClient;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsg;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsgBuilder;

import org.greenrobot.eventbus.EventBus;

/**
 * The connection to a JieLi camera: commands over the CTP channel (CtpClient), the camera's own
 * messages, and the SDK streams (playback 2223, thumbnails 2226).
 * Camera state in replies and notifications is written into the connected camera (curDevice):
 * VIDEO_MIC "mic" (1 on) and VIDEO_CTRL "status" (1 recording) with "time" (seconds recorded).
 * The notifications TIME_AXIS_PLAY / TIME_AXIS_PLAY_ERR (playback stream ready / failed) are posted
 * as CameraEBusMsg 524289; the answer to MULTI_COVER_FIGURE opens the thumbnail stream for
 * thumbnailFile and ends coverPending.
 */
public class DeviceManager implements CtpClient.Listener {

    public static final String TAG = "DeviceManager";

    public static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    /** the SDK client of the open connection (stream mode); null while not connected */
    public JieliControl client;
    /** playback control of the open connection; null while not connected */
    public JieliControl cameraControl;
    /** the camera as the SDK addresses it; null while not connected */
    public JieliControl device;
    /** stream client of the live player (written by the preview page) */
    public Object streamClient;
    public DevDescInfo devDesc;
    /** file whose thumbnail is being asked for */
    public RemoteFile thumbnailFile;
    /** set after MULTI_COVER_FIGURE is sent, cleared by its answer */
    public boolean coverPending;
    public VideoThumbnail videoThumbnail;
    /** the connected camera (set by JieLiCmdSender) */
    public Device curDevice;

    public DeviceManager() {
        CtpClient.getInstance().listener = this;
    }

    /** Opens the channel if needed; the SDK objects then address the camera it is open to. */
    public synchronized boolean open() {
        CtpClient ctp = CtpClient.getInstance();
        if (!ctp.connect()) {
            return false;
        }
        if (client == null || !client.address.equals(ctp.address)) {
            client = new JieliControl(ctp.address);
            cameraControl = client;
            device = client;
        }
        return true;
    }

    public RemoteResponse send(CtpMsg cmd) {
        if (!open()) {
            return new RemoteResponse(null);
        }
        CtpMsg reply = CtpClient.getInstance().request(cmd);
        if (reply == null) {
            Logger.warn(TAG, "no reply to " + cmd.topic);
        } else {
            applyState(reply);
        }
        return new RemoteResponse(reply);
    }

    /** Sends without waiting; the answer arrives in onMessage. */
    public void sendCommand(CtpMsg cmd) {
        if (!open() || !CtpClient.getInstance().post(cmd)) {
            Logger.warn(TAG, "not sent: " + cmd.topic);
        }
    }

    public PlaybackStream createPlaybackStream() {
        return new PlaybackStream();
    }

    public synchronized VideoThumbnail getVideoThumbnail() {
        if (videoThumbnail == null) {
            videoThumbnail = new VideoThumbnail();
        }
        return videoThumbnail;
    }

    @Override
    public void onMessage(CtpMsg msg) {
        switch (msg.topic) {
            case "TIME_AXIS_PLAY":
            case "TIME_AXIS_PLAY_ERR":
                if (CtpMsg.OP_NOTIFY.equals(msg.op)) {
                    EventBus.getDefault().post(new CameraEBusMsg<String>(524289, msg.topic));
                }
                break;
            case "MULTI_COVER_FIGURE":
                if (msg.errno == 0 && thumbnailFile != null) {
                    JieliUtils.requestVideoThumbnail(thumbnailFile);
                }
                coverPending = false;
                break;
            default:
                applyState(msg);
                break;
        }
    }

    @Override
    public synchronized void onClosed() {
        client = null;
        cameraControl = null;
        device = null;
    }

    public void applyState(CtpMsg msg) {
        Device camera = curDevice;
        ArrayMap<String, String> params = msg.getParams();
        if (camera == null || msg.errno != 0) {
            return;
        }
        if ("VIDEO_MIC".equals(msg.topic) && params.containsKey("mic")) {
            camera.params.voiceMicrophone = JieliUtils.getIntValue(params, "mic");
            EventBus.getDefault().post(new CameraEBusMsg<Integer>(589830, camera.params.voiceMicrophone));
        } else if ("VIDEO_CTRL".equals(msg.topic) && params.containsKey("status")) {
            if (JieliUtils.getIntValue(params, "status") == 1) {
                camera.recordInfo.started(JieliUtils.getIntValue(params, "time"));
            } else {
                camera.recordInfo.stoped();
            }
        }
    }

    /**
     * The JieLi SDK objects of one connection in one: the camera's address, the stream mode and
     * the playback requests (topic TIME_AXIS_PLAY: "path" + "offset" starts, "state" changes it).
     */
    public class JieliControl {
        public final String address;

        public JieliControl(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        /** 1 = the live stream comes over UDP (device description net type), 0 = TCP */
        public int getMode() {
            return devDesc != null ? devDesc.getNetType() : 0;
        }

        public void tryToStartPlayback(String path, int offset, SendResponse response) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("path", path);
            params.put("offset", String.valueOf(offset));
            playback(params, response);
        }

        public void tryToChangePlaybackState(int state, SendResponse response) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("state", String.valueOf(state));
            playback(params, response);
        }

        /** The response gets 1 when the camera accepted the request. */
        public void playback(ArrayMap<String, String> params, SendResponse response) {
            CtpMsg reply = CtpClient.getInstance().request(CtpMsgBuilder.build("TIME_AXIS_PLAY", params));
            if (response != null) {
                response.onResponse(reply != null && reply.errno == 0 ? 1 : 0);
            }
        }
    }
}
