package sdk.core.common.net.model;

/**
 * Where a camera serves its files for playback.
 */
public class PlaybackUrlInfo {

    public String protocol = "http";
    public String host;
    public int port;
}
