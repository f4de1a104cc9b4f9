package lib.common.app.device.camera.request;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import app.camera.command.handler.AlbumCommandHandler;
import app.camera.command.handler.BasicCommandHandler;
import app.camera.command.handler.CommandHandler;
import app.camera.command.handler.ConfigCommandHandler;
import app.camera.command.handler.ManageCommandHandler;
import app.camera.command.handler.MediaCommandHandler;
import app.camera.command.handler.StateCommandHandler;
import app.camera.remote.handler.AlbumApiHandler;
import app.camera.remote.handler.BaseApiHandler;
import app.camera.remote.handler.BasicApiHandler;
import app.camera.remote.handler.ConfigApiHandler;
import app.core.util.Logger;
import app.device.util.FileQueryParams;
import app.download.http.HttpDownloader;
import app.download.http.HttpTask;
import app.download.protocol.DataResponse;
import app.util.StringUtils;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an AbsApi command to a camera over HTTP and hands the reply to the handler of the api's
 * group, which writes it into the device. Blocking; called off the UI thread.
 * <ul>
 * <li>Command-string family (devApiType 2, app.camera.command.handler): GET of the camera's
 * config CGI (CGI_PATH, the path Config_Simple_Setting is sent to as well) + command text
 * (device.cmdMap entry or AbsApi.cmd) + the handler's parameter. The
 * reply is "key=value" lines (a first line holding only a number is the result code), given as a
 * MapResponse; data keeps the body.</li>
 * <li>URL family (the other API types, app.camera.remote.handler): GET of the handler's URL (a
 * path is taken on http://ip). The reply is JSON, given as a DataResponse whose data is the parsed
 * body; code is its "result" (0 when absent). An api with no URL (the state queries, the
 * keep-alive's second and third requests) goes to the config CGI as its command text, as in the
 * command family; the JSON reply ("result", the values in "info") becomes the MapResponse the
 * command handlers read.</li>
 * </ul>
 * JieLi cameras (devApiType 4) are reached over their own channel (JieLiDeviceRouter) and get
 * code -99 here, as do failed requests.
 */
public class RequestBuilder {

    public static final String TAG = "RequestBuilder";
    /** config CGI of the command-string family: "action=" + command text */
    public static final String CGI_PATH = AbsApi.Config_Simple_Setting.altUrl;

    public static final CommandHandler ALBUM_CMD = new AlbumCommandHandler();
    public static final CommandHandler BASIC_CMD = new BasicCommandHandler();
    public static final CommandHandler CONFIG_CMD = new ConfigCommandHandler();
    public static final CommandHandler MANAGE_CMD = new ManageCommandHandler();
    public static final CommandHandler MEDIA_CMD = new MediaCommandHandler();
    public static final CommandHandler STATE_CMD = new StateCommandHandler();
    public static final CommandHandler[] COMMAND_HANDLERS = {ALBUM_CMD, BASIC_CMD, CONFIG_CMD,
            MANAGE_CMD, MEDIA_CMD, STATE_CMD};

    public static final BaseApiHandler ALBUM_API = new AlbumApiHandler();
    public static final BaseApiHandler BASIC_API = new BasicApiHandler();
    public static final BaseApiHandler CONFIG_API = new ConfigApiHandler();
    public static final BaseApiHandler[] API_HANDLERS = {ALBUM_API, BASIC_API, CONFIG_API};

    public static Response send(Device device, AbsApi api) {
        return execute(device, api, null, null, null);
    }

    /**
     * One page of a file list. The page is copied now: the caller changes the same params object
     * before its next call. Handlers get it as payload (URL family) or as {folder,start,end} data
     * (command family); a request that carries no range yet gets start/end appended.
     */
    public static Response build(Device device, AbsApi api, FileQueryParams params) {
        FileQueryParams page = new FileQueryParams();
        page.folder = params.folder;
        page.start = params.start;
        page.count = params.count;
        JSONObject range = new JSONObject();
        try {
            if (page.folder != null) {
                range.put("folder", page.folder);
            }
            range.put("start", String.valueOf(page.start));
            range.put("end", String.valueOf(page.start + page.count - 1));
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
        return execute(device, api, range, page, null);
    }

    /** The flag reaches the command-family handlers as 1 / 0 (they cast it to Integer). */
    public static Response sendCommandWithFlag(Device device, AbsApi api, boolean flag) {
        return execute(device, api, flag ? 1 : 0, flag, flag ? "1" : "0");
    }

    /** A numeric param reaches the command-family handlers as an Integer (they cast it so). */
    public static Response sendCommandWithParam(Device device, AbsApi api, String param) {
        Object data = StringUtils.isNumeric(param) ? Integer.valueOf(param) : param;
        return execute(device, api, data, param, param);
    }

    /**
     * Builds and sends one command. data goes to the command-family handlers, payload to the URL
     * family; value is appended to the command when its handler adds nothing of its own.
     */
    public static Response execute(Device device, AbsApi api, Object data, Object payload, String value) {
        Request request = new Request();
        request.device = device;
        request.data = data;
        request.payload = payload;
        try {
            if (device.devApiType == 4) {
                Logger.warn(TAG, api + " not sent: JieLi cameras take their own commands");
            } else if ((device.devApiType == 2 || api.url == null) && api != AbsApi.Config_Simple_Setting) {
                return sendCommand(device, api, request, value);
            } else {
                return sendUrl(device, api, request, value);
            }
        } catch (Exception e) {
            Logger.error(TAG, api + " failed: " + e);
        }
        Response failed = new Response(AbsDevApiSender.CODE_FAILED);
        failed.device = device;
        return failed;
    }

    public static Response sendCommand(Device device, AbsApi api, Request request, String value) throws IOException {
        CommandHandler handler = commandHandler(api);
        String param = handler.buildRequestParam(api, request);
        String cmd = request.param;
        if (cmd == null) {
            String text = handler.resolveValue(api, device);
            if (text == null) {
                throw new IllegalStateException("no command text for this camera");
            }
            cmd = text + param;
            if (StringUtils.isEmpty(param) && value != null) {
                cmd += value;
            }
        }
        if (request.payload instanceof FileQueryParams && !cmd.contains("start=")) {
            FileQueryParams page = (FileQueryParams) request.payload;
            cmd += "&-start=" + page.start + "&-end=" + (page.start + page.count - 1);
        }
        String body = get(absolute(device, cmd.startsWith("http") || cmd.startsWith("/") ? cmd : CGI_PATH + cmd));
        MapResponse response = new MapResponse();
        response.device = device;
        response.data = body;
        response.values = parseValues(body, response);
        handler.onResponse(api, response);
        // Events the camera queued come with the mail-box poll ("event", plus e.g. "info").
        String event = response.values.get("event");
        if (event != null && api.name().startsWith("Basic_Msg_MailBox")) {
            try {
                dispatchEvent(device, HisiMailMsg.valueOf(event), new JSONObject(response.values));
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "unknown event " + event);
            }
        }
        return response;
    }

    public static Response sendUrl(Device device, AbsApi api, Request request, String value) throws IOException {
        BaseApiHandler handler = apiHandler(api);
        String base = handler.getBaseUrl(api, device);
        if (base == null) {
            throw new IllegalStateException("no URL for this camera");
        }
        String tail = handler.buildRequest(api, request);
        String url = (request.url != null ? request.url : base) + tail;
        if (api == AbsApi.Config_Simple_Setting) {
            url += api.f;
        } else if (value != null && url.equals(base)) {
            url += value;
        }
        if (request.payload instanceof FileQueryParams && !url.contains("start=")) {
            FileQueryParams page = (FileQueryParams) request.payload;
            url += (url.contains("?") ? "&" : "?") + "start=" + page.start + "&end=" + (page.start + page.count - 1);
        }
        String body = get(absolute(device, url)).trim();
        DataResponse response = new DataResponse();
        response.device = device;
        response.data = body;
        try {
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                response.data = json;
                response.code = json.optInt("result", 0);
            } else if (body.startsWith("[")) {
                response.data = new JSONArray(body);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "reply is not JSON: " + url);
        }
        handler.onResponse(api, response);
        return response;
    }

    /** Passes an event the camera pushed to the handlers of its family. */
    public static void dispatchEvent(Device device, Object event, Object data) {
        try {
            if (event instanceof HisiMailMsg) {
                for (CommandHandler handler : COMMAND_HANDLERS) {
                    handler.onEvent(device, event, data);
                }
            } else {
                for (BaseApiHandler handler : API_HANDLERS) {
                    handler.handleEvent(device, event, data);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "event " + event + " failed: " + e);
        }
    }

    public static CommandHandler commandHandler(AbsApi api) {
        String name = api.name();
        if (name.startsWith("Album_")) {
            return ALBUM_CMD;
        } else if (name.startsWith("Config_")) {
            return CONFIG_CMD;
        } else if (name.startsWith("Manage_")) {
            return MANAGE_CMD;
        } else if (name.startsWith("Media_")) {
            return MEDIA_CMD;
        } else if (name.startsWith("DEV_") || name.startsWith("Tire_")) {
            return STATE_CMD;
        }
        return BASIC_CMD;
    }

    /** Album and Config apis have their handlers; Basic, Manage, Media, UI and the rest go to Basic. */
    public static BaseApiHandler apiHandler(AbsApi api) {
        String name = api.name();
        if (name.startsWith("Album_")) {
            return ALBUM_API;
        } else if (name.startsWith("Config_")) {
            return CONFIG_API;
        }
        return BASIC_API;
    }

    public static String absolute(Device device, String path) {
        if (path.startsWith("http")) {
            return path;
        }
        return "http://" + device.ipAddrStr + (path.startsWith("/") ? "" : "/") + path;
    }

    /** "key=value" lines; "var key=\"value\";" is read the same. A JSON reply gives its "info" values. */
    public static Map<String, String> parseValues(String body, Response response) {
        Map<String, String> values = new HashMap<>();
        if (body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body.trim());
                response.code = json.optInt("result", 0);
                JSONObject info = json.optJSONObject("info");
                if (info != null) {
                    for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, info.optString(key));
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "reply is not JSON: " + body);
            }
            return values;
        }
        boolean first = true;
        for (String line : body.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                if (first && StringUtils.isNumeric(line)) {
                    response.code = Integer.parseInt(line);
                }
            } else {
                String key = line.substring(0, eq).trim();
                if (key.startsWith("var ")) {
                    key = key.substring(4).trim();
                }
                String value = line.substring(eq + 1).trim();
                if (value.endsWith(";")) {
                    value = value.substring(0, value.length() - 1);
                }
                values.put(key, StringUtils.stripQuotes(value));
            }
            first = false;
        }
        return values;
    }

    public static String get(String url) throws IOException {
        HttpDownloader http = new HttpDownloader();
        HttpTask task = http.openTask(url);
        try {
            int status = task.connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " " + url);
            }
            InputStream in = task.connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            http.release(task);
        }
    }
}
