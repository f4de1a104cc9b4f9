package common.net.message;

/**
 * A command to a camera, as handed to the command handlers.
 */
public class Request {

    /** the Device */
    public Object device;
    /** argument of the command-string family */
    public Object data;
    /** argument of the URL family (String, JSONObject, Boolean, FileQueryParams, RemoteFile) */
    public Object payload;
    /** query parameter built for the command */
    public String param;
    /** URL built for the command */
    public String url;
}
