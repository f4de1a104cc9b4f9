// Stand-in for the app maker's cloud server (feedback, update check, messages, terminal info,
// account delete), for runs and tests on loopback. It keeps what it is sent and answers from that.
// Run: java stubs/cloud/CloudStandIn.java <port> [dataFolder]
// With a data folder each store is a JSON file there (feedback.json, feedback_types.json, messages.json,
// terminals.json, version.json), read again on each request, so a test may also write them directly.
// Every answer is {"code":0,"data":...}; a refused request has code != 0 (HTTP 404 for an unknown path).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn {
    static final Map<String, Object> memory = new HashMap<>();
    static File folder;

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            folder = new File(args[1]);
            folder.mkdirs();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", CloudStandIn::handle);
        server.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + args[0] + (folder == null ? "" : ", data in " + folder));
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> answer;
        try {
            Map<String, Object> body = method.equals("POST") ? object(new Parser(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value()) : null;
            answer = route(method + " " + ex.getRequestURI().getPath().replaceAll("/+$", ""), query, body);
        } catch (RuntimeException e) {
            answer = reply(1, "bad request: " + e.getMessage());
        }
        int status = answer == null ? 404 : 200;
        byte[] out = write(answer == null ? reply(404, "no such endpoint") : answer).getBytes(StandardCharsets.UTF_8);
        System.out.println(method + " " + ex.getRequestURI() + " -> " + (answer == null ? 404 : answer.get("code")));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, Object> route(String call, Map<String, String> query, Map<String, Object> body) {
        long now = System.currentTimeMillis();
        switch (call) {
            case "POST /feedback": // FeedbackNao.addFeedback: kept as sent, with the time it came
                body.put("time", now);
                return reply(0, add("feedback", body));
            case "GET /feedback/types": // FeedbackNao.getFeedbackTypes reads [{id,des}]
                return reply(0, list("feedback_types"));
            case "POST /feedback/types": { // adds {"des"[,"id"]}; the id is the next free one when absent
                long id = 0;
                for (Object t : list("feedback_types")) {
                    id = Math.max(id, ((Number) object(t).getOrDefault("id", 0L)).longValue());
                }
                return reply(0, add("feedback_types", map("id", body.containsKey("id") ? body.get("id") : id + 1, "des", text(body, "des"))));
            }
            case "POST /terminal": { // MsgerService.asyncPushTerminalInfos: the latest info per imei
                List<Object> terminals = list("terminals");
                terminals.removeIf(t -> String.valueOf(object(t).get("imei")).equals(String.valueOf(body.get("imei"))));
                body.put("time", now);
                terminals.add(body);
                save("terminals", terminals);
                return reply(0, body);
            }
            case "GET /messages": { // MsgerService: [{title,des,time}] for this imei and those for everyone
                List<Object> out = new ArrayList<>();
                for (Object o : list("messages")) {
                    Map<String, Object> m = object(o);
                    if (m.get("imei") == null || "".equals(m.get("imei")) || m.get("imei").equals(query.get("imei"))) {
                        out.add(map("title", m.get("title"), "des", m.get("des"), "time", m.get("time")));
                    }
                }
                return reply(0, out);
            }
            case "POST /messages": { // adds {"title","des"[,"imei"][,"time" ms]}; no imei = for everyone
                Map<String, Object> m = map("title", text(body, "title"), "des", text(body, "des"), "time", body.getOrDefault("time", now));
                if (body.get("imei") != null) {
                    m.put("imei", body.get("imei"));
                }
                return reply(0, add("messages", m));
            }
            case "GET /version": { // UpdateService: {version,url} of the served app, {} when none is served
                Object v = load("version", null);
                Map<String, Object> version = v == null ? map() : object(v);
                boolean served = version.containsKey("version") && (version.get("package") == null || version.get("package").equals(query.get("package")));
                return reply(0, served ? map("version", version.get("version"), "url", version.getOrDefault("url", "")) : map());
            }
            case "POST /version": // sets the served app {"version","url"[,"package"]}
                text(body, "version");
                save("version", body);
                return reply(0, body);
            case "POST /user/delete": { // AccountService.UserNao.delete: the account is the terminal record of the imei
                String imei = text(body, "imei");
                List<Object> terminals = list("terminals"), messages = list("messages");
                if (!terminals.removeIf(t -> imei.equals(String.valueOf(object(t).get("imei"))))) {
                    return reply(2, "no such account");
                }
                messages.removeIf(m -> imei.equals(object(m).get("imei")));
                save("terminals", terminals);
                save("messages", messages);
                return reply(0, body);
            }
            case "GET /feedback": // these two give back what was stored, for tests
                return reply(0, list("feedback"));
            case "GET /terminal":
                return reply(0, list("terminals"));
            default:
                return null;
        }
    }

    static Map<String, Object> reply(int code, Object data) {
        return map("code", code, "data", data);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static String text(Map<String, Object> body, String name) {
        if (body.get(name) == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return String.valueOf(body.get(name));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("JSON object expected");
        }
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String name) {
        return (List<Object>) load(name, new ArrayList<>());
    }

    static Object add(String name, Object item) {
        List<Object> items = list(name);
        items.add(item);
        save(name, items);
        return item;
    }

    static Object load(String name, Object fallback) {
        if (folder == null) {
            return memory.getOrDefault(name, fallback);
        }
        File f = new File(folder, name + ".json");
        try {
            return f.exists() ? new Parser(Files.readString(f.toPath())).value() : fallback;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void save(String name, Object value) {
        memory.put(name, value);
        try {
            if (folder != null) {
                Files.writeString(new File(folder, name + ".json").toPath(), write(value));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                sb.append(sb.length() > 0 ? "," : "");
                sb.append(isMap ? write(((Map.Entry<?, ?>) o).getKey()) + ":" + write(((Map.Entry<?, ?>) o).getValue()) : write(o));
            }
            return isMap ? "{" + sb + "}" : "[" + sb + "]";
        }
        if (!(v instanceof String)) {
            return String.valueOf(v);
        }
        for (char c : ((String) v).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + sb + "\"";
    }

    /** Minimal JSON reader: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end of JSON");
            }
            return s.charAt(i);
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (next() != (c == '{' ? '}' : ']')) {
                    if (c == '[') {
                        list.add(value());
                    } else {
                        String k = String.valueOf(value());
                        if (next() != ':') {
                            throw new IllegalArgumentException("':' expected at " + i);
                        }
                        i++;
                        map.put(k, value());
                    }
                    i += next() == ',' ? 1 : 0;
                }
                i++;
                return c == '{' ? map : list;
            }
            StringBuilder sb = new StringBuilder();
            if (c == '"') {
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                sb.append(s.charAt(i++));
            }
            String word = sb.toString();
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word)
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }
    }
}
