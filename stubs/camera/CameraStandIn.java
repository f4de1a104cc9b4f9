// Stand-in for the dash camera (the device the app joins over Wi-Fi), for runs and tests on loopback.
// It answers what the app's own code sends a camera of one protocol family, from its own state and a
// folder of sample files (one sub-folder per camera folder: loop, event, park, photo, audio, and
// loop_rear, photo_rear, ... for the rear camera, *_mid for a third). A command changes the state
// (recording, work mode, settings, microphone, SD card, deleted files, photos taken); file lists are
// computed from the folder and that state. The sample files themselves are never changed.
//
// Run:  java stubs/camera/CameraStandIn.java <folder> [--api 1|2|4] [--sd <state>]
//       java stubs/camera/CameraStandIn.java --make-sample <folder>   (writes the sample files)
//   --api 1  URL API family: HTTP 80 (/app/..., /cgi-bin/config, files), mail-box socket MAIL_PORT
//   --api 2  command-string family: HTTP 80 (/cgi-bin/config?action=..., files)
//   --api 4  JieLi family: CTP command channel 3333, HTTP 8080 (device description, file lists,
//            files), playback stream 2223, cover stream 2226
//   every family: RTSP 554 (the live view; a connection is accepted and held open)
//   --sd     starting SD card state (DeviceStatus codes: 0 ok, 2 unplugged, 3 needs format, ...)
// Everything listens on 127.0.0.1 only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraStandIn {
    static final int MAIL_PORT = 8192, CTP_PORT = 3333, JL_HTTP = 8080, JL_PLAYBACK = 2223, JL_COVER = 2226, RTSP = 554;
    static final String MODEL = "DC-1", BRAND = "STANDIN", SP = "SI", SOC = "generic", VERSION = "1.0.0";
    /** GPS, -, park album, lockable, locked deletable, screenshot, playback, snapshot, Wi-Fi change */
    static final String CAPABILITY = "101101111";
    /** where a JieLi camera keeps its media; its paths are JL + the path in the folder */
    static final String JL = "mnt/sdcard/";
    /** settings: camera key, Device.params field it fills (null: not reported), default, options */
    static final String[][] TABLE = {
            {"Videores", null, "720P", "1080P,720P"},
            {"GSensor", "gSensor", "MIDDLE", "OFF,LOW,MIDDLE,HIGH"},
            {"VideoClipTime", "recordFileDuration", "1MIN", "1MIN,3MIN,5MIN"},
            {"VideoEncode", "videoEncode", "H264", "H264,H265"},
            {"EV", "movieExposure", "0.0", "-1.0,-0.5,0.0,+0.5,+1.0"},
            {"Imageres", "captureResolution", "2M", "2M,5M,8M"},
            {"Flicker", "antiFlicker", "50HZ", "50HZ,60HZ"},
            {"SpeakerLevel", "voiceSpeaker", "MIDDLE", "OFF,LOW,MIDDLE,HIGH"},
            {"ParkingMode", "parkMode", "OFF", "OFF,ON"},
            {"ParkingMonitor", "parkingSensor", "OFF", "OFF,LOW,MIDDLE,HIGH"},
            {"Timelapse", "timelapseRecFrameRate", "OFF", "OFF,1FPS,2FPS"},
            {"LCDPowerSave", "autoScreenSaverDuration", "OFF", "OFF,1MIN,3MIN"},
            {"PowerOffDelay", "autoPowerOffDuration", "OFF", "OFF,10SEC,30SEC"},
            {"LCDBrightness", "screenLight", "MIDDLE", "LOW,MIDDLE,HIGH"},
            {"VoltageLevel", "voltageIndex", "12.0V", "11.8V,12.0V,12.2V"},
            {"Language", "language", "EN", "EN,FR,ES,PO,DE,IT,SC,TC,RU,JP"},
            {"Mic", "voiceMicrophone", "1", null},
            {"RecStamp", "videoOsd", "1", null},
            {"WDR", "wdrSwitch", "0", null},
            {"HorizontalMirror", "horizontalMirrorMode", "0", null},
            {"VerticalFlip", "verticalMirrorMode", "0", null},
            {"MirrorFlip", "rearMirror", "0", null},
            {"RearFirst", "rearFirstPreviewSwitch", "0", null},
            {"KeyTone", "toneSwitch", "1", null},
            {"StartupSound", "startupVoiceSwitch", "1", null},
            {"VoiceControl", "voiceCtrlSwitch", "0", null},
            {"ADAS", "adasSwitch", "0", null},
            {"ParkingGuard", "parkProtect", "0", null},
    };
    static final Pattern NAME_TIME = Pattern.compile("(\\d{8})_?(\\d{6})");

    static File root;
    static int api = 1;
    // the camera's state
    static final Map<String, String> settings = new LinkedHashMap<>(), extra = new LinkedHashMap<>();
    static final Set<String> deleted = new HashSet<>();
    static final Map<String, byte[]> added = new LinkedHashMap<>();
    static final Map<String, byte[]> pictures = new HashMap<>();
    static boolean recording;
    static long recStart;
    static int sdState;
    static String workMode = "NORM_REC", loggedIn;
    /** events not yet fetched by a mail-box poll (family 1: JSON messages, family 2: key=value text) */
    static final Deque<String> mailbox = new ArrayDeque<>();
    static final List<OutputStream> mailSockets = new ArrayList<>();
    static int gpsIndex;
    // JieLi streams: the covers asked for, the file of the time-axis playback
    static final Deque<String> covers = new ArrayDeque<>();
    static String playPath;
    static int playOffset;
    static boolean playStop;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length == 2 && "--make-sample".equals(args[0])) {
            makeSample(new File(args[1]));
            return;
        }
        root = new File(args[0]).getCanonicalFile();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--api".equals(args[i])) {
                api = Integer.parseInt(args[i + 1]);
            } else if ("--sd".equals(args[i])) {
                sdState = Integer.parseInt(args[i + 1]);
            }
        }
        reset();
        listen(RTSP, s -> hold(s, null));
        if (api == 4) {
            http(JL_HTTP);
            listen(CTP_PORT, CameraStandIn::ctpClient);
            listen(JL_PLAYBACK, CameraStandIn::playbackStream);
            listen(JL_COVER, CameraStandIn::coverStream);
        } else {
            http(80);
            if (api == 1) {
                listen(MAIL_PORT, s -> hold(s, s));
            }
        }
        System.out.println("camera stand-in, family " + api + ", files in " + root + ", ports "
                + (api == 4 ? CTP_PORT + " " + JL_HTTP + " " + JL_PLAYBACK + " " + JL_COVER : "80" + (api == 1 ? " " + MAIL_PORT : "")) + " " + RTSP);
    }

    // ---------------------------------------------------------------- state

    static synchronized void reset() {
        settings.clear();
        for (String[] row : TABLE) {
            settings.put(row[0], row[2]);
        }
        extra.clear();
    }

    static String[] row(String key) {
        for (String[] row : TABLE) {
            if (row[0].equalsIgnoreCase(key)) {
                return row;
            }
        }
        return null;
    }

    /** A "set" of the camera: property and value as the app sends them. 0 done, -13 no card. */
    static synchronized int set(String key, String value) {
        if (key == null) {
            return -1;
        }
        value = value == null ? "" : value;
        switch (key) {
            case "Record":
                boolean on = "start".equalsIgnoreCase(value) || "1".equals(value) || "ON".equalsIgnoreCase(value);
                if (on && sdState != 0) {
                    return -13;
                }
                if (on != recording) {
                    recording = on;
                    recStart = System.currentTimeMillis();
                    event(on ? "STATEMNG_START" : "STATEMNG_STOP", null);
                }
                return 0;
            case "WorkMode":
                // 0 / PHOTO takes a picture; 1, 2 / NORM_REC is the video mode
                if ("PHOTO".equalsIgnoreCase(value) || "0".equals(value)) {
                    if (snapshot() == null) {
                        return -13;
                    }
                    workMode = "PHOTO";
                } else {
                    workMode = "NORM_REC";
                }
                return 0;
            case "SD0":
                format();
                return 0;
            case "FactoryReset":
                reset();
                return 0;
            case "DeleteAll":
                deleted.addAll(allFiles());
                added.clear();
                return 0;
            case "App.Login":
                loggedIn = value;
                return 0;
            case "App.Logout":
                loggedIn = null;
                return 0;
        }
        String[] row = row(key);
        if (row != null) {
            settings.put(row[0], value);
        } else {
            extra.put(key, value);
        }
        return 0;
    }

    static synchronized void format() {
        deleted.addAll(allFiles());
        added.clear();
        if (sdState != 2) {
            sdState = 0;
            event("STORAGEMNG_SD_AVAILABLE", null);
        }
    }

    /** A photo taken now, in the photo folder; null without a card. */
    static synchronized String snapshot() {
        if (sdState == 2) {
            return null;
        }
        String base = "photo/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String rel = base + ".jpg";
        for (int i = 1; added.containsKey(rel) || new File(root, rel).exists(); i++) {
            rel = base + "_" + i + ".jpg";
        }
        added.put(rel, picture("photo " + rel, 640, 360));
        deleted.remove(rel);
        return rel;
    }

    static synchronized boolean delete(String rel) {
        rel = rel != null && rel.startsWith("/") ? rel.substring(1) : rel;
        if (rel == null || read(rel) == null) {
            return false;
        }
        added.remove(rel);
        deleted.add(rel);
        if (api == 1) {
            event("FILE_DEL", "/" + rel);
        }
        return true;
    }

    /**
     * A camera event. Family 1 pushes {"msgid":..,"info":{"name":..}} lines on the mail-box sockets
     * (or keeps them for the mail-box poll when none is open); family 2 keeps "event=.." for its poll.
     */
    static synchronized void event(String id, String name) {
        if (api == 1 && name != null) {
            String line = js(m("msgid", id, "info", m("name", name)));
            mailSockets.removeIf(out -> {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    return false;
                } catch (IOException e) {
                    return true;
                }
            });
            if (mailSockets.isEmpty()) {
                mailbox.add(line);
            }
        } else if (api == 2) {
            mailbox.add("event=" + id);
        }
    }

    static long recSeconds() {
        return recording ? (System.currentTimeMillis() - recStart) / 1000 : 0;
    }

    // ---------------------------------------------------------------- files

    static List<String> allFiles() {
        List<String> all = new ArrayList<>();
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File d : dirs) {
                all.addAll(list(d.getName()));
            }
        }
        return all;
    }

    /** Paths (in the folder) of the files of a camera folder, newest first. */
    static synchronized List<String> list(String folder) {
        List<String> out = new ArrayList<>();
        if (sdState == 2 || folder.contains("..")) {
            return out;
        }
        File[] files = new File(root, folder).listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files != null) {
            for (File f : files) {
                out.add(folder + "/" + f.getName());
            }
        }
        for (String p : added.keySet()) {
            if (p.startsWith(folder + "/")) {
                out.add(p);
            }
        }
        out.removeAll(deleted);
        out.sort((a, b) -> Long.compare(time(b), time(a)));
        return out;
    }

    /** The bytes of a file on the card, null when there is none. */
    static synchronized byte[] read(String rel) {
        if (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        if (sdState == 2 || deleted.contains(rel) || rel.contains("..")) {
            return null;
        }
        if (added.containsKey(rel)) {
            return added.get(rel);
        }
        File f = new File(root, rel);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Recording time in epoch seconds: from the name (yyyyMMdd_HHmmss), else the file date. */
    static long time(String rel) {
        Matcher m = NAME_TIME.matcher(rel.substring(rel.lastIndexOf('/') + 1));
        if (m.find()) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1) + m.group(2)).getTime() / 1000;
            } catch (ParseException ignored) {
            }
        }
        return new File(root, rel).lastModified() / 1000;
    }

    static boolean isVideo(String rel) {
        return rel.matches("(?i).*\\.(mp4|mov|avi|ts|mkv|3gp)$");
    }

    /** Length in seconds: the mvhd box of an MP4/MOV, the PCR span of a transport stream. */
    static int duration(byte[] b) {
        if (b == null) {
            return 0;
        }
        for (int i = 4; i + 36 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                long scale = be(b, i + (v1 ? 24 : 16), 4), dur = be(b, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale > 0 ? (int) Math.round((double) dur / scale) : 0;
            }
        }
        long first = -1, last = -1;
        for (int k = 0; k + 188 <= b.length; k += 188) {
            if (b[k] == 0x47 && (b[k + 3] & 0x20) != 0 && (b[k + 4] & 0xFF) >= 7 && (b[k + 5] & 0x10) != 0) {
                long pcr = (be(b, k + 6, 4) << 1) | ((b[k + 10] & 0xFF) >> 7);
                first = first < 0 ? pcr : first;
                last = pcr;
            }
        }
        return first < 0 ? 0 : (int) Math.round((last - first) / 90000.0);
    }

    static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (b[at + i] & 0xFF);
        }
        return v;
    }

    /** Width and height of the videos: those of the recording resolution setting. */
    static int[] videoSize() {
        return "1080P".equals(settings.get("Videores")) ? new int[]{1920, 1080} : new int[]{1280, 720};
    }

    /** A file as the URL and command families list it. */
    static Map<String, Object> entry(String rel) {
        byte[] b = read(rel);
        Map<String, Object> e = m("name", "/" + rel, "size", b == null ? 0 : b.length, "createtime", time(rel));
        if (isVideo(rel)) {
            e.put("duration", duration(b));
        }
        e.put("lock", rel.startsWith("event") ? 1 : 0);
        return e;
    }

    /** One page (start..end, inclusive) of a camera folder. */
    static List<Object> page(String folder, String start, String end) {
        List<String> files = list(folder);
        int from = Math.max(0, num(start, 0)), to = Math.min(files.size() - 1, num(end, files.size() - 1));
        List<Object> out = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            out.add(entry(files.get(i)));
        }
        return out;
    }

    /** The $GPRMC sentences carried in a transport stream (packets of PID 0x1E4). */
    static List<String> rmc(byte[] b) {
        List<String> out = new ArrayList<>();
        for (int k = 0; b != null && k + 188 <= b.length; k += 188) {
            if (b[k] == 0x47 && b[k + 1] == 0x01 && b[k + 2] == (byte) 0xE4) {
                String text = new String(b, k + 4, 74, StandardCharsets.ISO_8859_1);
                int s = text.indexOf('$'), e = text.indexOf('\0');
                if (s >= 0) {
                    out.add(text.substring(s, e < 0 ? text.length() : e).trim());
                }
            }
        }
        return out;
    }

    /** An RMC sentence as a line of the app's track text, null without a fix. */
    static String trackLine(String rmc) {
        String[] f = rmc.substring(rmc.indexOf("RMC,")).split(",", -1);
        if (f.length < 10 || !"A".equals(f[2]) || f[1].length() < 6 || f[9].length() < 6) {
            return null;
        }
        double lat = Double.parseDouble(f[3].substring(0, 2)) + Double.parseDouble(f[3].substring(2)) / 60;
        double lng = Double.parseDouble(f[5].substring(0, 3)) + Double.parseDouble(f[5].substring(3)) / 60;
        return String.format(Locale.ENGLISH, "20%s/%s/%s %s:%s:%s %s:%f %s:%f %.2f km/h - - - A:%.1f H:0.0 -",
                f[9].substring(4, 6), f[9].substring(2, 4), f[9].substring(0, 2), f[1].substring(0, 2),
                f[1].substring(2, 4), f[1].substring(4, 6), f[4], lat, f[6], lng,
                Double.parseDouble(f[7]) * 1.852, Double.parseDouble(f[8]));
    }

    /** The next GPS record of the recordings (the live position the camera reports), or null. */
    static synchronized String nextGps() {
        List<String> all = new ArrayList<>();
        for (String rel : list("loop")) {
            if (rel.endsWith(".ts")) {
                all.addAll(rmc(read(rel)));
            }
        }
        return all.isEmpty() ? null : all.get(gpsIndex++ % all.size());
    }

    /** A JPEG picture with a gradient and a text: photos taken and video covers. */
    static byte[] picture(String text, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int hue = text.hashCode();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                im.setRGB(x, y, Color.HSBtoRGB((hue % 360) / 360f + x / (float) w / 3, 0.5f, 0.3f + 0.6f * y / h));
            }
        }
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.drawString(text, 8, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The thumbnail of a file: a photo itself, a cover picture for a video. */
    static byte[] thumbnail(String rel) {
        byte[] b = read(rel);
        if (b == null || !isVideo(rel)) {
            return b;
        }
        synchronized (pictures) {
            return pictures.computeIfAbsent(rel, r -> picture(r.substring(r.lastIndexOf('/') + 1), 320, 180));
        }
    }

    // ---------------------------------------------------------------- HTTP (80, JieLi 8080)

    static void http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = dec(ex.getRequestURI().getRawPath());
        String query = ex.getRequestURI().getRawQuery();
        System.out.println(ex.getLocalAddress().getPort() + " " + path + (query == null ? "" : "?" + query));
        if (api == 4) {
            if (path.equals("/mnt/spiflash/res/dev_desc.txt")) {
                sendText(ex, js(m("uuid", "standin-0001", "product_type", MODEL, "match_app_type", "dvr",
                        "firmware_version", VERSION, "device_type", "1", "support_bumping", "0", "rts_type", "1",
                        "net_type", "0", "support_projection", "0", "forward_support", List.of("1280*720", "1920*1080"),
                        "rtsp_forward_support", List.of("1280*720"), "forward_record_support", List.of("1280*720", "1920*1080"))));
            } else if (path.startsWith("/list/")) {
                sendText(ex, jieliList(path.substring(6).replace(".json", "")));
            } else if (path.startsWith("/" + JL)) {
                sendFile(ex, read(path.substring(JL.length() + 1)), path);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/cgi-bin/config")) {
            sendText(ex, cgi(pairs(query)));
        } else if (api == 1 && path.startsWith("/app/")) {
            Object reply = app(path, map(pairs(query)));
            if (reply instanceof byte[]) {
                send(ex, 200, path.startsWith("/app/gps/") ? "text/plain" : "image/jpeg", (byte[]) reply);
            } else if (reply != null) {
                sendText(ex, js(reply));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else {
            sendFile(ex, read(path), path);
        }
    }

    /** The URL API (family 1): JSON replies with a "result" code, values in "info". */
    static Object app(String path, Map<String, String> q) {
        switch (path) {
            case "/app/getproductinfo":
                return reply(0, m("model", MODEL, "brand", BRAND, "sp", SP, "soc", SOC));
            case "/app/getdeviceattr":
                return reply(0, m("version", VERSION, "hardversion", "1.0", "innerModel", MODEL, "innerVersion", VERSION, "mailSocketPort", MAIL_PORT));
            case "/app/capability":
                return reply(0, m("value", CAPABILITY));
            case "/app/getparamitems": {
                List<Object> items = new ArrayList<>();
                for (String[] row : TABLE) {
                    if (row[1] != null && row[3] != null) {
                        items.add(m("name", row[1], "items", List.of(row[3].split(","))));
                    }
                }
                return reply(0, items);
            }
            case "/app/getparamvalue": {
                String param = q.getOrDefault("param", "all");
                List<Object> items = new ArrayList<>();
                synchronized (CameraStandIn.class) {
                    for (String[] row : TABLE) {
                        if (row[1] != null && ("all".equals(param) || row[0].equalsIgnoreCase(param))) {
                            items.add(m("name", row[1], "value", settings.get(row[0])));
                        }
                    }
                }
                return items.isEmpty() ? reply(-1, null) : reply(0, items);
            }
            case "/app/setparamvalue":
                return reply(set(q.get("param"), q.get("value")), null);
            case "/app/getmailboxmsg": {
                List<Object> msgs = new ArrayList<>();
                synchronized (CameraStandIn.class) {
                    for (String line : mailbox) {
                        msgs.add(new Raw(line));
                    }
                    mailbox.clear();
                }
                return reply(0, msgs);
            }
            case "/app/getfilelist": {
                String folder = q.get("folder");
                return reply(0, page(folder == null || "null".equals(folder) ? "event" : folder, q.get("start"), q.get("end")));
            }
            case "/app/deletefile":
                return reply(delete(q.get("file")) ? 0 : -1, null);
            case "/app/deleteall":
                return reply(set("DeleteAll", "ALL"), null);
            case "/app/sdformat":
                return reply(set("SD0", "format"), null);
            case "/app/reset":
                return reply(set("FactoryReset", "FactoryReset"), null);
            case "/app/getthumbnail":
                return thumbnail(q.getOrDefault("file", ""));
        }
        if (path.startsWith("/app/gps/")) {
            // the track text of the video of that name, from the GPS records it carries
            String base = path.substring(9).replaceAll("\\.txt$", "");
            for (String rel : allFiles()) {
                String name = rel.substring(rel.lastIndexOf('/') + 1);
                if (isVideo(rel) && name.substring(0, name.lastIndexOf('.')).equals(base)) {
                    StringBuilder text = new StringBuilder();
                    for (String r : rmc(read(rel))) {
                        String line = trackLine(r);
                        text.append(line == null ? "" : line + "\n");
                    }
                    return text.length() == 0 ? null : text.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            return null;
        }
        if ((path.startsWith("/app/set") || path.equals("/app/playback")) && !q.isEmpty()) {
            // system time, time zone, Wi-Fi name/password, entering/leaving the setting or playback UI
            synchronized (CameraStandIn.class) {
                q.forEach((k, v) -> extra.put(path.substring(5) + "." + k, v));
            }
            return reply(0, null);
        }
        return null;
    }

    static Map<String, Object> reply(int result, Object info) {
        Map<String, Object> r = m("result", result);
        if (info != null) {
            r.put("info", info);
        }
        return r;
    }

    /**
     * The config CGI, "action=" + command text: get / set / dir / reardir / del with "&property=".
     * Family 2 answers "key=value" lines after a result-code line (file lists as JSON); family 1
     * (which sends only its simple settings here) answers JSON.
     */
    static String cgi(List<String[]> q) {
        String action = q.isEmpty() ? "" : q.get(0)[1];
        String property = null;
        Map<String, Object> values = new LinkedHashMap<>();
        int code = 0;
        for (int i = 1; i < q.size(); i++) {
            if ("property".equals(q.get(i)[0])) {
                property = q.get(i)[1];
                if ("set".equals(action)) {
                    String value = i + 1 < q.size() && "value".equals(q.get(i + 1)[0]) ? q.get(++i)[1] : "";
                    code = code != 0 ? code : set(property, value);
                    String[] row = row(property);
                    values.put("value", row != null ? settings.get(row[0]) : value);
                }
            }
        }
        if (property == null) {
            code = -1;
        } else if ("dir".equals(action) || "reardir".equals(action)) {
            String folder = Map.of("Normal", "loop", "Event", "event", "Photo", "photo", "Parking", "park").getOrDefault(property, property.toLowerCase());
            String start = null, end = null;
            for (String[] p : q) {
                start = "-start".equals(p[0]) ? p[1] : start;
                end = "-end".equals(p[0]) ? p[1] : end;
            }
            return js(m("files", page(folder + ("reardir".equals(action) ? "_rear" : ""), start, end)));
        } else if ("del".equals(action)) {
            code = delete(property) ? 0 : -1;
        } else if ("get".equals(action)) {
            code = get(property, values);
        }
        if (api == 1) {
            return js(reply(code, values.isEmpty() ? null : values));
        }
        StringBuilder text = new StringBuilder().append(code).append('\n');
        values.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
        return text.toString();
    }

    /** A "get" of the command family; the values go into out. */
    static synchronized int get(String property, Map<String, Object> out) {
        switch (property) {
            case "Camera.Menu.DeviceInfo.*":
                out.putAll(m("model", MODEL, "brand", BRAND, "sp", SP, "soc", SOC, "version", VERSION,
                        "hardversion", "1.0", "innerModel", MODEL, "innerVersion", VERSION));
                return 0;
            case "Camera.Menu.*":
                for (String[] row : TABLE) {
                    if (row[1] != null) {
                        out.put(row[1], settings.get(row[0]));
                    }
                }
                return 0;
            case "Camera.SD.*":
                out.put("sdcardState", sdState);
                return 0;
            case "WorkMode":
                out.putAll(m("workmode", workMode, "recording", recording ? 1 : 0, "rectime", recSeconds()));
                return 0;
            case "CamNum":
                out.put("camnum", new File(root, "loop_rear").isDirectory() ? 2 : 1);
                return 0;
            case "Camera.menu.FWVersion":
                out.put("value", VERSION);
                return 0;
            case "MailBox":
                // the oldest event, else the live GPS record
                String event = mailbox.poll();
                if (event != null) {
                    out.put("event", event.substring(6));
                } else if ((event = nextGps()) != null) {
                    out.putAll(m("event", "GPS_RTDATA", "info", event));
                }
                return 0;
        }
        String[] row = row(property);
        String value = row != null ? settings.get(row[0]) : extra.get(property);
        if (value == null) {
            return -1;
        }
        out.put("value", value);
        return 0;
    }

    static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file, whole or the asked Range of it. */
    static void sendFile(HttpExchange ex, byte[] data, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : name.endsWith(".ts") ? "video/mp2t"
                : isVideo(name) ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (!m.matches() || m.group(1).isEmpty()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    // ---------------------------------------------------------------- JieLi (CTP 3333, 2223, 2226)

    /** The file list JSON a media-files topic points to: the camera's folders for that camera. */
    static String jieliList(String which) {
        String suffix = "behind".equals(which) ? "_rear" : "third".equals(which) ? "_mid" : "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        int[] size = videoSize();
        List<Object> out = new ArrayList<>();
        for (String folder : new String[]{"loop", "event", "park", "photo"}) {
            for (String rel : list(folder + suffix)) {
                byte[] b = read(rel);
                long t = time(rel);
                // y: 1 normal, 2 locked (event); e: epoch seconds, t: the same as yyyyMMddHHmmss
                out.add(m("y", folder.equals("event") ? 2 : 1, "f", JL + rel, "t", format.format(new Date(t * 1000)),
                        "e", t, "d", isVideo(rel) ? duration(b) : 0, "w", size[0], "h", size[1],
                        "s", b == null ? 0 : b.length, "p", 30));
            }
        }
        return js(m("file_list", out));
    }

    static String rel(String jieliPath) {
        String p = jieliPath == null ? "" : jieliPath.startsWith("/") ? jieliPath.substring(1) : jieliPath;
        return p.startsWith(JL) ? p.substring(JL.length()) : p;
    }

    /** One CTP message (a JSON line): the answer's errno, its values in r; notify gets NOTIFY topics to send after it. */
    static synchronized int ctp(String topic, String op, Map<String, String> p, Map<String, Object> r, List<String> notify) {
        boolean put = !"GET".equals(op);
        switch (topic) {
            case "APP_HANDSHAKE": {
                // code = seconds + (digits at even index * 24 + odd * 4); the answer swaps 24 and 4
                String code = p.getOrDefault("code", "");
                if (code.length() <= 10) {
                    return 1;
                }
                String time = code.substring(0, 10);
                int even = 0, odd = 0;
                for (int i = 0; i < time.length(); i++) {
                    if (i % 2 == 0) {
                        even += time.charAt(i) - '0';
                    } else {
                        odd += time.charAt(i) - '0';
                    }
                }
                if (!code.equals(time + (even * 24 + odd * 4))) {
                    return 1;
                }
                r.put("code", time + (even * 4 + odd * 24));
                return 0;
            }
            case "CTP_KEEP_ALIVE":
                return 0;
            case "DATE_TIME":
                if (put) {
                    extra.put("DATE_TIME", p.get("date"));
                }
                r.put("date", extra.getOrDefault("DATE_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                return 0;
            case "VIDEO_CTRL":
                if (put && set("Record", p.get("status")) != 0) {
                    return 1;
                }
                r.putAll(m("status", recording ? "1" : "0", "time", String.valueOf(recSeconds())));
                return 0;
            case "VIDEO_MIC":
                if (put) {
                    set("Mic", p.get("mic"));
                }
                r.put("mic", settings.get("Mic"));
                return 0;
            case "PHOTO_CTRL": {
                String rel = snapshot();
                if (rel == null) {
                    return 1;
                }
                r.put("path", JL + rel);
                return 0;
            }
            case "FACTORY_RESET":
                reset();
                return 0;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
            case "THIRD_MEDIA_FILES_LIST":
                r.put("path", "list/" + topic.substring(0, topic.indexOf('_')).toLowerCase() + ".json");
                return 0;
            case "FILES_DELETE": {
                Set<String> files = new HashSet<>();
                p.forEach((k, v) -> files.add(rel(v)));
                boolean any = false;
                for (String f : files) {
                    any |= delete(f);
                }
                return any ? 0 : 1;
            }
            case "MULTI_COVER_FIGURE": {
                // the covers are made now; the cover stream (2226) sends them when the app connects
                int count = 0;
                for (String v : p.values()) {
                    if (thumbnail(rel(v)) != null) {
                        covers.add(rel(v));
                        count++;
                    }
                }
                return count > 0 ? 0 : 1;
            }
            case "TIME_AXIS_PLAY":
                if (p.containsKey("path")) {
                    if (read(rel(p.get("path"))) == null) {
                        return 1;
                    }
                    playPath = rel(p.get("path"));
                    playOffset = num(p.get("offset"), 0);
                    playStop = false;
                    notify.add("TIME_AXIS_PLAY");
                } else if ("2".equals(p.get("state"))) {
                    playStop = true;
                }
                return 0;
            case "CTP_CMD_ENTER_PLAYBACK":
            case "CTP_CMD_EXIT_PLAYBACK":
            case "CTP_CMD_ENTER_SETTING":
            case "CTP_CMD_EXIT_SETTING":
                extra.put("ui", topic.contains("ENTER") ? topic.substring(topic.lastIndexOf('_') + 1) : "");
                return 0;
        }
        return 1;
    }

    static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");

    /** The CTP channel: one JSON line a message, each answered with its id and op. */
    static void ctpClient(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                // {"id":7,"op":"PUT","topic":"PHOTO_CTRL","errno":0,"param":{"k":"v"}}; every param is a string
                Map<String, String> head = new HashMap<>(), params = new LinkedHashMap<>();
                Matcher m = PAIR.matcher(line);
                while (m.find()) {
                    String key = unescape(m.group(1)), value = m.group(2) != null ? unescape(m.group(2)) : m.group(3);
                    (Set.of("id", "op", "topic", "errno").contains(key) && !head.containsKey(key) ? head : params).put(key, value);
                }
                if (!head.containsKey("topic")) {
                    continue;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                List<String> notify = new ArrayList<>();
                String topic = head.get("topic"), op = head.getOrDefault("op", "PUT");
                int errno = ctp(topic, op, params, r, notify);
                System.out.println("ctp " + op + " " + topic + " " + params + " -> " + errno + " " + r);
                out.write(js(m("id", num(head.get("id"), 0), "op", op, "topic", topic, "errno", errno, "param", r)) + "\n");
                for (String n : notify) {
                    out.write(js(m("id", 0, "op", "NOTIFY", "topic", n, "errno", 0, "param", m())) + "\n");
                }
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Playback stream (2223) of the file of the last TIME_AXIS_PLAY, in the packet format of the
     * JieLi SDK stand-in: int type, int length, bytes; type 0 the media info JSON, 2 the first video
     * frame, 3 the others. The file goes out in frame rate x duration frames; then the end.
     */
    static void playbackStream(Socket s) {
        try (s; DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            String rel;
            int offset;
            synchronized (CameraStandIn.class) {
                rel = playPath;
                offset = playOffset;
            }
            byte[] data = rel == null ? null : read(rel);
            if (data == null) {
                return;
            }
            int fps = 30, frames = fps * Math.max(1, duration(data));
            int[] size = videoSize();
            packet(out, 0, js(m("path", JL + rel, "width", size[0], "height", size[1], "fps", fps)).getBytes(StandardCharsets.UTF_8));
            int first = Math.min(offset * fps, frames - 1);
            for (int i = first; i < frames && !playStop; i++) {
                int from = (int) ((long) data.length * i / frames), to = (int) ((long) data.length * (i + 1) / frames);
                byte[] frame = new byte[to - from];
                System.arraycopy(data, from, frame, 0, frame.length);
                packet(out, i == first ? 2 : 3, frame);
            }
        } catch (IOException ignored) {
        }
    }

    /** Cover stream (2226): media info and cover picture of each file asked by MULTI_COVER_FIGURE. */
    static void coverStream(Socket s) {
        try (s; DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            String rel;
            while ((rel = pollCover()) != null) {
                packet(out, 0, js(m("path", JL + rel, "width", 320, "height", 180, "fps", 30)).getBytes(StandardCharsets.UTF_8));
                packet(out, 2, thumbnail(rel));
            }
        } catch (IOException ignored) {
        }
    }

    static synchronized String pollCover() {
        return covers.poll();
    }

    static void packet(DataOutputStream out, int type, byte[] data) throws IOException {
        out.writeInt(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    // ---------------------------------------------------------------- sockets

    static void listen(int port, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> handler.accept(s), "client_" + port).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "listen_" + port);
        t.start();
    }

    /** Holds a connection until the peer closes it (RTSP, mail box); mail-box sockets get the events. */
    static void hold(Socket s, Socket mail) {
        try (s) {
            if (mail != null) {
                synchronized (CameraStandIn.class) {
                    mailSockets.add(mail.getOutputStream());
                }
            }
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            while (in.read(buf) >= 0) {
            }
        } catch (IOException ignored) {
        } finally {
            if (mail != null) {
                synchronized (CameraStandIn.class) {
                    try {
                        mailSockets.remove(mail.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Query pairs in order, percent-decoded ('+' stays '+'). */
    static List<String[]> pairs(String query) {
        List<String[]> out = new ArrayList<>();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                out.add(new String[]{dec(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : dec(part.substring(eq + 1))});
            }
        }
        return out;
    }

    static Map<String, String> map(List<String[]> pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String[] p : pairs) {
            m.putIfAbsent(p[0], p[1]);
        }
        return m;
    }

    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** JSON text that is already JSON */
    record Raw(String json) {
    }

    static String js(Object o) {
        if (o == null) {
            return "null";
        } else if (o instanceof Raw) {
            return ((Raw) o).json();
        } else if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        } else if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(js(String.valueOf(e.getKey()))).append(':').append(js(e.getValue()));
            }
            return b.append('}').toString();
        } else if (o instanceof Collection) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (Collection<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(js(e));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'u' && i + 4 < s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- sample files

    /**
     * Writes the sample folder: two loop videos (a transport stream of 10 s carrying one $GPRMC
     * record a second in packets of PID 0x1E4, the layout TsFileGpsParser reads, and a 5 s MP4),
     * a locked event video of 3 s and a photo.
     */
    static void makeSample(File dir) throws IOException {
        write(new File(dir, "loop/20240115_083000.ts"), gpsTs(10));
        write(new File(dir, "loop/20240115_084000.mp4"), mp4(5, 2048));
        write(new File(dir, "event/20240115_083500.mp4"), mp4(3, 1024));
        write(new File(dir, "photo/20240115_083200.jpg"), picture("photo 20240115_083200", 320, 180));
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    static byte[] gpsTs(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i <= seconds; i++) {
            // PCR packet (PID 0x100, adaptation field only)
            byte[] p = new byte[188];
            java.util.Arrays.fill(p, (byte) 0xFF);
            long pcr = i * 90000L;
            byte[] head = {0x47, 0x01, 0x00, (byte) (0x20 | (i & 0x0F)), (byte) 183, 0x10,
                    (byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (((pcr & 1) << 7) | 0x7E), 0};
            System.arraycopy(head, 0, p, 0, head.length);
            out.write(p, 0, 188);
            if (i == seconds) {
                break;
            }
            // GPS packet (PID 0x1E4): 4 header bytes, 74 bytes of RMC text, stuffing
            byte[] g = new byte[188];
            java.util.Arrays.fill(g, 78, 188, (byte) 0xFF);
            g[0] = 0x47;
            g[1] = 0x01;
            g[2] = (byte) 0xE4;
            g[3] = (byte) (0x10 | (i & 0x0F));
            String body = String.format(Locale.ENGLISH, "GPRMC,0830%02d,A,%09.4f,N,%010.4f,E,%.1f,%.1f,150124,,,A",
                    i, 4807.038 + i * 0.012, 1131.0 + i * 0.015, 30.5, 45.0);
            int sum = 0;
            for (char c : body.toCharArray()) {
                sum ^= c;
            }
            byte[] text = String.format("$%s*%02X", body, sum).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, g, 4, Math.min(74, text.length));
            out.write(g, 0, 188);
        }
        return out.toByteArray();
    }

    /** An MP4 of the given length: ftyp, moov with its mvhd (timescale 1000), and an mdat of filler. */
    static byte[] mp4(int seconds, int mdat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        try {
            d.writeInt(20);
            d.writeBytes("ftypisom");
            d.writeInt(512);
            d.writeBytes("isom");
            d.writeInt(8 + 108);
            d.writeBytes("moov");
            d.writeInt(108);
            d.writeBytes("mvhd");
            d.writeInt(0);          // version 0, flags
            d.writeInt(0);          // creation
            d.writeInt(0);          // modification
            d.writeInt(1000);       // timescale
            d.writeInt(seconds * 1000);
            d.writeInt(0x00010000); // rate 1.0
            d.writeShort(0x0100);   // volume 1.0
            d.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int v : matrix) {
                d.writeInt(v);
            }
            d.write(new byte[24]);
            d.writeInt(2);          // next track id
            d.writeInt(8 + mdat);
            d.writeBytes("mdat");
            for (int i = 0; i < mdat; i++) {
                d.write((i * 31 + seconds) & 0xFF);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
