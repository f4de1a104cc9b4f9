/*
 * Records stream packets into a MOV file through the library's MovWrapper. prepareMov builds and
 * configures the wrapper and names the file itself, REC_ plus the current time in milliseconds
 * with a .mov extension inside outputDir, so outputFile is known before any data arrives.
 */
package app.playback.download.recorder;

import com.jieli.lib.dv.control.player.MovWrapper;

import app.core.util.Logger;

import java.io.File;

public final class MovRecorder extends BaseRecorder {
    public MovWrapper movWrapper = null;

    public MovRecorder(VideoConfig videoConfig, String outputDir) {
        super(outputDir);
        this.videoConfig = videoConfig;
    }

    @Override
    public void start() {
        boolean res = prepareMov();
        if (res) {
            notifyPrepared();
        }
    }

    @Override
    public boolean writeData(int type, byte[] data) {
        boolean res = false;
        if (movWrapper != null) {
            res = movWrapper.write(type, data);
        }
        if (!res) {
            Logger.v(logTag, "write data failed.");
        }
        return res;
    }

    @Override
    public boolean stop() {
        // The wrapper is dropped even if close fails, so later writes return false.
        if ((movWrapper != null) && !movWrapper.close()) {
            Logger.e(logTag, "Mov close failed");
        }
        movWrapper = null;
        return false;
    }

    public final boolean prepareMov() {
        movWrapper = new MovWrapper();
        movWrapper.setVideoDuration(30);
        movWrapper.setResolution(videoConfig.width, videoConfig.height);
        movWrapper.setOnRecordListener(recordListener);
        // Frame-rate and audio-track failures are only logged; only a failed create stops
        // preparation and posts an error.
        if (!movWrapper.setFrameRate(videoConfig.frameRate)) {
            Logger.e(logTag, "Set frame rate failed");
        }
        if (!movWrapper.setAudioTrack(videoConfig.sampleRate, 1, 16)) {
            Logger.e(logTag, "Set audio track failed");
        }
        String outputPath = outputDir + File.separator + "REC_" + System.currentTimeMillis() + ".mov";
        Logger.d(logTag, "mov rec output path: " + outputPath);
        if (!movWrapper.create(outputPath)) {
            notifyError("Create MOV wrapper failed");
            return false;
        }
        outputFile = new File(outputPath);
        Logger.d(logTag, "videoConfig:" + videoConfig.toString());
        return true;
    }
}
