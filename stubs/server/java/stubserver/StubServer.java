package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.altania.net.NetMarket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement: a small HTTP server on 127.0.0.1 answering the paths of
 * NetMarket.NETAPI_URLS with {code, msg, data} (code 0 success, 1 failure with a message, 100
 * token invalid, 101 bad sign). It keeps its state in memory (Store), seeded from the files of
 * stubs/server/data/seed.
 * The app reaches it through the system property "caruu.server" (see OKHttpUitls.getBaseUrl).
 * Run alone: java stubserver.StubServer [port].
 */
public class StubServer {
    public static final int OK = 0, FAIL = 1, TOKEN_INVALID = 100, BAD_SIGN = 101;

    /** One request as the handlers see it: form fields, uploaded files and the signed-in user. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public Store.User user;

        public String get(String name) {
            return fields.get(name);
        }

        public String get(String name, String fallback) {
            String value = fields.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(fields.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** What a handler answers; data is turned into JSON as it is. */
    public static class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public interface Handler {
        Reply handle(Request request);
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "操作成功", data);
    }

    public static Reply ok(String msg, Object data) {
        return new Reply(OK, msg, data);
    }

    public static Reply fail(String msg) {
        return new Reply(FAIL, msg, null);
    }

    /** An ordered JSON object: obj("a", 1, "b", "x"). */
    public static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The page of a list the app asks for with pageNum (from 1), size items a page. The app's own
     * "pageCount" field repeats the number of pages it was told, so it is no page size.
     */
    public static <T> List<T> page(List<T> all, Request request, int size) {
        int from = Math.min(all.size(), (Math.max(1, request.getInt("pageNum", 1)) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** How many pages of size items a list of total items fills. */
    public static int pages(int total, int size) {
        return (total + size - 1) / size;
    }

    public final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer http;

    public StubServer() {
        store = new Store();
        AccountApi.register(this);
        HomeApi.register(this);
        StoreApi.register(this);
        WalletApi.register(this);
        MemberApi.register(this);
        CircleApi.register(this);
        SupportApi.register(this);
        MoveCodeApi.register(this);
        VehicleApi.register(this);
    }

    /** Serves NETAPI_URLS[index]; with auth the token header must name a signed-in user. */
    public void route(int index, boolean auth, Handler handler) {
        handlers.put(NetMarket.NETAPI_URLS[index], handler);
        needsUser.put(NetMarket.NETAPI_URLS[index], auth);
    }

    /** Serves a plain HTML page at a path. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (pages.containsKey(path)) {
                send(exchange, 200, "text/html; charset=utf-8", pages.get(path));
                return;
            }
            if (path.startsWith("/common/downloadImage")) {
                byte[] file = store.files.get(query(exchange, "fileId"));
                sendBytes(exchange, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no such path: " + path);
                return;
            }
            Request request = parse(exchange);
            Reply reply;
            synchronized (store) {
                if (request.get("sign") == null) {
                    reply = new Reply(BAD_SIGN, "签名非法", null);
                } else {
                    request.user = store.userOfToken(exchange.getRequestHeaders().getFirst("token"));
                    if (needsUser.get(path) && request.user == null) {
                        reply = new Reply(TOKEN_INVALID, "登录已失效，请重新登录", null);
                    } else {
                        reply = handler.handle(request);
                    }
                }
            }
            Map<String, Object> body = obj("code", reply.code, "msg", reply.msg, "data", reply.data);
            send(exchange, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<>();
        if (query != null) {
            decodeForm(query, fields);
        }
        return fields.get(name);
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> fields) {
        try {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        sendBytes(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.getBaseUrl());
    }
}
