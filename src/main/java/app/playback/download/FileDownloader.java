/*
 * Downloads a recorded video from a camera by playing it back over a stream and writing the
 * received packets into a local AVI or MOV file. downloadFile resets the shared state, registers
 * for EventBus device messages, asks the camera to start playback and then blocks, polling every
 * 500 ms. A device message opens the playback stream. The stream's onStart starts a recorder
 * chosen by startRecorder, onReceived counts and writes packets, and the progress, stop and error
 * callbacks end the run through stopPlayback. The callbacks report to the DownloadListener and set
 * the flags the polling loop reads, and outputFile is filled only when the recorder reports
 * completion.
 */
package app.playback.download;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.model.MediaInfo;
import com.jieli.lib.dv.control.player.OnDownloadListener;
import com.jieli.lib.dv.control.player.PlaybackStream;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.jielirouter.DeviceManager;
import app.camera.jielirouter.JieliUtils;
import app.playback.download.recorder.AviRecorder;
import app.playback.download.recorder.BaseRecorder;
import app.playback.download.recorder.BaseRecorder.VideoConfig;
import app.playback.download.recorder.MovRecorder;
import app.playback.download.recorder.RecordCallback;

import app.util.FileUtils;
import app.core.util.Logger;
import app.core.util.ThreadUtils;
import app.download.error.DownloadException;
import app.download.listener.DownloadListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件下载器
 */
public class FileDownloader {

    public static final String TAG = "JieLiFileDownloader";

    /**
     * Set only by the recorder's completion callback and reset by downloadFile, which returns it,
     * so a run that never completes returns null.
     */
    public File outputFile;
    public Device device;
    public RemoteVideo remoteVideo;
    public PlaybackStream playbackStream;
    public DownloadListener listener;
    public String savePath;
    /**
     * Counts stream packets whose type is not 1; the wait loop in downloadFile treats 0 as no data
     * having arrived, and onStop treats 0 as a failed read.
     */
    public int receivedPackets = 0;
    public BaseRecorder recorder;
    /**
     * Set on every error path and also when the recording completes, which is what ends the wait
     * loop in downloadFile.
     */
    public boolean failed = false;
    public boolean completed = false;
    /**
     * Lets onStop run its body once per download; reset by downloadFile.
     */
    public boolean stopped = false;
    /**
     * Set when the recorder reports a finished file, after which a stream error is no longer
     * reported as a failure.
     */
    public boolean recordCompleted = false;

    /**
     * Delivered on an EventBus background thread while downloadFile has this object registered;
     * only one message id is handled, and its param is a playback state string.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
            case 524289:
                String state = (String) msg.param;
                if ("TIME_AXIS_PLAY".equalsIgnoreCase(state)) {
                    Logger.i(TAG, "playback data: " + msg.param);
                    // The stream made by downloadFile is normally reused; a new one is made only
                    // if stopPlayback already cleared it.
                    if (playbackStream == null) {
                        playbackStream = DeviceManager.getInstance().createPlaybackStream();
                    }
                    playbackStream.setOnDownloadListener(playbackListener);
                    // Opens the stream to the camera control's address; from here data arrives
                    // through playbackListener.
                    playbackStream.create(2223, DeviceManager.getInstance()
                            .cameraControl.getAddress(), 2);
                } else if ("TIME_AXIS_PLAY_ERR".equalsIgnoreCase(state)) {
                    // An error after progress hit 100 or after the recorder finished is not
                    // reported, but playback is still stopped.
                    if (!completed && !recordCompleted) {
                        if (listener != null) {
                            listener.onDownError(new DownloadException("read stream data error."), savePath);
                        }
                        failed = true;
                    }
                    stopPlayback();
                }
                break;
        }
    }


    /**
     * Acts only for the exact RemoteVideo object being downloaded (reference comparison) and only
     * while a stream is open. With fewer received packets than the stream's frame rate, e.g. 12
     * packets at frame rate 30, it sleeps one second before stopping, giving the stream that long
     * to deliver more data.
     */
    public void onVideoStatusChanged(Device device, RemoteVideo video) {
        if (video == remoteVideo && playbackStream != null) {
            MediaInfo mediaInfo = playbackStream.getCurrentMediaInfo();
            if (mediaInfo != null) {
                if (receivedPackets < mediaInfo.getFrameRate()) {
                    ThreadUtils.sleep(1000);
                }
                stopPlayback();
            }
        }
    }

