/*
 * Stand-in for the maker's servers, which can't be had here: a small HTTP server on 127.0.0.1 and
 * a free port that answers the requests the app's own network code sends. Its answers are computed
 * from the data files in data/ beside it. The start command and the tests start it; start() points
 * the app's hosts (the system property app.host) at it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static String url;

    private StandInServer() {
    }

    /**
     * Starts the server once and returns its address, such as http://127.0.0.1:40123.
     */
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            Accounts.register(server);
            VodData.register(server);
            EpgData.register(server);
            MovieData.register(server);
            LiveData.register(server);
            TopicData.register(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("app.host", url);
        return url;
    }

    /**
     * Handles a path; an exception in the handler answers 500.
     */
    static void route(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * The query and form parameters of the request.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString(StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers {"code":code,"msg":msg,"data":data}.
     */
    static void reply(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("msg", msg);
        if (data != null) {
            root.add("data", data);
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The list answer that the app's parsers read: data.data_list and data.total_quantity.
     */
    static JsonObject page(JsonArray items, int total) {
        JsonObject data = new JsonObject();
        data.add("data_list", items);
        data.addProperty("total_quantity", total);
        return data;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A data file of data/ beside this file (or of the folder that the system property
     * standin.data names).
     */
    static File dataFile(String name) {
        return new File(System.getProperty("standin.data", "stubs/standin/data"), name);
    }

    static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8));
    }
}
