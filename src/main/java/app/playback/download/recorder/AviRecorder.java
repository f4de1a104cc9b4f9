/*
 * Records stream packets into an AVI file through the library's AviWrapper. start builds and
 * configures a fresh wrapper in prepareAvi, writeData forwards each packet to it, and stop ends
 * recording and closes it. The output file name arrives later through BaseRecorder's state
 * listener, since create is given only the output directory.
 */
package app.playback.download.recorder;

import com.jieli.lib.dv.control.player.AviWrapper;

import app.core.util.Logger;

public final class AviRecorder extends BaseRecorder {
    public AviWrapper aviWrapper;

    public AviRecorder(VideoConfig videoConfig, String outputDir) {
        super(outputDir);
        this.videoConfig = videoConfig;
    }

    @Override
    public void start() {
        // onPrepared fires only on success; on failure the error is already posted through
        // notifyError.
        boolean res = prepareAvi();
        if (res) {
            notifyPrepared();
        }
    }

    @Override
    public boolean writeData(int type, byte[] data) {
        // Returns false when there is no wrapper, e.g. after stop.
        boolean res = false;
        if (aviWrapper != null) {
            res = aviWrapper.write(type, data);
        }
        if (!res) {
            Logger.v(logTag, "write data failed.");
        }
        return res;
    }

    @Override
    public boolean stop() {
        if (aviWrapper != null) {
            if (aviWrapper.isRecording()) {
                aviWrapper.stopRecording();
            }
            if (!aviWrapper.close()) {
                Logger.e(logTag, "Avi close failed");
            }
            aviWrapper = null;
        }
        return false;
    }

    public final boolean prepareAvi() {
        // An earlier wrapper is stopped, closed and dropped before a fresh one is made.
        if (aviWrapper != null) {
            if (aviWrapper.isRecording()) {
                aviWrapper.stopRecording();
            }
            aviWrapper.close();
            aviWrapper = null;
        }
        aviWrapper = new AviWrapper();
        boolean res = aviWrapper.create(outputDir);
        if (!res) {
            notifyError("Create failed");
            return false;
        }
        aviWrapper.setVideoDuration(5 * 60);
        aviWrapper.setOnRecordListener(recordListener);
        aviWrapper.setAudioTrack(videoConfig.sampleRate, 1, 16);
        int width = videoConfig.width;
        int height = videoConfig.height;
        Logger.d(logTag, "videoWidth: " + width +", videoHeight " + height);
        // Frame rate, width and height must all be positive; a width of 0, for instance, posts
        // "params is incorrect" and recording never starts.
        if (videoConfig.frameRate > 0 && width > 0 && height > 0) {
            aviWrapper.configureVideo(videoConfig.frameRate, width, height);
        } else {
            notifyError("params is incorrect");
            return false;
        }
        Logger.d(logTag, "videoConfig: " + videoConfig);
        aviWrapper.startRecording();
        return true;
    }
}