    /**
     * Its synchronized methods lock on this listener object, the same lock stopPlayback takes, so
     * packet writes, stop handling and error handling never overlap.
     */
    public final OnDownloadListener playbackListener = new OnDownloadListener() {
        @Override
        public void onStart() {
            // The recorder must exist before packets arrive; if none fits, the download is marked
            // failed and later packets go unwritten because onReceived skips a null recorder.
            if (startRecorder()) {
                if (listener != null) {
                    listener.onStart(remoteVideo.fileSize);
                }
            } else {
                Logger.e(TAG, "start local recording failed.");
                if (listener != null) {
                    listener.onDownError(new DownloadException("read stream data error."), savePath);
                }
                failed = true;
            }
        }

        @Override
        public void onProgress(float percent) {
            Logger.i(TAG, "onProgress:" + percent);
            // Values above 100 are capped, e.g. 100.4 becomes 100, so the exact equality check
            // below still fires and completes the download.
            float clampedPercent = Math.min(percent, 100F);
            if (listener != null) {
                listener.onDownloadPercent(clampedPercent);
            }
            if (clampedPercent == 100F) {
                completed = true;
                // Reaching 100 ends the stream through onStop just as if the stream had stopped
                // itself.
                onStop();
            }
        }

        @Override
        public synchronized void onReceived(int type, byte[] data) {
            // Packets of type 1 are written but not counted.
            if (type != 1) {
                receivedPackets++;
            }
            if (recorder != null) {
                // A failed write is only logged; the download carries on.
                if (!recorder.writeData(type, data)) {
                    Logger.e(TAG, "Write failed");
                }
            }
        }

        @Override
        public synchronized void onStop() {
            Logger.d(TAG, "read stream onStop");
            // Repeat calls, e.g. from onProgress and then from the stream, return here.
            if (stopped) return;
            stopped = true;
            // A stop with no counted packets is a failure and the partial file is deleted;
            // otherwise the file is kept.
            if (receivedPackets == 0) {
                if (listener != null) {
                    listener.onDownError(new DownloadException("read stream stop error."), savePath);
                }
                failed = true;
                if (recorder != null) {
                    recorder.deleteOutputFile();
                }
            }
            stopPlayback();
        }

        @Override
        public synchronized void onError(int code, String message) {
            Logger.e(TAG, "onError,code:" + code + ",message:" + message);
            // After completion an error only closes the stream; before it, the partial file is
            // deleted, the recorder is stopped and dropped, and the failure is reported.
            if (completed) {
                stopPlayback();
            } else {
                if (recorder != null) {
                    recorder.deleteOutputFile();
                    recorder.stop();
                    recorder = null;
                }
                if (listener != null) {
                    listener.onDownError(new DownloadException("read stream data error."), savePath);
                }
                failed = true;
                stopPlayback();
            }
        }
    };

