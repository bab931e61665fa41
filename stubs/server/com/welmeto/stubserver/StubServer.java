package com.welmeto.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the app's server (stubs/): a small HTTPS server on localhost that answers the
 * requests the app sends (registration, connection check, site fetch, checklists, file uploads,
 * file types, position updates). It answers from a data file (sites per role, questions and
 * answers per customer and role, cycle time, settings, default answers, file types) and from what
 * it has received: registered devices, and the checklists that count as visits to a site. It keeps
 * that state in memory, writes every accepted request (fields as JSON, uploaded files as they came)
 * under the received folder, and prints one line per request it handled.
 *
 * HTTPS: a TLS front on the public port hands each request to a JDK HttpServer on a private
 * loopback port (see start for why). Replies are JSON {"results":[{"Reply":"..."}]} unless said
 * otherwise. A device whose imei was not registered through GeoLocReg.action gets the reply
 * "Unregister" and nothing of its request is kept.
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** Reply to a site fetch for a role with no site; the app matches this text, spelled so. */
    static final String NO_SITES = "There are No Sites Assinged for time";
    /** Reply to a site fetch that found sites: any text but the special ones; the app toasts it. */
    static final String SITES_OK = "Success";
    /** Value of CompleteFlag for a complete site: ViewSiteActivity paints only "Y" green. */
    static final String COMPLETE = "Y";
    static final String NOT_COMPLETE = "N";

    /** Endpoints whose requests are checklists: each one kept counts as a visit to its site. */
    private static final List<String> CHECKLISTS =
            Arrays.asList("MDQuestionSubmit.action", "MDQuestionSubmit2.action", "UploadServlet");
    /** The other endpoints that keep what a registered device sends. */
    private static final List<String> OTHERS =
            Arrays.asList("MDFileUpload.action", "GeoLocUpdate.action", "MDQueryLimitedMasters.action");

    private final HttpServer server;
    private final SSLServerSocket front;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final File receivedDir;
    private final Map<String, String> devices = new LinkedHashMap<String, String>(); // imei -> mobileno
    private final Map<String, List<Map<String, String>>> kept =
            new HashMap<String, List<Map<String, String>>>();
    private int sequence = 0;

    private StubServer(HttpServer server, SSLServerSocket front, JSONObject data, File receivedDir) {
        this.server = server;
        this.front = front;
        this.data = data;
        this.receivedDir = receivedDir;
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static StubServer start(int port, File keystore, String password, File dataFile,
                                   File receivedDir) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF8));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // The JDK server reads a request for "//MDQueryLimitedMasters.action" (as the app sends
        // it) as a URI with an authority and an empty path, and answers 404 before any handler
        // runs. So the JDK server listens on a private loopback port, and the public port is a
        // TLS front that passes each request on with its leading slashes reduced to one.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SSLServerSocket front = (SSLServerSocket) ssl.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        receivedDir.mkdirs();

        final StubServer stub = new StubServer(http, front, data, receivedDir);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.setExecutor(stub.executor);
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                stub.acceptLoop();
            }
        }, "StubServer-tls");
        acceptor.setDaemon(true);
        acceptor.start();
        return stub;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * The form fields of each request kept at an endpoint (e.g. "GeoLocReg.action"), oldest first.
     * A file part appears as its field name -> the saved file's absolute path. A field name that
     * comes again in the same request gets "#2", "#3", ... (UploadServlet sends QuestionID,
     * anserID, filename once per photo: the second photo is QuestionID#2, anserID#2, filename#2).
     */
    public synchronized List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> list = kept.get(endpointName(endpoint));
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        if (list != null) {
            for (Map<String, String> fields : list) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields)));
            }
        }
        return copy;
    }

    /** Args (all optional): port, keystore, data file, received folder. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/stub-server.p12");
        File dataFile = new File(args.length > 2 ? args[2] : "stubs/data/server-data.json");
        File receivedDir = new File(args.length > 3 ? args[3] : "target/stub-received");
        String password = System.getProperty("stub.password", "changeit");
        StubServer stub = start(port, keystore, password, dataFile, receivedDir);
        System.out.println("StubServer listening on https://localhost:" + stub.port()
                + "/ (data " + dataFile.getPath() + ", received into " + receivedDir.getPath() + ")");
        new CountDownLatch(1).await(); // serve until the process is stopped
    }

    // ----------------------------------------------------------------------------------------
    // TLS front: one request per connection, relayed as bytes to the JDK server

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                executor.execute(new Runnable() {
                    public void run() {
                        relay(client);
                    }
                });
            } catch (Exception e) {
                if (!front.isClosed()) {
                    System.out.println("StubServer: accept failed: " + e);
                }
            }
        }
    }

    /**
     * Reads the request head, reduces the leading slashes of the target to one, asks for
     * "Connection: close" (so each connection carries one request), and then copies bytes both
     * ways until the JDK server has answered and closed.
     */
    private void relay(final Socket client) {
        Socket backend = null;
        try {
            String head = readHead(client.getInputStream());
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] request = lines[0].split(" ");
            StringBuilder out = new StringBuilder(lines[0].replaceFirst("^(\\S+ )/+", "$1/")).append("\r\n");
            if (request.length > 1) {
                out.append("X-Stub-Target: ").append(request[1]).append("\r\n"); // for the log line
            }
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            final Socket target = backend;
            target.getOutputStream().write(out.toString().getBytes(LATIN1));
            executor.execute(new Runnable() {
                public void run() {
                    copy(client, target); // the request body, if any
                }
            });
            copy(target, client); // the reply, until the JDK server closes
        } catch (Exception e) {
            // a client that went away: nothing to answer
        } finally {
            closeQuietly(backend);
            closeQuietly(client);
        }
    }

    /** The request line and headers up to the blank line, or null if the client closed first. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0 || head.size() > 65536) {
                return null;
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), LATIN1);
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    // ----------------------------------------------------------------------------------------
    // Request handling

    /** One form field or file part of a request; file parts have a fileName and bytes. */
    static class Part {
        final String name, value, fileName;
        final byte[] bytes;

        Part(String name, String value, String fileName, byte[] bytes) {
            this.name = name;
            this.value = value;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String shown = exchange.getRequestHeaders().getFirst("X-Stub-Target");
        int status = 200;
        String[] answer;
        try {
            answer = answer(method, endpointName(path), exchange);
            if (answer == null) {
                status = 404;
                answer = pair("Not found", "not found");
            }
        } catch (Exception e) {
            status = 500;
            answer = pair("Error: " + e, "error " + e);
        }
        byte[] bytes = answer[0].getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", (answer[0].startsWith("{")
                ? "application/json" : "text/html") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        System.out.println("StubServer: " + method + " " + (shown != null ? shown : path) + " -> "
                + status + " " + answer[1]);
        System.out.flush();
    }

    /** Returns {reply body, one-line summary}, or null for a request it does not serve. */
    private String[] answer(String method, String endpoint, HttpExchange exchange)
            throws IOException, JSONException {
        if (method.equals("GET") && endpoint.equals("jsp/views/ConnectionCheck.html")) {
            return pair("<html><body>Connected</body></html>", "connection check");
        }
        if (!method.equals("POST")) {
            return null;
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        List<Part> parts = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")
                ? parseMultipart(raw, contentType) : parseForm(raw);
        return answer(endpoint, parts);
    }

    private synchronized String[] answer(String endpoint, List<Part> parts)
            throws IOException, JSONException {
        Map<String, String> fields = firstValues(parts);
        String imei = value(fields, "imei");

        if (endpoint.equals("GeoLocReg.action")) {
            if (imei.isEmpty()) {
                return pair(reply("Unregister"), "Unregister (no imei)");
            }
            devices.put(imei, value(fields, "mobileno"));
            keep(endpoint, parts);
            return pair(reply("Registered"), "Registered imei " + imei);
        }
        boolean known = devices.containsKey(imei);

        if (endpoint.equals("MDSiteMaster.action")) {
            String role = value(fields, "role");
            if (known) {
                keep(endpoint, parts);
            }
            JSONObject sites = siteMaster(known, role);
            return pair(sites.toString(), sites.getString("Reply") + ", role '" + role + "', "
                    + sites.getJSONArray("results").length() + " sites, "
                    + sites.getJSONArray("QuestionWithAnswer").length() + " questions");
        }
        if (!CHECKLISTS.contains(endpoint) && !OTHERS.contains(endpoint)) {
            return null;
        }
        if (!known) {
            return pair(reply("Unregister"), "Unregister imei '" + imei + "'");
        }
        Map<String, String> stored = keep(endpoint, parts);
        if (endpoint.equals("MDQueryLimitedMasters.action")) {
            if (!value(fields, "criteria").equals("filetype")) {
                return pair(reply("Unknown criteria"), "unknown criteria");
            }
            JSONObject types = new JSONObject().put("FileType", data.getJSONArray("fileTypes"));
            return pair(types.toString(), "FileType x" + data.getJSONArray("fileTypes").length());
        }
        String note = CHECKLISTS.contains(endpoint) ? ", visit to site '" + siteField(stored) + "'" : "";
        return pair(reply("Success"), "Success" + note + ", " + parts.size() + " parts");
    }

    /**
     * The MDSiteMaster.action reply: the sites of the role, each with visits counted from the
     * checklists received for it, the questions of their customers for that role, cycle time,
     * settings, the default answers of those sites, and Reply.
     */
    private JSONObject siteMaster(boolean known, String role) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray questions = new JSONArray();
        JSONArray cycleTime = new JSONArray();
        JSONArray defaults = new JSONArray();
        JSONArray settings = new JSONArray();
        String reply = "Unregister";
        if (known) {
            Map<String, String> customers = new HashMap<String, String>();
            JSONArray customerList = data.getJSONArray("customers");
            for (int i = 0; i < customerList.length(); i++) {
                JSONObject c = customerList.getJSONObject(i);
                customers.put(c.getString("CustomerId"), c.getString("Customer"));
            }
            Set<String> custIds = new LinkedHashSet<String>();
            Set<String> siteIds = new LinkedHashSet<String>();
            JSONArray sites = data.getJSONArray("sites");
            for (int i = 0; i < sites.length(); i++) {
                JSONObject s = sites.getJSONObject(i);
                if (!s.getString("Role").equals(role)) {
                    continue;
                }
                int minVisit = Integer.parseInt(s.getString("MinVisit"));
                int done = visitsDone(s.getString("SiteId"), s.getString("SiteName"));
                JSONObject row = new JSONObject();
                for (String key : new String[]{"SiteName", "SiteAddress", "AtmId", "CustomerId",
                        "SiteId", "CycleName", "Lat", "Lon", "Role", "MinDuration", "MinVisit", "SiteType"}) {
                    row.put(key, s.getString(key));
                }
                String customer = customers.get(s.getString("CustomerId"));
                row.put("Customer", customer == null ? "" : customer);
                row.put("VisitDone", String.valueOf(done));
                row.put("VisitRemaining", String.valueOf(Math.max(0, minVisit - done)));
                row.put("CompleteFlag", done >= minVisit ? COMPLETE : NOT_COMPLETE);
                results.put(row);
                custIds.add(s.getString("CustomerId"));
                siteIds.add(s.getString("SiteId"));
            }
            JSONArray allQuestions = data.getJSONArray("questions");
            for (int i = 0; i < allQuestions.length(); i++) {
                JSONObject q = allQuestions.getJSONObject(i);
                if (custIds.contains(q.getString("CustId")) && q.getString("RoleName").equals(role)) {
                    questions.put(question(q));
                }
            }
            JSONArray cycles = data.getJSONArray("cycleTime");
            for (int i = 0; i < cycles.length(); i++) {
                JSONObject c = cycles.getJSONObject(i);
                cycleTime.put(new JSONObject().put("id", c.getString("id"))
                        .put("from", c.getString("start")).put("to", c.getString("end")));
            }
            settings = data.getJSONArray("settings");
            JSONArray allDefaults = data.getJSONArray("defaults");
            for (int i = 0; i < allDefaults.length(); i++) {
                if (siteIds.contains(allDefaults.getJSONObject(i).getString("DefaultSiteId"))) {
                    defaults.put(allDefaults.getJSONObject(i));
                }
            }
            reply = results.length() == 0 ? NO_SITES : SITES_OK;
        }
        return new JSONObject().put("results", results).put("QuestionWithAnswer", questions)
                .put("CycleTime", cycleTime).put("setting", settings).put("DefaultValue", defaults)
                .put("Reply", reply);
    }

    /** One QuestionWithAnswer entry; "sub" holds its answers as a JSON string. */
    private static JSONObject question(JSONObject q) throws JSONException {
        JSONArray answers = new JSONArray();
        JSONArray list = q.getJSONArray("answers");
        for (int j = 0; j < list.length(); j++) {
            JSONObject a = list.getJSONObject(j);
            answers.put(new JSONObject().put("QuestionsAnsweretypeid", a.getString("id"))
                    .put("QuestionsAnswertypevalue", a.getString("value"))
                    .put("QuestionsImageFlag", a.getString("image")));
        }
        String sub = new JSONObject().put("QuestionsAnswer", answers).toString();
        // "SiteId" is read by DynamicQuestionHKNewActivity's fetch into the same column that
        // ViewSiteActivity fills with the customer id, so it carries the customer id too.
        return new JSONObject().put("id", q.getString("id")).put("value", q.getString("value"))
                .put("CustId", q.getString("CustId")).put("RoleName", q.getString("RoleName"))
                .put("SiteId", q.getString("CustId")).put("sub", sub);
    }

    /** Checklists kept for a site; the app names the site by its id or by its name. */
    private int visitsDone(String siteId, String siteName) {
        int done = 0;
        for (String endpoint : CHECKLISTS) {
            List<Map<String, String>> list = kept.get(endpoint);
            if (list == null) {
                continue;
            }
            for (Map<String, String> fields : list) {
                String site = siteField(fields);
                if (site.equals(siteId) || site.equals(siteName)) {
                    done++;
                }
            }
        }
        return done;
    }

    private static String siteField(Map<String, String> fields) {
        String site = value(fields, "SiteId");
        return site.isEmpty() ? value(fields, "siteId") : site;
    }

    /**
     * Keeps a request: its fields in memory, its files and a JSON record of its fields under the
     * received folder, named by a running number.
     */
    private Map<String, String> keep(String endpoint, List<Part> parts)
            throws IOException, JSONException {
        int number = ++sequence;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        JSONArray record = new JSONArray();
        for (int k = 0; k < parts.size(); k++) {
            Part part = parts.get(k);
            String value = part.value;
            if (part.fileName != null) {
                File file = new File(receivedDir, String.format("%04d-%d-%s", number, k,
                        safeName(part.fileName.isEmpty() ? part.name + ".bin" : part.fileName)));
                Files.write(file.toPath(), part.bytes);
                value = file.getAbsolutePath();
            }
            String name = part.name;
            for (int n = 2; fields.containsKey(name); n++) {
                name = part.name + "#" + n;
            }
            fields.put(name, value);
            record.put(new JSONObject().put("name", name).put("value", value));
        }
        JSONObject json = new JSONObject().put("endpoint", endpoint).put("fields", record);
        Files.write(new File(receivedDir, String.format("%04d-%s.json", number, safeName(endpoint)))
                .toPath(), json.toString(2).getBytes(UTF8));
        List<Map<String, String>> list = kept.get(endpoint);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            kept.put(endpoint, list);
        }
        list.add(fields);
        return fields;
    }

    // ----------------------------------------------------------------------------------------
    // Small helpers: replies, field access, body parsing

    private static String reply(String text) throws JSONException {
        return new JSONObject().put("results",
                new JSONArray().put(new JSONObject().put("Reply", text))).toString();
    }

    private static String[] pair(String body, String summary) {
        return new String[]{body, summary};
    }

    /** "//MDQueryLimitedMasters.action" and "/MDQueryLimitedMasters.action" are the same. */
    private static String endpointName(String path) {
        return path.replaceFirst("^/+", "");
    }

    private static String value(Map<String, String> fields, String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> firstValues(List<Part> parts) {
        Map<String, String> fields = new HashMap<String, String>();
        for (Part part : parts) {
            if (part.fileName == null && !fields.containsKey(part.name)) {
                fields.put(part.name, part.value);
            }
        }
        return fields;
    }

    private static String safeName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return base.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    static List<Part> parseForm(byte[] raw) {
        List<Part> parts = new ArrayList<Part>();
        for (String pair : new String(raw, UTF8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            parts.add(new Part(decode(name), decode(value), null, null));
        }
        return parts;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as sent
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: text fields and binary file parts, in the order sent. */
    static List<Part> parseMultipart(byte[] raw, String contentType) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = unquote(param.substring("boundary=".length()));
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        // With a CRLF in front, every delimiter (the first one too) reads CRLF "--" boundary.
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(LATIN1);
        byte[] headerEnd = "\r\n\r\n".getBytes(LATIN1);

        List<Part> parts = new ArrayList<Part>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            int contentStart = headersEnd + headerEnd.length;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) {
                break;
            }
            String name = "";
            String fileName = null;
            for (String line : new String(body, start, headersEnd - start, UTF8).split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) {
                    continue;
                }
                for (String param : line.substring(line.indexOf(':') + 1).split(";")) {
                    param = param.trim();
                    if (param.startsWith("name=")) {
                        name = unquote(param.substring(5));
                    } else if (param.startsWith("filename=")) {
                        fileName = unquote(param.substring(9));
                    }
                }
            }
            byte[] content = Arrays.copyOfRange(body, contentStart, next);
            parts.add(fileName != null ? new Part(name, null, fileName, content)
                    : new Part(name, new String(content, UTF8), null, null));
            pos = next;
        }
        return parts;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
