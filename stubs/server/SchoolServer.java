package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for the school's PHP backend, which can't be had here. It does the real work of
 * each *.php endpoint the parents' app calls, on in-memory data seeded from a data file
 * (stubs/server/school-data.txt by default, format described at its top).
 *
 * Run from the project root:  java stubs/server/SchoolServer.java PORT [DATAFILE]
 * It binds 127.0.0.1 only and serves everything under /web_url/. Every answer is
 * {"List":[{...}]} with string values; uploaded photos are served back under /web_url/photos/...
 */
public class SchoolServer {
    static final String PREFIX = "/web_url/";
    static final List<String> KINDS = List.of("notification", "inbox", "sent", "attendance", "auth");
    static final String[] PROFILE = {"Student name", "Grade", "Gender", "School", "Father Name",
        "Father Occupation", "Father Mobile No.", "Father Phone No.", "Father Email", "Mother Name",
        "Mother Ph. No.", "Mother Mobile No.", "Mother Email", "Nanny Name", "Nanny Phone No.",
        "Sibling Name", "Photo", "Father Photo", "Mother Photo", "Nanny Photo", "Sibling Photo",
        "Morning Pickup Location", "Villa/Flat", "Building Name", "Location", "Makani code",
        "Morning Ba Name", "Afternoon Ba Name", "Morning Bus No", "Afternoon Bus No"};
    static final String[] MESSAGE = {"Message", "Time", "status"};
    static final String[] NOTIFICATION = {"Message", "Time", "Morning Pickup Time", "Afternoon Drop Time"};
    static final String[] ATTENDANCE = {"Student name", "Morning Pickup Attendence",
        "Morning Seatbelt Status", "Afternoon Seatbelt Status", "Afternoon Drop Attendence", "Pickup Time"};
    static final String[] AUTH = {"Authorized Person Name", "Relation", "Authorized Person Contact",
        "Authorized Person Photo"};
    /** updateprofile.php form field -> profile key. */
    static final String[][] UPDATE_FIELDS = {{"fmobile1", "Father Mobile No."}, {"fphone", "Father Phone No."},
        {"femail", "Father Email"}, {"mmobile1", "Mother Ph. No."}, {"mphone", "Mother Mobile No."},
        {"memail", "Mother Email"}, {"nanny_name", "Nanny Name"}, {"nanny_mob", "Nanny Phone No."}};
    static final Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Map<String, String>> students = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> buses = new ConcurrentHashMap<>();
    /** Key: kind + "/" + student id. */
    private final Map<String, List<Map<String, String>>> rows = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final AtomicInteger photoCount = new AtomicInteger();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String lastUpdateStatus = "0";
    private String lastUpdateResponse = "No profile update yet";
    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/SchoolServer.java PORT [DATAFILE]");
            System.exit(2);
        }
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/school-data.txt");
        SchoolServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("SchoolServer listening on http://127.0.0.1:" + server.port() + PREFIX);
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 = a free port). */
    public static SchoolServer start(int port, Path dataFile) throws IOException {
        SchoolServer s = new SchoolServer();
        s.load(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live field map of a student, or null if unknown. */
    public Map<String, String> student(String id) {
        return id == null ? null : students.get(id);
    }

    /** The live rows of a kind ("notification", "inbox", "sent", "attendance", "auth") of a student, or null. */
    public List<Map<String, String>> rows(String kind, String studentId) {
        return rows.get(kind + "/" + studentId);
    }

    /** The live map ("Latitude", "Longitude", ...) of a bus attendant's bus, or null. */
    public Map<String, String> bus(String busAttendantId) {
        return busAttendantId == null ? null : buses.get(busAttendantId);
    }

    /** Each request's path and query as it came, oldest first. */
    public List<String> requests() {
        return requests;
    }

    /** The stored bytes of a photo path as the answers give it (e.g. "photos/auth_3.jpg"), or null. */
    public byte[] photo(String path) {
        return path == null ? null : photos.get(path);
    }

    // ---- data file ----

    private void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, UTF8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n), where = file + ":" + (n + 1) + ": ";
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            if (parts.length < 2) throw new IOException(where + "need kind<TAB>id");
            Map<String, String> fields = new ConcurrentHashMap<>();
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].isEmpty()) continue;
                int eq = parts[i].indexOf('=');
                if (eq <= 0) throw new IOException(where + "not key=value: " + parts[i]);
                fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            String kind = parts[0], id = parts[1];
            if (kind.equals("student")) {
                students.put(id, fields);
                for (String k : KINDS) rows.putIfAbsent(k + "/" + id, new CopyOnWriteArrayList<>());
            } else if (kind.equals("bus")) {
                buses.put(id, fields);
            } else if (KINDS.contains(kind)) {
                List<Map<String, String>> list = rows(kind, id);
                if (list == null) throw new IOException(where + "student not declared above: " + id);
                list.add(fields);
            } else {
                throw new IOException(where + "unknown kind " + kind);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestURI().toString());
            if (!path.startsWith(PREFIX)) {
                notFound(ex);
                return;
            }
            String name = path.substring(PREFIX.length());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.toLowerCase().contains("json"))) {
                parseForm(new String(body, UTF8), p); // body wins, like PHP's $_REQUEST
            }
            if (name.endsWith(".php")) {
                List<Map<String, String>> out = answer(name, p);
                if (out == null) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(UTF8));
            } else {
                byte[] bytes = photos.get(name);
                if (bytes == null) notFound(ex);
                else send(ex, 200, "application/octet-stream", bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Adds a=b&c=d pairs to p; a field with no '=' gets an empty value. */
    static void parseForm(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as it came
        }
    }

    // ---- endpoints ----

    /** One endpoint's answer rows, or null for an unknown path. Synchronized: requests come on several threads. */
    private synchronized List<Map<String, String>> answer(String name, Map<String, String> p) {
        String sid = p.getOrDefault("student_id", "");
        Map<String, String> s = students.get(sid);
        switch (name) {
            case "parentlogin.php":
                if (s != null && s.getOrDefault("password", "").equals(p.get("password")))
                    return List.of(row("status", "1", "Bus Attendent ID", s.getOrDefault("Bus Attendent ID", "")));
                return List.of(row("status", "0"));
            case "pforgot.php": {
                String email = p.getOrDefault("email", "").trim();
                boolean found = !email.isEmpty() && students.values().stream().anyMatch(x ->
                    email.equalsIgnoreCase(x.getOrDefault("Father Email", ""))
                        || email.equalsIgnoreCase(x.getOrDefault("Mother Email", "")));
                return found ? status("1", "Your password has been sent to your e-mail")
                    : status("0", "No student has this e-mail");
            }
            case "stuprofile.php":
                return s == null ? List.of() : List.of(project(s, null, PROFILE));
            case "getParentGCM.php":
            case "clearParentGCM.php": // stores or clears the push id
                if (s != null) s.put("gcm", name.startsWith("get") ? p.getOrDefault("gcm", "") : "");
                return List.of(row("status", s == null ? "0" : "1"));
            case "viewauthperson.php": {
                List<Map<String, String>> out = new ArrayList<>();
                if (s == null) return out;
                List<Map<String, String>> people = rows("auth", sid);
                for (Map<String, String> r : people) {
                    Map<String, String> o = row("status", "1", "Number of Authorized Persons", String.valueOf(people.size()));
                    o.putAll(project(r, null, AUTH));
                    out.add(o);
                }
                return out;
            }
            case "addauth.php": {
                if (s == null) return status("0", "Unknown student");
                String image = p.getOrDefault("image", "");
                byte[] bytes = image.isEmpty() ? null : decodeImage(image);
                if (!image.isEmpty() && bytes == null) return status("0", "Bad image");
                rows("auth", sid).add(new ConcurrentHashMap<>(Map.of(
                    "Authorized Person Name", p.getOrDefault("authname", ""), "Relation", p.getOrDefault("relation", ""),
                    "Authorized Person Contact", p.getOrDefault("authmobile", ""),
                    "Authorized Person Photo", bytes == null ? "" : storePhoto("auth", bytes))));
                return status("1", "Authorized person added");
            }
            case "resetpassword.php":
                if (s == null) return status("0", "Unknown student");
                if (!s.getOrDefault("password", "").equals(p.get("password")))
                    return status("0", "Current password is wrong");
                s.put("password", p.getOrDefault("new_password", ""));
                return status("1", "Password changed");
            case "pmessage.php": // status "1" rows (from a bus attendant) only from this ba_id
                return list(s, "inbox", sid, MESSAGE, p.getOrDefault("ba_id", ""));
            case "psentbox.php":
                return list(s, "sent", sid, MESSAGE, null);
            case "p2bamessage.php": // to the bus attendant: status "1"
            case "p2schadmin.php": // to the school admin: status "2"
                if (s == null) return status("0", "Unknown student");
                rows("sent", sid).add(new ConcurrentHashMap<>(Map.of("Message", p.getOrDefault("message", ""),
                    "Time", LocalDateTime.now().format(TIME), "status", name.startsWith("p2ba") ? "1" : "2",
                    "ba_id", p.getOrDefault("ba_id", ""))));
                return status("1", "Message Sent");
            case "pnotification.php":
                return list(s, "notification", sid, NOTIFICATION, null);
            case "viewstuattdbelt.php":
                return list(s, "attendance", sid, ATTENDANCE, null);
            case "viewbalocation.php": {
                Map<String, String> bus = s == null ? null : bus(s.get("Bus Attendent ID"));
                return bus == null ? List.of() : List.of(project(bus, null, new String[] {"Latitude", "Longitude"}));
            }
            case "updateprofile.php":
                if (p.containsKey("student_id")) updateProfile(s, p);
                return status(lastUpdateStatus, lastUpdateResponse);
            default:
                return null;
        }
    }

    /** Applies one update and remembers its outcome; an absent or empty image leaves the photo as it is. */
    private void updateProfile(Map<String, String> s, Map<String, String> p) {
        String image = p.getOrDefault("image", "");
        byte[] bytes = image.isEmpty() ? null : decodeImage(image);
        String error = s == null ? "Unknown student" : !image.isEmpty() && bytes == null ? "Bad image" : null;
        lastUpdateStatus = error == null ? "1" : "0";
        lastUpdateResponse = error == null ? "Profile updated" : error;
        if (error != null) return;
        for (String[] f : UPDATE_FIELDS) {
            if (p.containsKey(f[0])) s.put(f[1], p.get(f[0]));
        }
        if (bytes != null) s.put("Nanny Photo", storePhoto("nanny", bytes));
    }

    /**
     * The rows of a kind of a known student, keys projected (a missing key falls back to the student's field).
     * With a ba_id, rows of status "1" are kept only if they carry that ba_id.
     */
    private List<Map<String, String>> list(Map<String, String> s, String kind, String sid, String[] keys, String ba) {
        List<Map<String, String>> out = new ArrayList<>();
        if (s == null) return out;
        for (Map<String, String> r : rows(kind, sid)) {
            if (ba == null || !"1".equals(r.get("status")) || ba.equals(r.get("ba_id"))) out.add(project(r, s, keys));
        }
        return out;
    }

    private static Map<String, String> project(Map<String, String> r, Map<String, String> fallback, String[] keys) {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : keys) {
            String v = r.get(k);
            if (v == null && fallback != null) v = fallback.get(k);
            o.put(k, v == null ? "" : v);
        }
        return o;
    }

    private static List<Map<String, String>> status(String status, String response) {
        return List.of(row("status", status, "Response", response));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    /** Android's Base64.DEFAULT text (with line breaks) to bytes; null if it isn't base64. */
    private static byte[] decodeImage(String text) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String storePhoto(String prefix, byte[] bytes) {
        String path = "photos/" + prefix + "_" + photoCount.incrementAndGet() + ".jpg";
        photos.put(path, bytes);
        return path;
    }

    // ---- JSON ----

    static String json(List<Map<String, String>> list) {
        StringBuilder b = new StringBuilder("{\"List\":[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) b.append(',');
            b.append('{');
            int j = 0;
            for (Map.Entry<String, String> e : list.get(i).entrySet()) {
                if (j++ > 0) b.append(',');
                quote(b, e.getKey());
                b.append(':');
                quote(b, e.getValue());
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    /** Appends s as a JSON string; anything outside printable ASCII is written as a \\u escape. */
    static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