    /**
     * Blocks the calling thread until the download ends, fails or times out, and returns the
     * recorded file or null. A non-positive duration fails at once, before registering or
     * contacting the device. Being synchronized on this downloader, two calls on one instance run
     * one after the other.
     */
    public synchronized File downloadFile(Device device, RemoteVideo remoteVideo, String savePath, DownloadListener listener) {
        if (remoteVideo.duration <= 0) {
            if (listener != null) {
                listener.onDownError(new DownloadException("the file duraion is 0 , failed."), savePath);
            }
            failed = true;
            return null;
        }
        // Registration lets onDeviceMsgReceive see playback state messages; every run that passes
        // the duration check unregisters at the end.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // All flags and counters are reset so the same downloader can be reused for the next file.
        failed = false;
        completed = false;
        stopped = false;
        recordCompleted = false;
        receivedPackets = 0;
        outputFile = null;
        this.device = device;
        this.remoteVideo = remoteVideo;
        this.savePath = savePath;
        this.listener = listener;
        playbackStream = DeviceManager.getInstance().createPlaybackStream();
        playbackStream.setDownloadDuration((int) remoteVideo.duration);
        Logger.i(TAG, "file:" + remoteVideo.remoteOrginUrl + ",duration:" + remoteVideo.duration);
        //开启传输回显通道
        DeviceManager.getInstance().cameraControl.tryToStartPlayback(remoteVideo.remoteOrginUrl, 0, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // A rejected start command sets failed, which ends the wait loop at its next
                // check.
                if (code != 1) {
                    Logger.e(TAG, "Send tryToStartPlayback failed.");
                    if (FileDownloader.this.listener != null) {
                        FileDownloader.this.listener.onDownError(new DownloadException("send start tryToStartPlayback cmd failed."), FileDownloader.this.savePath);
                    }
                    failed = true;
                } else {
                    Logger.i(TAG, "Send tryToStartPlayback done.");
                }
            }
        });
        long timeoutTime = 1000 * 60 * 5;
        if (remoteVideo.duration > 0) {
            // The timeout is duration × 1000 × 3, e.g. a duration of 10 gives 30000.
            timeoutTime = remoteVideo.duration * 1000 * 3;
        }
        int waitTime = 0;
        // 超过1/6超时时间仍未收到数据则视为失败
        boolean noData = true;
        // Polls every 500 ms and stops early once failed is set or the timeout is reached, and
        // also when no packet has arrived by one sixth of the timeout. Example: timeout 30000 and
        // no packets; after the step to 5500 (past 5000) the loop exits with noData still true, so
        // a timeout error is reported.
        do {
            if (failed || waitTime >= timeoutTime) {
                noData = false;
                break;
            }
            ThreadUtils.sleep(500);
            waitTime += 500;
        } while (receivedPackets != 0 || waitTime <= timeoutTime / 6);
        // A loop ended by failed before the timeout counts as not failed here; outputFile then
        // shows whether a file was produced, and any error was already reported by the callbacks.
        boolean isFailed = waitTime >= timeoutTime || noData;
        if (isFailed) {
            Logger.e(TAG, "download file failed:" + this.remoteVideo.remoteOrginUrl);
            stopPlayback();
            if (noData && this.listener != null) {
                this.listener.onDownError(new DownloadException("download timeout."), this.savePath);
            }
        }
        EventBus.getDefault().unregister(this);
        return outputFile;
    }

    /**
     * The device's reply is only logged, so a rejected command does not change the download
     * result.
     */
    public final void sendStopPlaybackCommand() {
        Logger.v(TAG, "sendStopDownloadTopic");
        if (DeviceManager.getInstance().cameraControl != null) {
            DeviceManager.getInstance().cameraControl.tryToChangePlaybackState(2, code -> {
                if (code != 1) {
                    Logger.e(TAG, "send tryToChangePlaybackState cmd failed");
                }
            });
        }
    }

    //开始本地录像
    public final boolean startRecorder() {
        // Format and sample rate are looked up for this device and video; frame rate and size come
        // from the remote video itself.
        int format = JieliUtils.getPlaybackFormat(device, remoteVideo);
        int sampleRate = JieliUtils.getPlaybackSampleRate(device, remoteVideo);
        VideoConfig videoConfig = VideoConfig.create()
                .setFormat(format)
                .setFrameRate(remoteVideo.frameRate)
                .setSampleRate(sampleRate)
                .setWidth(remoteVideo.width)
                .setHeight(remoteVideo.height);
        // The remote file's extension decides first, compared in lower case, e.g. CLIP.MOV gives a
        // MovRecorder; the format code is used only when the name ends in neither extension.
        String name = FileUtils.getFileName(remoteVideo.remoteUrl).toLowerCase();
        if (name.endsWith("mov")) {
            recorder = new MovRecorder(videoConfig, savePath);
        } else if (name.endsWith("avi")) {
            recorder = new AviRecorder(videoConfig, savePath);
        } else {
            if (1 == videoConfig.format) {
                recorder = new MovRecorder(videoConfig, savePath);
            } else if (0 == videoConfig.format) {
                recorder = new AviRecorder(videoConfig, savePath);
            } else {
                // With any other format no recorder is made and onStart reports failure.
                return false;
            }
        }
        recorder.setCallback(new RecordCallback() {
            @Override
            public void onPrepared() {
                Logger.d(TAG, "wrapper record on prepared");
            }

            @Override
            public void onCompleted(String filePath) {
                Logger.d(TAG, "wrapper record completion.");
                outputFile = new File(filePath);
                recordCompleted = true;
                if (listener != null) {
                    listener.onFinish(filePath);
                }
                // failed is set on completion too, which releases the wait loop in downloadFile so
                // it returns outputFile.
                failed = true;
                stopPlayback();
            }

            @Override
            public void onStopped() {
                Logger.d(TAG, "wrapper record stop");
                // A recorder that stops on its own ends playback, unless the stream already
                // stopped or the recording completed.
                if (!stopped && !recordCompleted) {
                    stopPlayback();
                }
            }

            @Override
            public void onError(String msg) {
                Logger.d(TAG, "onError:" + msg);
                // recorder is null when stopPlayback or the stream's onError already dropped it;
                // then nothing is deleted or stopped here.
                if (recorder != null) {
                    recorder.deleteOutputFile();
                    stopPlayback();
                }
                // The recording is lost, so the download fails, reported once.
                if (!failed) {
                    if (listener != null) {
                        listener.onDownError(new DownloadException(msg), savePath);
                    }
                    failed = true;
                }
            }
        });
        // Start problems arrive later through the callback's onError, so this method still returns
        // true.
        recorder.start();
        return true;
    }

    public final void stopPlayback() {
        // A null stream makes repeat calls from the various callbacks do nothing. The recorder is
        // stopped only together with the stream. The lock is the stream callbacks' own, so callers
        // on other threads neither close twice nor stop the recorder during a write.
        synchronized (playbackListener) {
            if (playbackStream != null) {
                Logger.i(TAG, "end download:" + remoteVideo.remoteOrginUrl);
                sendStopPlaybackCommand();
                if (playbackStream != null) {
                    playbackStream.close();
                    playbackStream = null;
                }
                if (recorder != null) {
                    recorder.stop();
                    recorder = null;
                }
            }
        }
    }
}
