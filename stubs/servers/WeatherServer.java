// Stand-in for the app's weather server: answers the tileset JSON of each forecast type, the
// lake-temperature tile JSON and the base map list on 127.0.0.1. It serves no tiles.
// Run: java stubs/servers/WeatherServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Small HTTP server for the urls the app fetches; forecast times come from the clock at each
 * request.
 */
public class WeatherServer {
    static final String[] NAMES = {"wind", "wave", "precipitation", "pressure", "temperature", "gust"};
    static String base;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        System.out.println("WeatherServer listening on " + base);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = answer(exchange.getRequestURI().getPath());
        byte[] bytes = (body != null ? body : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body != null ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON text for a path, or null when the path is unknown. */
    static String answer(String path) {
        for (String name : NAMES) {
            if (path.equals("/grib/" + name + ".json")) {
                return gribTileset(name);
            }
        }
        if (path.equals("/laketemp/tiles.json")) {
            return "{\"tilejson\":\"2.2.0\",\"tiles\":[\"" + base + "laketemp/{z}/{x}/{y}.pbf\"],"
                    + "\"minzoom\":0,\"maxzoom\":10}";
        }
        if (path.equals("/basemaps/sources.json")) {
            return "{\"sources\":[" + baseMap("light", "Light") + "," + baseMap("dark", "Dark") + "]}";
        }
        return null;
    }

    static String baseMap(String key, String name) {
        return "{\"key\":\"" + key + "\",\"name\":\"" + name + "\",\"style\":\"" + base + "basemaps/"
                + key + "/style.json\"}";
    }

    /** Predictions every 3 hours from the latest 6-hour UTC cycle to 120 hours on. */
    static String gribTileset(String name) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime cycle = now.truncatedTo(ChronoUnit.HOURS).withHour(now.getHour() / 6 * 6);
        String model = name.equals("wave") ? "ww3" : "gfs";
        StringBuilder predictions = new StringBuilder();
        for (int hour = 0; hour <= 120; hour += 3) {
            long seconds = cycle.plusHours(hour).toEpochSecond();
            predictions.append(hour > 0 ? "," : "")
                    .append(String.format("[\"%d\",\"%03d\",\"%s\"]", seconds, hour, model));
        }
        return "{\"updateTime\":\"" + cycle.format(DateTimeFormatter.ofPattern("yyyyMMddHH"))
                + "\",\"tiles\":[\"" + base + "grib/" + name + "/{z}/{x}/{y}.pbf\"],"
                + "\"predictions\":[" + predictions + "]}";
    }
}
