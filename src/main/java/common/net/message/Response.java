package common.net.message;

/**
 * Result of a command sent to a camera, on every command path.
 */
public class Response {

    /** 0 ok; -13 card unplugged, -99 failure, 8199 refused during emergency recording */
    public int code;
    /** result of the command, e.g. the RemoteFile of a photo taken */
    public Object data;
    /** the Device the command went to */
    public Object device;

    public Response() {
    }

    public Response(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
