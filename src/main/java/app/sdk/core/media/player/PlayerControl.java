package app.sdk.core.media.player;

/**
 * Controls of a preview player.
 */
public interface PlayerControl {
    void stopPlayback();

    /**
     * @return 0 once the first frame shows, other values on failure
     */
    int start(String url, int playMode);

    boolean isMirrorable();

    boolean isHardwareDecodeEnabled();

    void setPictqSize(int max, int min);

    void setAspectMode(int mode);

    void setDisplayMode(int mode);

    void destroy();

    void applyRotation();
}
