// Stand-in for the app's backend API server (that server can't be had): a small working HTTP
// server on 127.0.0.1 that answers the app's API paths from an in-memory store seeded from
// seed.json. Each endpoint is a Handler registered under its path by the *Endpoints classes.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class ApiServer {

    /** Answers one endpoint; the returned JSON is the whole answer body. */
    public interface Handler {
        JsonElement handle(Request request);
    }

    /** One call: its method, path, merged query and form parameters, and the token's user. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        private final ApiServer server;

        Request(String method, String path, Map<String, String> params, ApiServer server) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.server = server;
        }

        /** The parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** The parameter, or the fallback when it is missing or empty. */
        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** The access token: ApiUrls puts it into every URL's query as "access_token", and some forms carry it too. */
        public String token() {
            return params.get("access_token");
        }

        /** The users row whose "access_token" is this call's token, or null. */
        public JsonObject user() {
            return server.userByToken(token());
        }
    }

    public static final String SEED = "stubs/server/apiserver/seed.json";

    /** The data: one array per section of seed.json. Handlers run one at a time, holding its lock. */
    public final JsonObject store;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private HttpServer server;

    public ApiServer() {
        try {
            store = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        StartEndpoints.register(this);
        MainEndpoints.register(this);
        FeedEndpoints.register(this);
        PayEndpoints.register(this);
        HomeEndpoints.register(this);
        FriendEndpoints.register(this);
        AddressEndpoints.register(this);
        FootprintEndpoints.register(this);
        GroupEndpoints.register(this);
        TeacherEndpoints.register(this);
    }

    /** path is the part after the base URL, e.g. "group/detail". */
    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A section of the store, e.g. table("groups"). */
    public JsonArray table(String name) {
        return store.getAsJsonArray(name);
    }

    /** The users row whose "access_token" equals the token, or null. */
    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement row : table("users")) {
            JsonElement rowToken = row.getAsJsonObject().get("access_token");
            if (rowToken != null && token.equals(rowToken.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes and keeps a new 4-digit code for the phone (the code-sending endpoint's SMS). */
    public synchronized String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.put(phone, code);
        return code;
    }

    /** The last code sent to the phone, or null: what the phone's SMS would show. */
    public synchronized String codeSentTo(String phone) {
        return sentCodes.get(phone);
    }

    /** The envelope {"error":"0","msg":"","data":data}. */
    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", "0");
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer;
    }

    /** An error answer {"error":error,"msg":msg}. */
    public static JsonObject fail(String error, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("msg", msg);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Handler handler = handlers.get(path);
            if (handler == null) {
                status = 404;
                body = fail("404", "no endpoint " + path).toString();
            } else {
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
                parseBody(exchange, params);
                synchronized (this) {
                    body = handler.handle(new Request(exchange.getRequestMethod(), path, params, this)).toString();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = fail("500", String.valueOf(e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parseBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] bytes = readAll(exchange.getRequestBody());
        if (type == null || bytes.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(bytes, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            // Loosely: each part's name and text; a file part gives its file name.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String name = attribute(head, "name");
                if (name == null) {
                    continue;
                }
                String fileName = attribute(head, "filename");
                String value = fileName != null ? fileName : part.substring(split + 4).replaceAll("\r\n$", "");
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
