package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Google Drive (the Drive v3 REST API) for the backup screens (GoogleDriveBackup,
 * DriveImportFragment). A small HTTP server on 127.0.0.1 (JDK server, org.json), started from the test side,
 * never from Android code; files are kept in memory and no Google account or token is checked.
 * Point the program at it with the system property tvguide.drive.url (= url()), which
 * app.ui.DriveHost reads where the Drive client is built.
 *
 * Only the calls the code makes: files.list (GET drive/v3/files: id, name, createdTime, parents),
 * files.create and files.update with content (POST / PATCH upload/drive/v3/files[/ID], uploadType
 * multipart or resumable, PATCH also as POST with X-HTTP-Method-Override; gzip bodies), files.get
 * with alt=media (GET [download/]drive/v3/files/ID) and files.delete (DELETE drive/v3/files/ID). close() stops it.
 */
public final class DriveServer implements AutoCloseable {
    /** One stored file: its metadata as Drive returns it, and its content. */
    private static final class StoredFile {
        final JSONObject meta;
        byte[] content = new byte[0];

        StoredFile(JSONObject meta) {
            this.meta = meta;
        }
    }

    private static final Pattern FILE = Pattern.compile("/(upload/|download/)?drive/v3/files(?:/([^/?]+))?");

    private final HttpServer http;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Resumable uploads begun (upload_id -> file id, and the metadata sent with the start). */
    private final Map<String, String> uploads = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private DriveServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
    }

    /** Starts an empty Drive on a free port. */
    public static DriveServer start() throws IOException {
        return new DriveServer(0);
    }

    /** The root URL for the Drive client (ends with '/'). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The names of the stored files, in the order they were made. */
    public synchronized List<String> fileNames() {
        List<String> names = new ArrayList<>();
        for (StoredFile f : files.values()) names.add(f.meta.optString("name"));
        return names;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher m = FILE.matcher(exchange.getRequestURI().getPath());
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            byte[] body = readAll("gzip".equalsIgnoreCase(encoding) ? new java.util.zip.GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
            if (!m.matches()) {
                send(exchange, 404, new JSONObject().put("error", "not a Drive v3 files call"));
                return;
            }
            boolean upload = "upload/".equals(m.group(1));
            String id = m.group(2);
            synchronized (this) {
                if (upload) {
                    upload(exchange, method, id, query, body);
                } else if (id == null && method.equals("GET")) {
                    JSONArray list = new JSONArray();
                    for (StoredFile f : files.values()) {
                        String space = query.get("spaces");
                        if (space == null || f.meta.optJSONArray("parents") != null && f.meta.getJSONArray("parents").toString().contains(space)) {
                            list.put(f.meta);
                        }
                    }
                    send(exchange, 200, new JSONObject().put("files", list));
                } else if (id != null && !files.containsKey(id)) {
                    send(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "File not found: " + id)));
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    sendBytes(exchange, 200, "application/octet-stream", files.get(id).content);
                } else if (method.equals("GET")) {
                    send(exchange, 200, files.get(id).meta);
                } else if (method.equals("DELETE")) {
                    files.remove(id);
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else {
                    send(exchange, 405, new JSONObject().put("error", "method " + method));
                }
            }
        } catch (JSONException | RuntimeException e) {
            sendBytes(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** files.create / files.update with content: multipart in one request, or resumable in two. */
    private void upload(HttpExchange exchange, String method, String id, Map<String, String> query, byte[] body) throws IOException, JSONException {
        String type = query.get("uploadType");
        String uploadId = query.get("upload_id");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("resumable".equals(type) && uploadId == null) {
            // The start: metadata only; the content follows at the address given back.
            StoredFile file = store(id, body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8)));
            String newUpload = "u" + ids.incrementAndGet();
            uploads.put(newUpload, file.meta.getString("id"));
            exchange.getResponseHeaders().add("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + newUpload);
            sendBytes(exchange, 200, "application/json", new byte[0]);
        } else if (uploadId != null) {
            StoredFile file = files.get(uploads.remove(uploadId));
            if (file == null) {
                send(exchange, 404, new JSONObject().put("error", "unknown upload"));
                return;
            }
            file.content = body;
            send(exchange, 200, file.meta);
        } else if ("multipart".equals(type) && contentType != null && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = text.split(Pattern.quote(boundary));
            JSONObject meta = new JSONObject(partBody(parts[1]));
            StoredFile file = store(id, meta);
            file.content = partBody(parts[2]).getBytes(StandardCharsets.ISO_8859_1);
            send(exchange, 200, file.meta);
        } else {
            StoredFile file = store(id, new JSONObject());
            file.content = body;
            send(exchange, 200, file.meta);
        }
    }

    /** A new file (id null) or the file [id] with [meta]'s fields set. */
    private StoredFile store(String id, JSONObject meta) throws JSONException {
        StoredFile file = id == null ? null : files.get(id);
        if (file == null) {
            String newId = id != null ? id : "f" + ids.incrementAndGet();
            JSONObject m = new JSONObject().put("kind", "drive#file").put("id", newId).put("createdTime", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
            file = new StoredFile(m);
            files.put(newId, file);
        }
        for (java.util.Iterator<String> keys = meta.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id")) file.meta.put(key, meta.get(key));
        }
        return file;
    }

    /** The body of one multipart part (after its headers' blank line, without the closing CRLF). */
    private static String partBody(String part) {
        int start = part.indexOf("\r\n\r\n");
        String b = start < 0 ? part : part.substring(start + 4);
        return b.endsWith("\r\n") ? b.substring(0, b.length() - 2) : b;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        sendBytes(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
