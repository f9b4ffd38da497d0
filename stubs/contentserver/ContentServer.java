package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's content server, which can't be had here. It answers the app's three
 * actions (get_all_gods, get_category_data, get_data_details) from content.json beside this file,
 * looking up the ids it is sent, and serves the files of media/ under /media/. "result" is "true"
 * with the data found, else "false".
 */
public class ContentServer {

    static final File DIR = new File("stubs/contentserver");

    final HttpServer server;
    final JSONObject content;

    ContentServer(HttpServer server, JSONObject content) {
        this.server = server;
        this.content = content;
    }

    /** Listens on 127.0.0.1 at the given port (0: any free one). */
    public static ContentServer start(int port) throws IOException, JSONException {
        JSONObject content = new JSONObject(new String(Files.readAllBytes(new File(DIR, "content.json").toPath()), "UTF-8"));
        final ContentServer contentServer = new ContentServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), content);
        contentServer.server.createContext("/", exchange -> contentServer.handle(exchange));
        contentServer.server.start();
        return contentServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.startsWith("/media/")) {
            File file = new File(DIR, "media/" + new File(path).getName());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            status = file.isFile() ? 200 : 404;
        } else {
            try {
                body = answer(query(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JSONObject answer(Map<String, String> query) throws JSONException {
        JSONArray entries = content.getJSONArray("entries");
        Object data = null;
        String action = String.valueOf(query.get("action"));
        if (action.equals("get_all_gods")) {
            data = content.getJSONArray("gods");
        } else if (action.equals("get_category_data")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getString("god_id").equals(query.get("god_id"))
                        && entry.getString("category_id").equals(query.get("category_id"))) {
                    list.put(new JSONObject().put("data_id", entry.getString("data_id"))
                            .put("data_title", entry.getString("data_title")));
                }
            }
            data = list.length() > 0 ? list : null;
        } else if (action.equals("get_data_details")) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getString("god_id").equals(query.get("god_id"))
                        && entry.getString("data_id").equals(query.get("data_id"))) {
                    data = entry;
                }
            }
        }
        JSONObject reply = new JSONObject().put("result", data == null ? "false" : "true");
        return data == null ? reply : reply.put("data", data);
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return query;
    }
}
