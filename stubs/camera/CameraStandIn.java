// Stand-in for the dash camera (the device the app joins over Wi-Fi), for runs and tests on loopback.
// It answers what the app's own code sends a camera of one protocol family, from its own state and a
// folder of sample files (one sub-folder per camera folder: loop, event, park, photo, audio, and
// loop_rear, photo_rear, ... for the rear camera, *_mid for a third). A command changes the state
// (recording, work mode, settings, microphone, SD card, deleted files, photos taken); file lists are
// computed from the folder and that state. The sample files themselves are never changed.
// File times come from the names (yyyyMMdd_HHmmss), lengths from the MP4 mvhd box or the TS PCR span;
// GPS records are $GPRMC texts in TS packets of PID 0x1E4 (sync 0x47 0x01 0xE4, one flag byte, 74
// bytes of text), the layout the app's TsFileGpsParser reads. stubs/camera/sample holds such files.
//
// Run:  java stubs/camera/CameraStandIn.java <folder> [--api 1|2|4] [--sd <state>] [--soc <name>] [--sp <code>]
//   --api 1  URL API family (default): HTTP 80 (/app/..., /cgi-bin/config, files), mail-box socket 8192
//   --api 2  command-string family: HTTP 80 (/cgi-bin/config?action=..., files)
//   --api 4  JieLi family: CTP command channel 3333, HTTP 8080 (device description, file lists,
//            files), playback stream 2223, cover stream 2226
//   every family: RTSP 554 (the live view; a connection is accepted and held open)
//   --sd     starting SD card state (DeviceStatus codes: 0 ok, 2 unplugged, 3 needs format, ...)
//   --soc    the SoC it reports (default generic; e.g. lombotech, whose album the app lists in pages)
//   --sp     the maker code it reports (default SI; KAIYI cameras have the AI and platform pages)
// Everything listens on 127.0.0.1 only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraStandIn {
    static final int MAIL_PORT = 8192, CTP_PORT = 3333, JL_HTTP = 8080, JL_PLAYBACK = 2223, JL_COVER = 2226, RTSP = 554;
    static final String MODEL = "DC-1", BRAND = "STANDIN", VERSION = "1.0.0";
    static String SOC = "generic", SP = "SI";
    /** GPS, -, park album, lockable, locked deletable, screenshot, playback, snapshot (0 photos taken), Wi-Fi change
     *  (family 1: /app/capability, family 2: "capability" of the device info) */
    static final String CAPABILITY = "101101101";
    /** where a JieLi camera keeps its media: its paths are JL + the path in the folder */
    static final String JL = "mnt/sdcard/";
    /** settings: camera key, name it is reported under (a Device.params field or the app's setting-table key;
     *  null: not reported), default, options */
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
            {"VoltageLevel", "voltage", "12.0", "11.8,11.9,12.0,12.1,12.2,12.3,12.4,12.5,12.6,12.7,12.8,12.9,13.0,"
                    + "23.6,23.7,23.8,23.9,24.0,24.1,24.2,24.3,24.4,24.5"},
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
            {"GpsSignal", "gpsSignal", "32,28,40,18,25,36", null},
            // the rows of the URL-API setting table (Type1), under its keys: vibration recording,
            // quick recording and LED switches, loop length and clock lists, screen brightness and
            // speaker volume levels
            {"9140", "9140", "1", null},
            {"9008", "9008", "0", null},
            {"9039", "9039", "1", null},
            {"9036", "9036", "1MIN", "1MIN,3MIN,5MIN"},
            {"9154", "9154", "24H", "12H,24H"},
            {"9040", "9040", "3", "1,2,3,4,5"},
            {"9044", "9044", "3", "0,1,2,3,4,5"},
            {"Camera.Menu.HoursType", "Camera.Menu.HoursType", "24H", null},
            {"Camera.Menu.Language", "Camera.Menu.Language", "ENGLISH", null},
            // KAIYI: platform texts (set by the part after "Camera.Menu.") and AI switches
            {"SerialNum", "Camera.Menu.SerialNum", "SI0001", null},
            {"MainAddress", "Camera.Menu.MainAddress", "platform.example", null},
            {"Adas.State.Fcw", "Adas.State.Fcw", "ON", null},
            {"Dms.State.Phone", "Dms.State.Phone", "OFF", null},
    };
    static final Pattern NAME_TIME = Pattern.compile("(\\d{8})_?(\\d{6})");
    static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");

    static File root;
    static int api = 1;
    // the camera's state (guarded by the class lock)
    static final Map<String, String> settings = new LinkedHashMap<>(), extra = new LinkedHashMap<>();
    static final Set<String> deleted = new HashSet<>();
    static final Map<String, byte[]> added = new LinkedHashMap<>(), pictures = new HashMap<>();
    static boolean recording;
    static long recStart;
    static int sdState, gpsIndex;
    static String workMode = "NORM_REC", taken;
    /** events not yet fetched by a mail-box poll (family 1: JSON messages, family 2: event names) */
    static final Deque<String> mailbox = new ArrayDeque<>();
    static final List<OutputStream> mailSockets = new ArrayList<>();
    // JieLi streams: the covers asked for, the file of the time-axis playback
    static final Deque<String> covers = new ArrayDeque<>();
    static String playPath;
    static int playOffset;
    static volatile boolean playStop;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        root = new File(args[0]).getCanonicalFile();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--api".equals(args[i])) {
                api = Integer.parseInt(args[i + 1]);
            } else if ("--sd".equals(args[i])) {
                sdState = Integer.parseInt(args[i + 1]);
            } else if ("--soc".equals(args[i])) {
                SOC = args[i + 1];
            } else if ("--sp".equals(args[i])) {
                SP = args[i + 1];
            }
        }
        reset();
        listen(RTSP, s -> hold(s, false));
        if (api == 4) {
            http(JL_HTTP);
            listen(CTP_PORT, CameraStandIn::ctpClient);
            listen(JL_PLAYBACK, CameraStandIn::playbackStream);
            listen(JL_COVER, CameraStandIn::coverStream);
        } else {
            http(80);
            if (api == 1) {
                listen(MAIL_PORT, s -> hold(s, true));
            }
        }
        System.out.println("camera stand-in, family " + api + ", files in " + root + ", ports " + (api == 4
                ? CTP_PORT + " " + JL_HTTP + " " + JL_PLAYBACK + " " + JL_COVER : "80" + (api == 1 ? " " + MAIL_PORT : "")) + " " + RTSP);
    }

    // ---------------------------------------------------------------- state

    static synchronized void reset() {
        settings.clear();
        for (String[] row : TABLE) {
            settings.put(row[0], row[2]);
        }
        extra.clear();
    }

    /** The setting of a key, also when named "Camera.Menu." + key. */
    static String[] row(String key) {
        for (String[] row : TABLE) {
            if (row[0].equalsIgnoreCase(key)) {
                return row;
            }
        }
        return key.startsWith("Camera.Menu.") ? row(key.substring(12)) : null;
    }

    /** A "set" of the camera, property and value as the app sends them: 0 done, -13 no card. */
    static synchronized int set(String key, String value) {
        value = value == null ? "" : value;
        switch (key == null ? "" : key) {
            case "":
                return -1;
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
                // 0 / PHOTO takes a picture once the camera is in its photo mode (from the video mode
                // it only switches into it); 1, 2 / NORM_REC is the video mode
                boolean photo = "PHOTO".equalsIgnoreCase(value) || "0".equals(value);
                if (photo && "PHOTO".equals(workMode) && snapshot() == null) {
                    return -13;
                }
                workMode = photo ? "PHOTO" : "NORM_REC";
                return 0;
            case "SD0":
                deleted.addAll(allFiles());
                added.clear();
                if (sdState != 2) {
                    sdState = 0;
                    event("STORAGEMNG_SD_AVAILABLE", null);
                }
                return 0;
            case "DeleteAll":
                deleted.addAll(allFiles());
                added.clear();
                return 0;
            case "FactoryReset":
                reset();
                return 0;
        }
        String[] row = row(key);
        // a 1/0 switch keeps ON / OFF as 1 / 0
        value = row == null || !row[2].matches("[01]") ? value : "ON".equalsIgnoreCase(value) ? "1" : "OFF".equalsIgnoreCase(value) ? "0" : value;
        (row != null ? settings : extra).put(row != null ? row[0] : key, value);
        return 0;
    }

    /** set(), naming in out ("path") the photo that the photo work mode takes. */
    static synchronized int set(String key, String value, Map<String, Object> out) {
        taken = null;
        int code = set(key, value);
        if (taken != null) {
            out.put("path", "/" + taken);
        }
        return code;
    }

    /** A photo taken now, in the photo folder; null without a card. */
    static synchronized String snapshot() {
        if (sdState == 2) {
            return null;
        }
        String base = "photo/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), rel = base + ".jpg";
        for (int i = 1; added.containsKey(rel) || new File(root, rel).exists(); i++) {
            rel = base + "_" + i + ".jpg";
        }
        added.put(rel, picture("photo " + rel, 640, 360));
        deleted.remove(rel);
        return taken = rel;
    }

    static synchronized boolean delete(String rel) {
        rel = rel != null && rel.startsWith("/") ? rel.substring(1) : rel;
        if (rel == null || read(rel) == null) {
            return false;
        }
        added.remove(rel);
        deleted.add(rel);
        event("FILE_DEL", "/" + rel);
        return true;
    }

    /**
     * A camera event. Family 1 pushes {"msgid":..} lines ({"msgid":..,"info":{"name":..}} for a file)
     * on the mail-box sockets (or keeps them for the mail-box poll when none is open); family 2 keeps
     * its card and record events for its poll.
     */
    static synchronized void event(String id, String name) {
        if (api == 1) {
            String line = js(name == null ? m("msgid", id) : m("msgid", id, "info", m("name", name)));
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
        } else if (api == 2 && name == null) {
            mailbox.add(id);
        }
    }

    static long recSeconds() {
        return recording ? (System.currentTimeMillis() - recStart) / 1000 : 0;
    }

    // ---------------------------------------------------------------- files

    static List<String> allFiles() {
        List<String> all = new ArrayList<>();
        for (File d : Objects.requireNonNull(root.listFiles(File::isDirectory))) {
            all.addAll(list(d.getName()));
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
        for (File f : files == null ? new File[0] : files) {
            out.add(folder + "/" + f.getName());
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
        rel = rel.startsWith("/") ? rel.substring(1) : rel;
        if (sdState == 2 || deleted.contains(rel) || rel.contains("..")) {
            return null;
        }
        File f = new File(root, rel);
        try {
            return added.containsKey(rel) ? added.get(rel) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Recording time in epoch seconds: from the name (yyyyMMdd_HHmmss), else the file date. */
    static long time(String rel) {
        Matcher m = NAME_TIME.matcher(rel.substring(rel.lastIndexOf('/') + 1));
        try {
            return m.find() ? new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1) + m.group(2)).getTime() / 1000
                    : new File(root, rel).lastModified() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static boolean isVideo(String rel) {
        return rel.matches("(?i).*\\.(mp4|mov|avi|ts|mkv|3gp)$");
    }

    /** Length in seconds: the mvhd box of an MP4/MOV, the PCR span of a transport stream. */
    static int duration(byte[] b) {
        for (int i = 4; b != null && i + 36 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                long scale = be(b, i + (v1 ? 24 : 16), 4), dur = be(b, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale > 0 ? (int) Math.round((double) dur / scale) : 0;
            }
        }
        long first = -1, last = -1;
        for (int k = 0; b != null && k + 188 <= b.length; k += 188) {
            if (b[k] == 0x47 && (b[k + 3] & 0x20) != 0 && (b[k + 4] & 0xFF) >= 7 && (b[k + 5] & 0x10) != 0) {
                last = (be(b, k + 6, 4) << 1) | ((b[k + 10] & 0xFF) >> 7);
                first = first < 0 ? last : first;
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
    static synchronized int[] videoSize() {
        return "1080P".equals(settings.get("Videores")) ? new int[]{1920, 1080} : new int[]{1280, 720};
    }

    /** One page (start..end, inclusive) of a camera folder, as the URL and command families list files. */
    static List<Object> page(String folder, String start, String end) {
        List<String> files = list(folder);
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, num(start, 0)); i <= Math.min(files.size() - 1, num(end, files.size() - 1)); i++) {
            String rel = files.get(i);
            byte[] b = read(rel);
            Map<String, Object> e = m("name", "/" + rel, "size", b == null ? 0 : b.length, "createtime", time(rel));
            if (isVideo(rel)) {
                e.put("duration", duration(b));
            }
            e.put("lock", rel.startsWith("event") ? 1 : 0);
            out.add(e);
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
            all.addAll(rel.endsWith(".ts") ? rmc(read(rel)) : List.of());
        }
        return all.isEmpty() ? null : all.get(gpsIndex++ % all.size());
    }

    /** A JPEG picture with a gradient and a text: photos taken and video covers. */
    static byte[] picture(String text, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                im.setRGB(x, y, Color.HSBtoRGB((text.hashCode() % 360) / 360f + x / (float) w / 3, 0.5f, 0.3f + 0.6f * y / h));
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
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The thumbnail of a file: a photo itself, a cover picture for a video; null when there is no file. */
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
        String path = dec(ex.getRequestURI().getRawPath()), query = ex.getRequestURI().getRawQuery();
        System.out.println(ex.getLocalAddress().getPort() + " " + path + (query == null ? "" : "?" + query));
        Object reply;
        if (api == 4) {
            reply = path.equals("/mnt/spiflash/res/dev_desc.txt") ? js(m("uuid", "standin-0001", "product_type", MODEL,
                    "match_app_type", "dvr", "firmware_version", VERSION, "device_type", "1", "support_bumping", "0",
                    "rts_type", "1", "net_type", "0", "support_projection", "0",
                    "forward_support", List.of("1280*720", "1920*1080"), "rtsp_forward_support", List.of("1280*720"),
                    "forward_record_support", List.of("1280*720", "1920*1080")))
                    : path.startsWith("/list/") ? jieliList(path.substring(6).replace(".json", ""))
                    : path.startsWith("/" + JL) ? read(path.substring(JL.length() + 1)) : null;
        } else if (path.equals("/cgi-bin/config")) {
            reply = cgi(pairs(query));
        } else if (api == 1 && path.startsWith("/app/")) {
            reply = app(path, map(pairs(query)));
            reply = reply instanceof Map ? js(reply) : reply;
        } else {
            reply = read(path);
        }
        if (reply instanceof String) {
            String text = (String) reply;
            send(ex, 200, text.startsWith("{") ? "application/json" : "text/plain", text.getBytes(StandardCharsets.UTF_8));
        } else {
            sendFile(ex, (byte[]) reply, path.startsWith("/app/gps/") ? ".txt" : path.startsWith("/app/") ? ".jpg" : path);
        }
    }

    /** The URL API (family 1): JSON replies with a "result" code, values in "info"; byte[] files. */
    static Object app(String path, Map<String, String> q) {
        switch (path) {
            case "/app/getproductinfo":
                return reply(0, m("model", MODEL, "brand", BRAND, "sp", SP, "soc", SOC));
            case "/app/getdeviceattr":
                return reply(0, m("version", VERSION, "hardversion", "1.0", "innerModel", MODEL, "innerVersion", VERSION,
                        "mailSocketPort", MAIL_PORT));
            case "/app/capability":
                return reply(0, m("value", CAPABILITY));
            case "/app/getparamitems":
            case "/app/getparamvalue": {
                // {"name": Device.params field, "items": options} / {"name": .., "value": ..}
                boolean items = path.endsWith("items");
                String param = q.getOrDefault("param", "all");
                List<Object> out = new ArrayList<>();
                synchronized (CameraStandIn.class) {
                    for (String[] row : TABLE) {
                        if (row[1] != null && (items ? row[3] != null : "all".equals(param) || row[0].equalsIgnoreCase(param))) {
                            out.add(items ? m("name", row[1], "items", List.of(row[3].split(","))) : m("name", row[1], "value", settings.get(row[0])));
                        }
                    }
                }
                return out.isEmpty() ? reply(-1, null) : reply(0, out);
            }
            case "/app/setparamvalue": {
                Map<String, Object> out = new LinkedHashMap<>();
                int code = set(q.get("param"), q.get("value"), out);
                return reply(code, out.isEmpty() ? null : out);
            }
            case "/app/getmailboxmsg": {
                List<Object> msgs = new ArrayList<>();
                synchronized (CameraStandIn.class) {
                    mailbox.forEach(line -> msgs.add(new Raw(line)));
                    mailbox.clear();
                }
                return reply(0, msgs);
            }
            case "/app/getfilelist":
                // the event list asks without a folder ("null")
                String folder = q.getOrDefault("folder", "null");
                return reply(0, page("null".equals(folder) ? "event" : folder, q.get("start"), q.get("end")));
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
            for (String rel : allFiles()) {
                if (isVideo(rel) && rel.substring(rel.lastIndexOf('/') + 1, rel.lastIndexOf('.')).equals(path.substring(9).replaceAll("\\.txt$", ""))) {
                    StringBuilder text = new StringBuilder();
                    for (String r : rmc(read(rel))) {
                        String line = trackLine(r);
                        text.append(line == null ? "" : line + "\n");
                    }
                    return text.length() == 0 ? null : text.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } else if ((path.startsWith("/app/set") || path.equals("/app/playback")) && !q.isEmpty()) {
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
     * Family 2 answers a result-code line and "key=value" lines (file lists as JSON); family 1
     * answers JSON.
     */
    static String cgi(List<String[]> q) {
        String action = q.isEmpty() ? "" : q.get(0)[1], property = null, start = null, end = null;
        Map<String, Object> values = new LinkedHashMap<>();
        int code = 0;
        for (int i = 1; i < q.size(); i++) {
            String key = q.get(i)[0];
            start = "-start".equals(key) ? q.get(i)[1] : start;
            end = "-end".equals(key) ? q.get(i)[1] : end;
            if ("property".equals(key)) {
                property = q.get(i)[1];
                if ("set".equals(action)) {
                    String value = i + 1 < q.size() && "value".equals(q.get(i + 1)[0]) ? q.get(++i)[1] : "";
                    code = code != 0 ? code : set(property, value, values);
                    String[] row = row(property);
                    values.put("value", row != null ? settings.get(row[0]) : value);
                }
            }
        }
        if (property == null) {
            code = -1;
        } else if ("dir".equals(action) || "reardir".equals(action)) {
            String folder = Map.of("Normal", "loop", "Event", "event", "Photo", "photo", "Parking", "park").getOrDefault(property, property.toLowerCase());
            return js(m("files", page(folder + ("reardir".equals(action) ? "_rear" : ""), start, end)));
        } else if ("del".equals(action)) {
            code = delete(property) ? 0 : -1;
        } else if ("get".equals(action) || "StreamStatus".equals(property)) {
            // the keep-alive of a command table (set StreamStatus) fetches the events as the mail box does
            code = get("get".equals(action) ? property : "MailBox", values);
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
                        "hardversion", "1.0", "innerModel", MODEL, "innerVersion", VERSION, "capability", CAPABILITY));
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
            case "MailBox":
                // the oldest event, else the live GPS record
                String event = mailbox.poll(), gps = event == null ? nextGps() : null;
                out.putAll(event != null ? m("event", event) : gps != null ? m("event", "GPS_RTDATA", "info", gps) : m());
                return 0;
        }
        String[] row = row(property);
        String value = row != null ? settings.get(row[0]) : extra.get(property);
        if (value != null) {
            out.put("value", value);
        }
        return value != null ? 0 : -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file, whole or the asked Range of it; 404 without one. */
    static void sendFile(HttpExchange ex, byte[] data, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : name.endsWith(".ts") ? "video/mp2t"
                : isVideo(name) ? "video/mp4" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (!m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    // ---------------------------------------------------------------- JieLi (CTP 3333, 2223, 2226)

    /** The file list a media-files topic points to: the camera's folders for that camera. */
    static String jieliList(String which) {
        String suffix = "behind".equals(which) ? "_rear" : "third".equals(which) ? "_mid" : "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        int[] size = videoSize();
        List<Object> out = new ArrayList<>();
        for (String folder : new String[]{"photo", "loop", "event", "park"}) {
            for (String rel : list(folder + suffix)) {
                byte[] b = read(rel);
                long t = time(rel);
                // y: 1 normal, 2 locked (event); e: epoch seconds; videos also t, the same as
                // yyyyMMddHHmmss (photos come first and without t, as in the router's sample reply)
                Map<String, Object> e = m("y", folder.equals("event") ? 2 : 1, "f", JL + rel,
                        "e", t, "s", b == null ? 0 : b.length);
                if (isVideo(rel)) {
                    e.putAll(m("t", format.format(new Date(t * 1000)), "d", duration(b), "w", size[0], "h", size[1], "p", 30));
                }
                out.add(e);
            }
        }
        return js(m("file_list", out));
    }

    static String rel(String jieliPath) {
        String p = jieliPath == null ? "" : jieliPath.startsWith("/") ? jieliPath.substring(1) : jieliPath;
        return p.startsWith(JL) ? p.substring(JL.length()) : p;
    }

    /** One CTP message: the answer's errno, its values in r; notify gets the NOTIFY topics to send after it. */
    static synchronized int ctp(String topic, String op, Map<String, String> p, Map<String, Object> r, List<String> notify) {
        boolean put = !"GET".equals(op);
        switch (topic) {
            case "APP_HANDSHAKE": {
                // code = seconds + (digits at even index * 24 + odd * 4); the answer swaps 24 and 4
                String code = p.getOrDefault("code", ""), time = code.length() > 10 ? code.substring(0, 10) : "";
                int even = 0, odd = 0;
                for (int i = 0; i < time.length(); i++) {
                    even += i % 2 == 0 ? time.charAt(i) - '0' : 0;
                    odd += i % 2 == 1 ? time.charAt(i) - '0' : 0;
                }
                if (time.isEmpty() || !code.equals(time + (even * 24 + odd * 4))) {
                    return 1;
                }
                r.put("code", time + (even * 4 + odd * 24));
                return 0;
            }
            case "CTP_KEEP_ALIVE":
                return 0;
            case "DATE_TIME":
                extra.put("DATE_TIME", p.get("date"));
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
                if (rel != null) {
                    r.put("path", JL + rel);
                }
                return rel == null ? 1 : 0;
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
                // file0 / path_0 (and more) name the files
                boolean any = false;
                for (String f : new HashSet<>(p.values())) {
                    any |= delete(rel(f));
                }
                return any ? 0 : 1;
            }
            case "MULTI_COVER_FIGURE": {
                // the covers are made now; the cover stream sends them when the app connects
                int count = 0;
                for (String v : p.values()) {
                    if (thumbnail(rel(v)) != null && covers.add(rel(v))) {
                        count++;
                    }
                }
                return count > 0 ? 0 : 1;
            }
            case "TIME_AXIS_PLAY":
                // "path" + "offset" (seconds) starts the playback stream, "state" 2 stops it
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

    /** The CTP channel: one JSON line a message, {"id":7,"op":"PUT","topic":..,"errno":0,"param":{..}}, each answered with its id and op. */
    static void ctpClient(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                // every param is a string; the other keys are the message's own
                Map<String, String> head = new HashMap<>(), params = new LinkedHashMap<>();
                for (Matcher m = PAIR.matcher(line); m.find(); ) {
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
     * JieLi SDK stand-in (int type, int length, bytes; type 0 the media info JSON, 2 the first video
     * frame, 3 the others): the file goes out in frame rate x duration frames, then the end.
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
            int fps = 30, frames = fps * Math.max(1, duration(data)), first = Math.min(offset * fps, frames - 1);
            int[] size = videoSize();
            packet(out, 0, js(m("path", JL + rel, "width", size[0], "height", size[1], "fps", fps)).getBytes(StandardCharsets.UTF_8));
            for (int i = first; i < frames && !playStop; i++) {
                packet(out, i == first ? 2 : 3, Arrays.copyOfRange(data, (int) ((long) data.length * i / frames), (int) ((long) data.length * (i + 1) / frames)));
            }
        } catch (IOException ignored) {
        }
    }

    /** Cover stream (2226): media info and cover picture of each file asked by MULTI_COVER_FIGURE, then the end. */
    static void coverStream(Socket s) {
        try (s; DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            for (String rel; (rel = pollCover()) != null; ) {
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
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> handler.accept(s), "client_" + port).start();
                }
            } catch (IOException ignored) {
            }
        }, "listen_" + port).start();
    }

    /** Holds a connection until the peer closes it (RTSP, mail box); a mail-box socket gets the events. */
    static void hold(Socket s, boolean mail) {
        OutputStream events = null;
        try (s) {
            if (mail) {
                events = s.getOutputStream();
                synchronized (CameraStandIn.class) {
                    mailSockets.add(events);
                }
            }
            InputStream in = s.getInputStream();
            while (in.read(new byte[4096]) >= 0) {
            }
        } catch (IOException ignored) {
        }
        synchronized (CameraStandIn.class) {
            mailSockets.remove(events);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Query pairs in order, percent-decoded ('+' stays '+'). */
    static List<String[]> pairs(String query) {
        List<String[]> out = new ArrayList<>();
        for (String part : query == null ? new String[0] : query.split("&")) {
            int eq = part.indexOf('=');
            out.add(new String[]{dec(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : dec(part.substring(eq + 1))});
        }
        return out;
    }

    static Map<String, String> map(List<String[]> pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        pairs.forEach(p -> m.putIfAbsent(p[0], p[1]));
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

    /** text that is JSON already */
    record Raw(String json) {
    }

    static String js(Object o) {
        StringBuilder b = new StringBuilder();
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        } else if (o instanceof Raw) {
            return ((Raw) o).json();
        } else if (o instanceof Map) {
            ((Map<?, ?>) o).forEach((k, v) -> b.append(b.length() > 0 ? "," : "").append(js(String.valueOf(k))).append(':').append(js(v)));
            return "{" + b + "}";
        } else if (o instanceof Collection) {
            ((Collection<?>) o).forEach(v -> b.append(b.length() > 0 ? "," : "").append(js(v)));
            return "[" + b + "]";
        }
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + b + "\"";
    }

    /** JSON string escapes as the app's org.json writes them ("\/", "\"", "\\"). */
    static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }
}
