/*
 * Stand-in for the EvneDorApiServer, the file server that the share screens talk to, which can't
 * be had: a small HTTP file server on this machine. Files are kept per list id in <folder>/<id>/.
 *   POST /EvneDorApiServer/Files                      form field id: that id's list as JSON
 *   POST /EvneDorApiServer/Files?upload=true&id=N     stores each part of the multipart field "files"
 *   GET  /EvneDorApiServer/filelist/N/image/NAME      sends an image (.jpg, .png); /video/ a video (.mp4, .avi)
 * Anything else is 404. Run: java fileserver.EvneDorApiServer PORT FOLDER
 */
package fileserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvneDorApiServer {
    private static final Pattern FILE = Pattern.compile("/EvneDorApiServer/filelist/(\\w+)/(image|video)/([^/]+)");
    private static final Pattern ID = Pattern.compile("\\w+");
    private final File root;

    private EvneDorApiServer(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("EvneDorApiServer on port " + server.getAddress().getPort() + ", files in " + args[1]);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new EvneDorApiServer(root)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Matcher file = FILE.matcher(path);
            if ("GET".equals(exchange.getRequestMethod()) && file.matches()
                    && kind(file.group(3)).equals(file.group(2))) {
                File found = new File(new File(root, file.group(1)), file.group(3));
                if (found.isFile()) {
                    send(exchange, 200, Files.readAllBytes(found.toPath()));
                    return;
                }
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/EvneDorApiServer/Files")) {
                byte[] body = readAll(exchange.getRequestBody());
                if ("true".equals(query.get("upload"))) {
                    upload(exchange, query.get("id"), body);
                } else {
                    list(exchange, form(new String(body, StandardCharsets.UTF_8)).get("id"));
                }
                return;
            }
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, String id) throws IOException {
        if (id == null || !ID.matcher(id).matches()) {
            send(exchange, 400, "no id".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", id);
        List<String> images = new ArrayList<>(), videos = new ArrayList<>();
        String[] names = new File(root, id).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (kind(name).equals("image")) {
                    images.add(name);
                } else if (kind(name).equals("video")) {
                    videos.add(name);
                }
            }
        }
        answer.put("imageFileList", images);
        answer.put("videoFileList", videos);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange, String id, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (id == null || !ID.matcher(id).matches() || !boundary.find()) {
            send(exchange, 400, "not a multipart upload with an id".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File folder = new File(root, id);
        folder.mkdirs();
        int stored = 0;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with "--boundary"; with a CRLF in front each delimiter looks the same
        byte[] data = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("files") && filename.find()) {
                String base = new File(filename.group(1)).getName();
                if (!base.isEmpty() && !base.startsWith(".")) {
                    Files.write(new File(folder, base).toPath(),
                            Arrays.copyOfRange(data, headersEnd + 4, next));
                    stored++;
                }
            }
            start = next;
        }
        send(exchange, 200, ("{\"stored\":" + stored + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static String kind(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
            return "image";
        }
        return lower.endsWith(".mp4") || lower.endsWith(".avi") ? "video" : "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
