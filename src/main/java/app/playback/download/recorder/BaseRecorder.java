/*
 * Shared base for the AVI and MOV recorders, keeping the configuration, output directory and file,
 * and the RecordCallback. Subclasses hand recordListener to their wrapper, which turns its state
 * changes and errors into callback calls. Completion, stop and error notices are posted through
 * ClientContext.post, while onPrepared is called directly on the caller's thread.
 */
package app.playback.download.recorder;

import com.jieli.lib.dv.control.player.OnRecordListener;
import com.jieli.lib.dv.control.utils.ClientContext;

import app.util.FileUtils;
import app.core.util.Logger;

import java.io.File;

public abstract class BaseRecorder {
    public String logTag;
    public VideoConfig videoConfig;
    public String outputDir;
    public File outputFile;
    /**
     * May stay null; every notify path checks it before calling.
     */
    public RecordCallback callback = null;

    public BaseRecorder(String outputDir) {
        logTag = getClass().getSimpleName();
        this.outputDir = outputDir;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public abstract void start();

    public abstract boolean writeData(int type, byte[] data);

    public abstract boolean stop();

    /**
     * outputFile is set by MovRecorder when it prepares, and for AVI only once the wrapper reports
     * state 1.
     */
    public void deleteOutputFile() {
        FileUtils.deleteFile(outputFile);
    }

    public void notifyError(String msg) {
        ClientContext.post(() -> {
            if (callback != null) {
                callback.onError(msg);
            }
        });
    }

    public void notifyPrepared() {
        if (callback != null) {
            callback.onPrepared();
        }
    }

    /**
     * State 1 supplies the file name, state 2 reports completion with outputFile's path, so
     * outputFile must already be set by then, and state 3 reports a stop; other states are only
     * logged.
     */
    public final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onStateChanged(int state, String msg) {
            Logger.i(logTag, "record state=" + state + ", " + msg);
            switch (state) {
                case 1:
                    // Only the name part of msg is kept and placed under outputDir.
                    outputFile = new File(outputDir, FileUtils.getFileName(msg));
                    break;
                case 2:
                    ClientContext.post(() -> {
                        if (callback != null) {
                            callback.onCompleted(outputFile.getAbsolutePath());
                        }
                    });
                    break;
                case 3:
                    ClientContext.post(() -> {
                        if (callback != null) {
                            callback.onStopped();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onError(int code, String msg) {
            Logger.e(logTag, "Code " + code + ", msg:" + msg);
            notifyError(msg);
        }
    };

    /**
     * Each setter returns this so calls chain; unset values stay 0, except format, which starts at
     * -1.
     */
    public static class VideoConfig {
        public int format = -1;//-1:未知， 0:avi, 1:mov
        public int frameRate;
        public int sampleRate;
        public int width;
        public int height;

        public static VideoConfig create() {
            return new VideoConfig();
        }

        public VideoConfig setFormat(int format) {
            this.format = format;
            return this;
        }

        public VideoConfig setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public VideoConfig setHeight(int height) {
            this.height = height;
            return this;
        }

        public VideoConfig setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public VideoConfig setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public String toString() {
            return "VideoConfig{" +
                    ", format=" + format +
                    ", frameRate=" + frameRate +
                    ", sampleRate=" + sampleRate +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

}
