// Stand-in for the platform's server: serves a data folder over HTTP (the README's "The data folder" describes it).
package com.brinerio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class StubServer {

    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> headers;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final File dataDir;
    private final File receivedDir;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, List<Object>> received = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    private HttpServer server;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        this.receivedDir = new File(dataDir, "received");
    }

    /** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. Clears received/. */
    public synchronized int start(int port) throws IOException {
        File[] old = receivedDir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            if (f.getName().endsWith(".json")) {
                f.delete();
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** What was posted since start, by kind: "feedback", "records", "functions", "forms". */
    public synchronized List<Object> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <data folder> [port]");
            System.exit(2);
        }
        StubServer stub = new StubServer(new File(args[0]));
        stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(stub.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(method, path, query, Collections.unmodifiableMap(headers), body));
            Map<String, String> params = form(query);
            String type = headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            route(ex, method, path, params, headers.get("Authorization"));
        } catch (HttpError e) {
            sendJson(ex, e.status, error(e.status, e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> params, String auth) throws IOException {
        List<String> seg = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
        for (String s : seg) {
            if (s.equals("..") || s.equals(".") || s.contains("\\")) {
                throw new HttpError(400, "Bad path " + path);
            }
        }
        boolean post = method.equals("POST");
        if (!post && !method.equals("GET")) {
            throw new HttpError(405, method + " not allowed");
        }
        if (post && path.equals("/signin")) {
            Map<String, Object> user = userWhere("email", params.get("email"));
            if (user == null || !String.valueOf(user.get("password")).equals(params.get("password"))) {
                throw new HttpError(401, "Wrong email or password");
            }
            sendJson(ex, 200, map("token", user.get("token"), "email", user.get("email")));
            return;
        }
        boolean isFile = seg.size() == 6 && seg.get(0).equals("file") && seg.get(5).equals("download");
        // An image of a page's image library, fetched like a file by image loaders that send no token.
        boolean isPageImage = seg.size() == 7 && seg.get(0).equals("api") && seg.get(1).equals("v2") && seg.get(4).equals("page") && seg.get(6).equals("pageImage");
        if ((isFile || isPageImage) && !post) {
            String name = params.get(isFile ? "filepath" : "name");
            File file = new File(isFile ? appDir(seg.get(1), seg.get(2)) : appDir(seg.get(2), seg.get(3)), "files/" + name);
            if (name == null || name.contains("/") || name.contains("\\") || !file.isFile()) {
                throw new HttpError(404, "No file " + name);
            }
            String mime = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, mime == null ? "application/octet-stream" : mime, Files.readAllBytes(file.toPath()));
            return;
        }
        if (seg.get(0).equals("api")) {
            String token = params.remove("access_token");
            Map<String, Object> user = userWhere("token", auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : token);
            if (user == null && !(post && path.equals("/api/feedback"))) {
                throw new HttpError(401, "Not signed in");
            }
            if (api(ex, seg.subList(1, seg.size()), post, params, user)) {
                return;
            }
        }
        throw new HttpError(404, "No endpoint " + method + " " + path);
    }

    private boolean api(HttpExchange ex, List<String> seg, boolean post, Map<String, String> params, Map<String, Object> user) throws IOException {
        int n = seg.size();
        String first = n == 0 ? "" : seg.get(0);
        if (n == 1 && !post && first.equals("user")) {
            sendJson(ex, 200, map("email", user.get("email"), "name", user.get("name"), "emailAddresses", user.get("emailAddresses")));
        } else if (n == 1 && !post && (first.equals("portal") || first.equals("applications"))) {
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(dataFile(first + ".json").toPath()));
        } else if (n == 1 && post && first.equals("feedback")) {
            Map<String, Object> entry = new LinkedHashMap<>(params);
            entry.put("user", user == null ? null : user.get("email"));
            store("feedback", entry);
            sendJson(ex, 200, map("code", 0, "message", "Feedback received"));
        } else if (n >= 3) {
            String owner = seg.get(0), app = seg.get(1), kind = seg.get(2);
            File dir = appDir(owner, app);
            if (n == 3 && !post && kind.equals("sections")) {
                send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file(dir, "sections.json").toPath()));
            } else if (n == 3 && post && kind.equals("editaccess")) {
                store("editaccess", map("owner", owner, "app", app, "user", user.get("email")));
                sendJson(ex, 200, map("code", 0, "message", "Edit access enabled"));
            } else if (n == 4 && !post && kind.equals("page")) {
                sendJson(ex, 200, page(dir, seg.get(3)));
            } else if (n == 4 && kind.equals("form")) {
                String link = seg.get(3);
                if (!post) {
                    send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file(dir, "forms/" + link + ".html").toPath()));
                    return true;
                }
                file(dir, "forms/" + link + ".html");
                Map<String, Object> entry = map("owner", owner, "app", app, "form", link, "values", new LinkedHashMap<>(params));
                for (String report : reportLinks(dir)) {
                    if (link.equals(report(owner, app, report).get("baseFormLinkName"))) {
                        entry.put("ID", addRecord(owner, app, report, params));
                    }
                }
                store("forms", entry);
                // Accepted: the browser is sent back to the empty form, marked zc_Submitted=<the new record's ID>.
                ex.getResponseHeaders().set("Location", "/api/" + String.join("/", owner, app, "form", link) + "?access_token="
                        + URLEncoder.encode(String.valueOf(user.get("token")), StandardCharsets.UTF_8) + "&zc_Submitted=" + Objects.toString(entry.get("ID"), ""));
                sendJson(ex, 303, map("code", 3000, "message", "Data Added Successfully", "ID", entry.get("ID")));
            } else if (n == 4 && post && kind.equals("function")) {
                String name = seg.get(3);
                byte[] answer = Files.readAllBytes(file(dir, "functions/" + name + ".json").toPath());
                store("functions", map("owner", owner, "app", app, "function", name, "args", new LinkedHashMap<>(params)));
                send(ex, 200, "application/json; charset=utf-8", answer);
            } else if (kind.equals("report") && n >= 4) {
                return report(ex, seg, post, params, dir);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean report(HttpExchange ex, List<String> seg, boolean post, Map<String, String> params, File dir) throws IOException {
        int n = seg.size();
        String owner = seg.get(0), app = seg.get(1), link = seg.get(3);
        if (n == 4 && !post) {
            sendJson(ex, 200, matching(report(owner, app, link), params));
        } else if (n == 5 && !post && seg.get(4).equals("pivot")) {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file(dir, "pivots/" + link + ".html").toPath()));
        } else if (n == 5 && post && seg.get(4).equals("records")) {
            long id = addRecord(owner, app, link, params);
            sendJson(ex, 200, map("code", 3000, "ID", id));
        } else if (n == 7 && !post && seg.get(4).equals("records") && seg.get(6).equals("pdf")) {
            send(ex, 200, "application/pdf", recordPdf(report(owner, app, link), seg.get(5)));
        } else if (n == 7 && post && seg.get(4).equals("records") && seg.get(6).equals("delete")) {
            List<Object> records = records(owner, app, link);
            if (!records.removeIf(r -> String.valueOf(((Map<?, ?>) r).get("ID")).equals(seg.get(5)))) {
                throw new HttpError(404, "No record " + seg.get(5));
            }
            store("records", map("op", "delete", "owner", owner, "app", app, "report", link, "ID", Long.parseLong(seg.get(5))));
            sendJson(ex, 200, map("code", 3000, "message", "Record deleted"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The report with only the records that hold the search text "ZCPageSearchText" in any value (ignoring case) and
     * the given value in each field named by a parameter; other parameters are ignored.
     */
    private static Map<String, Object> matching(Map<String, Object> report, Map<String, String> params) {
        Map<String, Object> answer = new LinkedHashMap<>(report);
        List<Object> records = new ArrayList<>();
        for (Object r : (List<?>) report.getOrDefault("records", Collections.emptyList())) {
            Map<?, ?> values = (Map<?, ?>) ((Map<?, ?>) r).get("values");
            String search = params.get("ZCPageSearchText");
            boolean keep = search == null || values.values().stream()
                    .anyMatch(v -> String.valueOf(v).toLowerCase().contains(search.toLowerCase()));
            for (Map.Entry<String, String> param : params.entrySet()) {
                keep &= !values.containsKey(param.getKey()) || String.valueOf(values.get(param.getKey())).equals(param.getValue());
            }
            if (keep) {
                records.add(r);
            }
        }
        answer.put("records", records);
        return answer;
    }

    /** A one-page PDF listing the record's values under the report's name, a "displayName: value" line per field. */
    private static byte[] recordPdf(Map<String, Object> report, String id) {
        Map<?, ?> values = null;
        for (Object r : (List<?>) report.getOrDefault("records", Collections.emptyList())) {
            if (String.valueOf(((Map<?, ?>) r).get("ID")).equals(id)) {
                values = (Map<?, ?>) ((Map<?, ?>) r).get("values");
            }
        }
        if (values == null) {
            throw new HttpError(404, "No record " + id);
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 770 Td 18 TL");
        List<String> lines = new ArrayList<>(List.of(String.valueOf(report.get("reportName"))));
        for (Object f : (List<?>) report.get("fields")) {
            Map<?, ?> field = (Map<?, ?>) f;
            lines.add(field.get("displayName") + ": " + Objects.toString(values.get(field.get("fieldName")), ""));
        }
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[\\\\()]", "\\\\$0").replaceAll("[^\\x20-\\x7e]", "?")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private Map<String, Object> page(File dir, String link) throws IOException {
        File zml = new File(dir, "pages/" + link + ".zml");
        File source = zml.isFile() ? zml : file(dir, "pages/" + link + ".html");
        File flags = new File(dir, "pages/" + link + ".json");
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("type", zml.isFile() ? "ZML" : "HTML");
        page.put("content", read(source));
        if (flags.isFile()) {
            page.putAll(asMap(Json.parse(read(flags))));
        }
        return page;
    }

    private Map<String, Object> report(String owner, String app, String link) throws IOException {
        String key = owner + "/" + app + "/" + link;
        Map<String, Object> report = reports.get(key);
        if (report == null) {
            report = asMap(Json.parse(read(file(appDir(owner, app), "reports/" + link + ".json"))));
            reports.put(key, report);
        }
        return report;
    }

    @SuppressWarnings("unchecked")
    private List<Object> records(String owner, String app, String link) throws IOException {
        return (List<Object>) report(owner, app, link).computeIfAbsent("records", k -> new ArrayList<>());
    }

    private long addRecord(String owner, String app, String link, Map<String, String> values) throws IOException {
        List<Object> records = records(owner, app, link);
        long id = 1;
        for (Object r : records) {
            id = Math.max(id, ((Number) ((Map<?, ?>) r).get("ID")).longValue() + 1);
        }
        records.add(map("ID", id, "values", new LinkedHashMap<>(values)));
        store("records", map("op", "add", "owner", owner, "app", app, "report", link, "ID", id, "values", new LinkedHashMap<>(values)));
        return id;
    }

    private List<String> reportLinks(File dir) {
        List<String> links = new ArrayList<>();
        String[] names = new File(dir, "reports").list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".json")) {
                links.add(name.substring(0, name.length() - 5));
            }
        }
        Collections.sort(links);
        return links;
    }

    private void store(String kind, Object entry) throws IOException {
        List<Object> list = received.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(entry);
        receivedDir.mkdirs();
        Files.write(new File(receivedDir, kind + ".json").toPath(), Json.write(list).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userWhere(String key, String value) throws IOException {
        for (Object u : (List<Object>) asMap(Json.parse(read(dataFile("users.json")))).get("users")) {
            if (value != null && value.equals(((Map<?, ?>) u).get(key))) {
                return (Map<String, Object>) u;
            }
        }
        return null;
    }

    private File appDir(String owner, String app) {
        File dir = new File(dataDir, "apps/" + owner + "/" + app);
        if (!dir.isDirectory()) {
            throw new HttpError(404, "No application " + owner + "/" + app);
        }
        return dir;
    }

    private File dataFile(String name) {
        return file(dataDir, name);
    }

    private static File file(File dir, String name) {
        File f = new File(dir, name);
        if (!f.isFile()) {
            throw new HttpError(404, "No " + name);
        }
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalStateException("Not a JSON object");
        }
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.fail();
            }
            return v;
        }

        private Object value() {
            ws();
            char c = i < s.length() ? s.charAt(i) : 0;
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (!next('}')) {
                    do {
                        ws();
                        String k = string();
                        ws();
                        expect(':');
                        m.put(k, value());
                    } while (next(','));
                    expect('}');
                }
                return m;
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (!next(']')) {
                    do {
                        l.add(value());
                    } while (next(','));
                    expect(']');
                }
                return l;
            } else if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw fail();
            }
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                b.append(c);
            }
            expect('"');
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean next(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw fail();
            }
        }

        private IllegalStateException fail() {
            return new IllegalStateException("Bad JSON at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
