// Stand-in for the app's own web server (base_url), which can't be had: a small working server on
// the JDK's com.sun.net.httpserver that answers the POST endpoints the app calls (register,
// upgrade, reward/status, issue; see util.RequestHelper and the task package), keeps every request
// it gets in memory for the tests to read, and answers only what the tasks parse back.
package us.evveno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AppServer {

    /** One request as received (path, User-Agent, form or multipart fields, files) and the answer. */
    public static final class Call {
        public final String path;
        public final String userAgent;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String answer;

        Call(String path, String userAgent) {
            this.path = path;
            this.userAgent = userAgent;
        }
    }

    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());
    private volatile JSONObject rewardStatus = new JSONObject();
    private HttpServer server;
    private int nextId = 1;

    /** Listens on host:port; the app's base_url is http://127.0.0.1:8089/. */
    public AppServer start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received on one path ("register", "upgrade", "reward/status", "issue"). */
    public List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** What reward/status answers from now on (RewardStatusTask reads enabled, expires, count). */
    public void setRewardStatus(JSONObject status) {
        rewardStatus = status;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "");
            return;
        }
        Call call = new Call(path, ex.getRequestHeaders().getFirst("User-Agent"));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), call);
        }
        JSONObject answer = new JSONObject();
        try {
            switch (path) {
            case "register":
                answer.put("id", newDevice());
                break;
            case "upgrade":
                // a device the server knows keeps its id; an unknown one gets a new id
                String id = call.fields.get("id");
                answer.put("id", id != null && devices.contains(id) ? id : newDevice());
                break;
            case "reward/status":
                answer = rewardStatus;
                break;
            case "issue":
                break;
            default:
                reply(ex, 404, "");
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        call.answer = answer.toString();
        calls.add(call);
        reply(ex, 200, call.answer);
    }

    private synchronized String newDevice() {
        String id = String.format("%016x", 0x5e7e000000000000L + nextId++);
        devices.add(id);
        return id;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void readForm(String body, Call call) {
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=') < 0 ? pair.length() : pair.indexOf('=');
                call.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(Math.min(eq + 1, pair.length())), StandardCharsets.UTF_8));
            }
        }
    }

    private static void readMultipart(byte[] body, String boundary, Call call) {
        // ISO-8859-1 maps bytes one to one, so part bodies can be cut out by index
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = Pattern.quote("--" + boundary);
        for (String part : all.split("\r\n" + delimiter + "|^" + delimiter)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                call.files.put(name, content);
            } else if (name != null) {
                call.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
