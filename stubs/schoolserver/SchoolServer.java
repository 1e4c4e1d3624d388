// Stand-in for the school's server, which is not available here. It answers only the calls the app
// makes, from school-data.txt beside it and from what it has recorded. Plain JDK, no libraries.
// The app reaches it as a proxy (https.proxyHost / https.proxyPort system properties): each CONNECT to one of
// the school's hosts becomes a tunnel to its HTTPS server, whose certificate the JDK's keytool makes once a run.
// Plain HTTP through the proxy is answered 404.
package schoolserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    private static final String DEFAULT_DATA = "stubs/schoolserver/school-data.txt";
    private static final List<String> DAYS = List.of("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY");
    private static final String HOSTS = "dns:school.example,dns:portal.example,dns:school-portal.example,dns:attendance-server.example";
    private static final char[] STORE_PASSWORD = "schoolserver".toCharArray();
    private static Path keyStore;

    private final Map<String, List<String[]>> data = new HashMap<>();
    private final List<String> attendance = new CopyOnWriteArrayList<>();
    private final List<String> marks = new CopyOnWriteArrayList<>();
    private final Set<String> taken = new HashSet<>();
    private final HttpsServer server;
    private final ServerSocket proxy;

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 1 ? args[1] : DEFAULT_DATA);
        SchoolServer s = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, file);
        System.out.println("SchoolServer listening on 127.0.0.1:" + s.port() + " (data: " + file + ", trust store: " + keyStore()
                + ", password " + new String(STORE_PASSWORD) + ")");
    }

    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port, Path.of(DEFAULT_DATA));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(int port, Path file) throws IOException {
        Files.readAllLines(file).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\\|", -1))
                .forEach(f -> data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::accept, "SchoolServer proxy");
        accepting.setDaemon(true);
        accepting.start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.stop(0);
    }

    /** The certificate of the school's hosts, for a client to trust. */
    public Certificate certificate() {
        try {
            return keys().getCertificate("school");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key store of the school's hosts, made by the JDK's keytool on first use. */
    private static synchronized Path keyStore() throws IOException {
        if (keyStore == null) {
            Path file = Files.createTempDirectory("schoolserver").resolve("school.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "school", "-keyalg", "EC", "-dname", "CN=school.example", "-ext", "SAN=" + HOSTS,
                    "-validity", "365", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), UTF_8);
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException("keytool interrupted");
            }
            keyStore = file;
        }
        return keyStore;
    }

    private static KeyStore keys() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore())) {
            keys.load(in, STORE_PASSWORD);
        }
        return keys;
    }

    private static SSLContext tls() throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys(), STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "SchoolServer tunnel").start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** Serves one proxy connection: a CONNECT becomes a tunnel to the HTTPS server, anything else a 404. */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder();
            for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) {
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
                return;
            }
            try (Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                out.flush();
                Thread upstream = new Thread(() -> {
                    try {
                        in.transferTo(https.getOutputStream());
                        https.shutdownOutput();
                    } catch (IOException e) {
                        // the tunnel is closing
                    }
                }, "SchoolServer upstream");
                upstream.start();
                https.getInputStream().transferTo(out);
            }
        } catch (IOException e) {
            // the client or the server closed the tunnel
        }
    }

    public List<String> attendance() {
        return List.copyOf(attendance);
    }

    public List<String> marks() {
        return List.copyOf(marks);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> out;
        try {
            out = answer(ex);
        } catch (RuntimeException e) { // e.g. a malformed %-escape in the body
            out = map("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = out == null ? new byte[0] : json(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : out.containsKey("error") ? 400 : 200, out == null ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Map<String, Object> answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = Objects.requireNonNullElse(uri.getPath(), "");
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        Map<String, String> q = form(uri.getRawQuery());
        Map<String, String> body = post ? form(new String(ex.getRequestBody().readAllBytes(), UTF_8)) : Map.of();
        String action = q.getOrDefault("action", "");
        if (get && path.endsWith("/mkcApi/") && action.equals("show_teacherlist")) {
            return map("data", rows("teacher").stream().map(this::teacher).toList());
        } else if (post && path.endsWith("/api/") && action.equals("login")) {
            return login(q.getOrDefault("email", ""), q.getOrDefault("password", ""));
        } else if (get && path.endsWith("/api/") && action.equals("upcomming_teacher4")) {
            return routine(q.getOrDefault("tid", ""));
        } else if (get && path.endsWith("/api/") && (action.equals("get_student_bysubjectassign") || action.equals("get_student"))) {
            String classId = q.getOrDefault("classId", "");
            return map("success", true, "student", rows("student").stream().filter(s -> s[6].equals(classId)).map(this::student).toList());
        } else if (post && path.endsWith("/insertattandance.php")) {
            return body.containsKey("Attendance") ? takeAttendance(body.get("Attendance")) : map("error", "Attendance missing");
        } else if (post && path.endsWith("/schoolApi/mark_insert.php")) {
            String doc = body.get("Marks");
            if (doc == null) {
                return map("error", "Marks missing");
            }
            marks.add(doc);
            return map("success", "Marks of " + count(doc) + " students saved");
        }
        return null;
    }

    private Map<String, Object> login(String email, String password) {
        for (String[] t : rows("teacher")) {
            if (t[7].equalsIgnoreCase(email) && t[10].equals(md5(password))) {
                Map<String, Object> m = teacher(t);
                m.keySet().retainAll(List.of("teacherID", "name", "sex", "email", "phone", "photo", "username", "password", "user_status"));
                return map("code", "1", "data", m);
            }
        }
        return map("code", "0", "message", "Invalid email or password");
    }

    private Map<String, Object> routine(String tid) {
        if (row("teacher", tid) == null) {
            return map("success", false, "message", "No routine found for this teacher");
        }
        Map<String, Object> week = new LinkedHashMap<>();
        for (String day : DAYS) {
            List<Map<String, Object>> entries = rows("routine").stream().filter(r -> r[1].equals(tid) && r[2].equals(day))
                    .sorted(Comparator.comparing(r -> r[3])).map(this::entry).toList();
            if (!entries.isEmpty()) {
                week.put(day, entries);
            }
        }
        return map("success", true, "upcomming_teacher", week);
    }

    private Map<String, Object> takeAttendance(String doc) {
        String key = LocalDate.now() + "|" + field(doc, "classesID") + "|" + field(doc, "section_id") + "|" + field(doc, "subjectID");
        synchronized (taken) {
            if (!taken.add(key)) {
                return map("notinsert", "Attendance already taken");
            }
            attendance.add(doc);
        }
        return map("success", "Attendance of " + count(doc) + " students saved");
    }

    private Map<String, Object> teacher(String[] t) {
        return map("teacherID", t[1], "name", t[2], "designation", t[3], "dob", t[4], "sex", t[5], "religion", t[6],
                "email", t[7], "phone", t[8], "photo", "t" + t[1] + ".jpg", "username", t[7].substring(0, t[7].indexOf('@')),
                "password", t[10], "user_status", "1", "usertype", "Teacher", "groupID", "2", "departmentID", t[9]);
    }

    private Map<String, Object> entry(String[] r) {
        String[] c = row("class", r[5]);
        return map("start_time", r[3], "end_time", r[4], "teacherID", r[1], "day", r[2], "classesID", r[5], "class", c[2],
                "sectionID", c[3], "departmentID", c[4], "departmentsID", c[4], "department", row("department", c[4])[2],
                "roomNo", r[8], "has_attendance", "0", "subjectID", r[6], "subject", row("subject", r[6])[2], "periodID", r[7]);
    }

    private Map<String, Object> student(String[] s) {
        String[] c = row("class", s[6]);
        String id = s[1], login = s[2].toLowerCase().replace(' ', '.'), address = "House " + id + ", Lake View Road";
        return map("studentID", id, "studentCode", "ST" + id, "name", s[2], "dob", s[4], "sex", s[3], "religion", s[5],
                "email", login + "@student.school.example", "phone", "98450220" + id, "address", address, "presentAddress", address,
                "classesID", s[6], "departmentID", c[4], "sectionID", c[3], "shift", "Morning", "roll", s[7], "create_date", "2024-04-01",
                "photo", "s" + id + ".jpg", "parentID", String.valueOf(100 + Integer.parseInt(id)), "year", "2024", "username", login,
                "password", md5("student" + id), "passingYear", "", "user_status", "1", "usertype", "Student",
                "register_no", "REG" + id, "notifyTo", "", "groupID", "3");
    }

    private List<String[]> rows(String type) {
        return data.getOrDefault(type, List.of());
    }

    private String[] row(String type, String id) {
        return rows(type).stream().filter(f -> f[1].equals(id)).findFirst().orElse(null);
    }

    private static String field(String doc, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(doc);
        return m.find() ? m.group(1) : "";
    }

    private static long count(String doc) {
        return Pattern.compile("\"studentId\"\\s*:").matcher(doc).results().count();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            m.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof List<?> l) {
            return l.stream().map(SchoolServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (v instanceof Boolean) {
            return v.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
