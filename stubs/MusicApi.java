// Stand-in for the music API, serving the app's charts, searches, streams and artwork on this machine.
// Run: java stubs/MusicApi.java TRACKS_FILE (its format: README.md).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;

public class MusicApi {
    static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static List<String[]> tracks = new ArrayList<>();
    static File folder;

    public static void main(String[] args) throws IOException {
        File file = new File(args[0]).getAbsoluteFile();
        folder = file.getParentFile();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.isBlank()) tracks.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", MusicApi::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) ids.add(i);
        String kind = query.getOrDefault("kind", ""), q = query.getOrDefault("q", "").toLowerCase();
        String[] parts = path.split("/");
        byte[] body = null;
        if (path.equals("/charts") && (kind.equals("top") || kind.equals("trending"))) {
            ids.sort(kind.equals("top") ? Comparator.comparing((Integer i) -> -Long.parseLong(tracks.get(i)[2]))
                    : Comparator.comparing((Integer i) -> tracks.get(i)[3]).reversed());
            body = collection(ids, query, true);
        } else if (path.equals("/search/tracks")) {
            ids.removeIf(i -> !(tracks.get(i)[0] + "\n" + tracks.get(i)[1]).toLowerCase().contains(q));
            body = collection(ids, query, false);
        } else if (path.matches("/tracks/\\d+/(stream|artwork)") && Integer.parseInt(parts[2]) < tracks.size()) {
            String name = tracks.get(Integer.parseInt(parts[2]))[parts[3].equals("stream") ? 4 : 5];
            body = Files.readAllBytes(new File(folder, name).toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    static byte[] collection(List<Integer> ids, Map<String, String> query, boolean wrapped) throws IOException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        StringJoiner json = new StringJoiner(",", "{\"collection\":[", "]}");
        for (int n = 0; n < ids.size() && n < limit; n++) {
            String[] t = tracks.get(ids.get(n));
            String uri = BASE + "/tracks/" + ids.get(n);
            String track = "{\"title\":" + quote(t[0]) + ",\"artwork_url\":" + quote(uri + "/artwork")
                    + ",\"uri\":" + quote(uri) + ",\"user\":{\"username\":" + quote(t[1]) + "}}";
            json.add(wrapped ? "{\"track\":" + track + "}" : track);
        }
        return json.toString().getBytes("UTF-8");
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
