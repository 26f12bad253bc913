// Stand-in for the company's sales server, which can't be had: it answers the app's
// network.Connection requests (the contract is in README.md) from a plain data file,
// so the app's network code can run against it on this machine. JDK only, one file; from the project root:
//     java stubs/server/standin/StandInServer.java [port, default 8089] [data, default stubs/server/data.txt]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    /**
     * The path after this prefix is the action name, so "/pepupsales/login" gives "login".
     */
    static final String CONTEXT = "/pepupsales/";
    /**
     * These codes go inside the XML body; every form answer is sent with HTTP 200.
     */
    static final int OK = 0, UNKNOWN_SESSION = 1001, WRONG_LOGIN = 1002, MALFORMED = 1007,
            NO_ROUTE = 1009, WRONG_DATE = 1015;
    /**
     * A data line must start with one of these kinds, or load rejects the file.
     */
    private static final Set<String> KINDS = Set.of("salesman", "route", "retailer", "category",
            "scheme", "tag", "tracking", "deviation", "message", "target", "apk");
    /**
     * These actions also need deviceDate; the two upload actions reach upload through the switch's
     * default branch.
     */
    private static final Set<String> SYNC = Set.of("retailers", "categories", "schemes", "tags",
            "trackingSettings", "apkVersion", "disciplineDeviations", "messages", "targets",
            "uploadAttendance", "uploadTracking");

    /** One data line: its kind and its key=value pairs in file order. */
    private record Line(String kind, Map<String, String> fields) {
        String get(String key) {
            // A missing key gives "" rather than null, so predicates can call equals directly, and
            // a line without salesmanId matches only an empty request salesmanId.
            return fields.getOrDefault(key, "");
        }
    }

    /** A status code and the rows of one answer. */
    private record Answer(int status, List<Map<String, String>> rows) {
        static Answer of(int status) {
            // With no rows, toXml writes just the status element.
            return new Answer(status, List.of());
        }
    }

    private final List<Line> lines;
    /**
     * Several sessions may map to the same salesman.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // sessionId -> salesmanId
    /**
     * This is a plain HashMap, so uploads and upload both synchronize on it.
     */
    private final Map<String, List<String>> kept = new HashMap<>();        // uploads per action, guarded by itself
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Line apk;
    private final byte[] apkBytes;

    private StandInServer(int port, List<Line> lines) throws IOException {
        this.lines = lines;
        // Only the first apk line counts; the field is null when there is none.
        this.apk = lines.stream().filter(l -> l.kind().equals("apk")).findFirst().orElse(null);
        // The archive is built once, so every download sends the same bytes.
        this.apkBytes = apk == null ? null : zipWithVersion(apk.get("version"));
        // Binding to loopback means only this machine can connect; a backlog of 0 leaves the
        // system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(CONTEXT, this::handle);
        http.setExecutor(executor);
    }

    /**
     * The whole file is loaded before binding, so a bad data line throws and no server starts.
     */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        StandInServer server = new StandInServer(port, load(dataFile));
        server.http.start();
        return server;
    }

    /**
     * stop(0) waits for no exchange in progress, and shutdownNow interrupts the pool threads.
     */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The rows kept so far for "uploadAttendance" or "uploadTracking", as printed. */
    public List<String> uploads(String action) {
        synchronized (kept) {
            // The copy lets callers read it without holding the lock while uploads keep arriving.
            return new ArrayList<>(kept.getOrDefault(action, List.of()));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data.txt");
        start(port, data);
        System.out.println("Stand-in sales server listening on http://localhost:" + port + CONTEXT
                + " (data: " + data + ")");
    }

    // ---- data file: `kind|key=value|key=value...`, `#` comments and blank lines skipped

    private static List<Line> load(Path file) throws IOException {
        List<Line> lines = new ArrayList<>();
        List<String> texts = Files.readAllLines(file, UTF_8);
        // Counting from 1 makes error messages give the file's own line number.
        for (int number = 1; number <= texts.size(); number++) {
            String text = texts.get(number - 1);
            if (text.isBlank() || text.strip().startsWith("#")) {
                continue;
            }
            // For example, "route|routeId=R1|days=MON THU" gives kind route with routeId=R1 and
            // days=MON THU; a value can't contain a pipe.
            String[] parts = text.strip().split("\\|");
            if (!KINDS.contains(parts[0])) {
                throw new IOException(file + ":" + number + ": unknown kind '" + parts[0] + "'");
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                // eq < 1 rejects a part with no = and one with an empty key; an empty value such
                // as "features=" is allowed, and later = signs stay in the value.
                if (eq < 1) {
                    throw new IOException(file + ":" + number + ": expected key=value, got '" + parts[i] + "'");
                }
                // A repeated key keeps its last value at the position where it first appeared.
                fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            lines.add(new Line(parts[0], fields));
        }
        return lines;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A request for the bare context gives "", which answer treats as malformed.
            String action = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && action.startsWith("apk/")) {
                // substring(4) drops "apk/", so only the exact file name from the apk line is
                // served; anything else gets 404 with a text body.
                boolean known = apk != null && action.substring(4).equals(apk.get("file"));
                send(exchange, known ? 200 : 404, "application/vnd.android.package-archive",
                        known ? apkBytes : "not found\n".getBytes(UTF_8));
                return;
            }
            // Any method but POST leaves params null, as does an undecodable body; both become
            // MALFORMED.
            Map<String, String> params = method.equals("POST")
                    ? parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)) : null;
            Answer answer = params == null ? Answer.of(MALFORMED) : answer(action, params);
            send(exchange, 200, "text/xml; charset=UTF-8", toXml(answer).getBytes(UTF_8));
        } finally {
            // Closing in finally ends the exchange even when sending throws.
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The form's params in request order, or null when it can't be decoded. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            // For example, "userId=a%40b&password=x+y&flag" gives userId=a@b, password "x y" and
            // flag ""; empty pairs from "&&" are skipped.
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        } catch (IllegalArgumentException badEscape) {
            // URLDecoder throws on a bad escape such as "%zz".
            return null;
        }
        return params;
    }

    // ---- actions

    private Answer answer(String action, Map<String, String> p) {
        // Login is the only action answered without a session.
        if (action.equals("login")) {
            return login(p);
        }
        // An unknown action is malformed before any of its params are checked.
        if (!action.equals("features") && !action.equals("logout") && !SYNC.contains(action)) {
            return Answer.of(MALFORMED);
        }
        String salesmanId = p.get("salesmanId"), sessionId = p.get("sessionId");
        // a request missing a param its action needs is malformed, whatever else is wrong with it
        if (salesmanId == null || sessionId == null || (SYNC.contains(action) && !p.containsKey("deviceDate"))) {
            return Answer.of(MALFORMED);
        }
        // An unknown sessionId gives null here and fails too, and a session opened by one salesman
        // can't serve another.
        if (!salesmanId.equals(sessions.get(sessionId))) {
            return Answer.of(UNKNOWN_SESSION);
        }
        if (action.equals("logout")) {
            // Only this session closes; other sessions of the same salesman stay open.
            sessions.remove(sessionId);
            return Answer.of(OK);
        }
        // This selects data lines whose salesmanId field equals the request's.
        Predicate<Line> his = l -> l.get("salesmanId").equals(salesmanId);
        if (action.equals("features")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Line salesman : select("salesman", his)) {
                // For example, features "f1, f2,," gives rows f1 and f2; blank entries are
                // skipped, and every feature is reported active.
                for (String id : salesman.get("features").split(",")) {
                    if (!id.isBlank()) {
                        rows.add(row("featureId", id.strip(), "active", "true"));
                    }
                }
            }
            return new Answer(OK, rows);
        }
        // The date must be the server's ISO date, like 2024-05-01 in form, in its default zone;
        // features and logout skip this check.
        if (!p.get("deviceDate").equals(LocalDate.now().toString())) {
            return Answer.of(WRONG_DATE);
        }
        return switch (action) {
            case "retailers" -> retailers(his);
            case "categories" -> rows("category", l -> true, null);
            case "schemes" -> rows("scheme", l -> true, null);
            case "tags" -> rows("tag", l -> true, null);
            // Tracking rows drop their salesmanId, while other kinds return all fields as stored.
            case "trackingSettings" -> rows("tracking", his, "salesmanId");
            case "disciplineDeviations" -> rows("deviation", his, null);
            case "messages" -> rows("message", his, null);
            case "targets" -> rows("target", his, null);
            // The url is just the file name, which the client fetches under apk/.
            case "apkVersion" -> new Answer(OK, apk == null ? List.of()
                    : List.of(row("version", apk.get("version"), "url", apk.get("file"))));
            // Only uploadAttendance and uploadTracking reach this branch, since earlier checks
            // leave nothing else.
            default -> upload(action, p);
        };
    }

    private Answer login(Map<String, String> p) {
        String userId = p.get("userId"), password = p.get("password");
        if (userId == null || password == null) {
            return Answer.of(MALFORMED);
        }
        // When lines share a userId and password, the first in file order wins.
        List<Line> found = select("salesman",
                l -> l.get("userId").equals(userId) && l.get("password").equals(password));
        if (found.isEmpty()) {
            return Answer.of(WRONG_LOGIN);
        }
        Line salesman = found.get(0);
        String sessionId = UUID.randomUUID().toString(); // earlier sessions of the salesman stay open
        sessions.put(sessionId, salesman.get("salesmanId"));
        return new Answer(OK, List.of(row("salesmanId", salesman.get("salesmanId"),
                "salesmanName", salesman.get("salesmanName"),
                "salesmanPhoneNumber", salesman.get("salesmanPhoneNumber"), "sessionId", sessionId)));
    }

    private Answer retailers(Predicate<Line> his) {
        // A day name is cut to three letters, so MONDAY becomes MON.
        String today = LocalDate.now().getDayOfWeek().name().substring(0, 3);
        Set<String> routeIds = new HashSet<>();
        for (Line route : select("route", his)) {
            // Days are space-separated and upper-cased first, so "mon thu" matches on Monday and
            // Thursday, but a full name like "monday" never matches.
            if (List.of(route.get("days").toUpperCase().split("\\s+")).contains(today)) {
                routeIds.add(route.get("routeId"));
            }
        }
        // Retailers are chosen only by today's route ids; a salesman with no route today gets
        // NO_ROUTE.
        return routeIds.isEmpty() ? Answer.of(NO_ROUTE)
                : rows("retailer", l -> routeIds.contains(l.get("routeId")), null);
    }

    private Answer upload(String action, Map<String, String> p) {
        // The copy keeps request order, and salesmanId stays as the first check-free field.
        Map<String, String> row = new LinkedHashMap<>(p);
        row.remove("sessionId");
        row.remove("deviceDate");
        if (row.size() < 2) { // nothing but salesmanId: no row fields
            return Answer.of(MALFORMED);
        }
        StringBuilder text = new StringBuilder(action);
        // For example, uploadTracking with salesmanId=S1 and lat=1 prints
        // "uploadTracking|salesmanId=S1|lat=1"; line breaks become a space so each row stays on
        // one line.
        row.forEach((k, v) -> text.append('|').append(k).append('=').append(v.replaceAll("[\r\n]+", " ")));
        synchronized (kept) {
            kept.computeIfAbsent(action, a -> new ArrayList<>()).add(text.toString());
            // Printing inside the lock keeps console order the same as kept order.
            System.out.println(text);
        }
        return Answer.of(OK);
    }

    private List<Line> select(String kind, Predicate<Line> which) {
        // toList gives an unmodifiable list in file order.
        return lines.stream().filter(l -> l.kind().equals(kind) && which.test(l)).toList();
    }

    private Answer rows(String kind, Predicate<Line> which, String dropKey) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Line line : select(kind, which)) {
            // The copy keeps the loaded line unchanged; a null dropKey removes nothing, since no
            // field key is null.
            rows.add(new LinkedHashMap<>(line.fields()));
            rows.get(rows.size() - 1).remove(dropKey);
        }
        return new Answer(OK, rows);
    }

    /** A row from key, value, key, value... */
    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        // Keys and values must alternate; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    // ---- answers

    private static String toXml(Answer answer) {
        // For example, status 0 with one row {a=1} gives <response><status>0</status><row
        // a="1"/></response>.
        StringBuilder xml = new StringBuilder("<response><status>").append(answer.status()).append("</status>");
        for (Map<String, String> row : answer.rows()) {
            xml.append("<row");
            row.forEach((k, v) -> xml.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
            xml.append("/>");
        }
        return xml.append("</response>").toString();
    }

    static String escape(String value) {
        // "&" is replaced first so the ampersands of later entities aren't escaped again;
        // apostrophes stay, since values sit in double quotes.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] zipWithVersion(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive's only entry is version.txt.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((version + "\n").getBytes(UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
