/* Stand-in for the catalog, weather and city-search servers (not reachable here): one small HTTP
 * server on this machine's loopback that answers from the data files of a directory given by the
 * run. The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=getPort()), so requests arrive as absolute URLs and are routed by host and path:
 *   www.catalog.example/json.php                catalog.json as it is
 *   www.yr.no/place/forecast.xml                yr.xml (YR's forecast XML, Celsius)
 *   api.openweathermap.org/data/2.5/weather     owm_weather.json  } metric data, converted for
 *   api.openweathermap.org/data/2.5/forecast    owm_forecast.json } units=imperial or standard
 *   query.yahooapis.com/v1/public/yql           q "select * from weather.forecast ...": yahoo.json
 *                                               (Celsius data, converted unless u='c');
 *                                               q "select * from geo.places where text=...":
 *                                               the cities of cities.json whose name holds the text
 * Anything else is answered 404. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern YQL_TEXT = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern YQL_UNIT = Pattern.compile("u\\s*=\\s*'([cfCF])'");

    private final HttpServer server;
    private final File dataDir;

    private StandInServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port.
     */
    public static StandInServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StandInServer standIn = new StandInServer(httpServer, dataDir);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                standIn.answer(exchange);
            }
        });
        httpServer.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getRequestURI().getHost();
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String route = host + exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());

            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only");
            } else if ("www.catalog.example/json.php".equals(route)) {
                sendFile(exchange, "catalog.json", "application/json");
            } else if ("www.yr.no/place/forecast.xml".equals(route)) {
                sendFile(exchange, "yr.xml", "text/xml");
            } else if ("api.openweathermap.org/data/2.5/weather".equals(route)) {
                // Only the units parameter changes the answer here; any place parameters are
                // ignored and the same data file is served. OpenWeatherMap instead answers for the
                // place that the request names.
                sendOpenWeatherMap(exchange, "owm_weather.json", params.get("units"));
            } else if ("api.openweathermap.org/data/2.5/forecast".equals(route)) {
                sendOpenWeatherMap(exchange, "owm_forecast.json", params.get("units"));
            } else if ("query.yahooapis.com/v1/public/yql".equals(route) && params.containsKey("q")) {
                String q = params.get("q").trim().toLowerCase(Locale.ROOT);
                if (q.startsWith("select * from weather.forecast")) {
                    // The location in the query is ignored here, so every weather.forecast query
                    // gets the same yahoo.json, converted only by its u='c' or u='f' clause.
                    // Yahoo's table instead answered for the place that the query named.
                    sendYahooWeather(exchange, params.get("q"));
                } else if (q.startsWith("select * from geo.places")) {
                    sendCities(exchange, params.get("q"));
                } else {
                    send(exchange, 404, "text/plain", "Unknown YQL table");
                }
            } else {
                send(exchange, 404, "text/plain", "Not found: " + route);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void sendFile(HttpExchange exchange, String name, String contentType) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "No data file " + name);
            return;
        }
        send(exchange, 200, contentType, readFile(name));
    }

    /**
     * The data files hold metric (Celsius) values; units=imperial answers Fahrenheit and any other
     * value (OpenWeatherMap's "standard") Kelvin, as OpenWeatherMap does.
     */
    private void sendOpenWeatherMap(HttpExchange exchange, String name, String units) throws IOException {
        JsonObject answer = JsonParser.parseString(readFile(name)).getAsJsonObject();
        if (!"metric".equals(units)) {
            boolean imperial = "imperial".equals(units);
            if (answer.has("main")) {
                convertMain(answer.getAsJsonObject("main"), imperial);
            }
            if (answer.has("list")) {
                for (JsonElement step : answer.getAsJsonArray("list")) {
                    convertMain(step.getAsJsonObject().getAsJsonObject("main"), imperial);
                }
            }
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void convertMain(JsonObject main, boolean imperial) {
        for (String key : new String[]{"temp", "feels_like", "temp_min", "temp_max"}) {
            if (main.has(key)) {
                double celsius = main.get(key).getAsDouble();
                double value = imperial ? 32 + 1.8 * celsius : celsius + 273.15;
                main.addProperty(key, Math.round(value * 100) / 100.0);
            }
        }
    }

    /**
     * The data file holds Celsius values (units.temperature "C"); Yahoo answers Fahrenheit unless
     * the query asks u='c'.
     */
    private void sendYahooWeather(HttpExchange exchange, String q) throws IOException {
        JsonObject answer = JsonParser.parseString(readFile("yahoo.json")).getAsJsonObject();
        Matcher unit = YQL_UNIT.matcher(q);
        if (!unit.find() || !"c".equalsIgnoreCase(unit.group(1))) {
            JsonObject channel = answer.getAsJsonObject("query").getAsJsonObject("results").getAsJsonObject("channel");
            channel.getAsJsonObject("units").addProperty("temperature", "F");
            JsonObject item = channel.getAsJsonObject("item");
            toFahrenheit(item.getAsJsonObject("condition"), "temp");
            for (JsonElement day : item.getAsJsonArray("forecast")) {
                toFahrenheit(day.getAsJsonObject(), "high");
                toFahrenheit(day.getAsJsonObject(), "low");
            }
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void toFahrenheit(JsonObject object, String key) {
        double celsius = object.get(key).getAsDouble();
        object.addProperty(key, String.valueOf(Math.round(32 + 1.8 * celsius)));
    }

    /**
     * The places of cities.json (a JSON array in geo.places' shape) whose name holds the searched
     * text, any case, in Yahoo's answer shape; results is null when none matches.
     */
    private void sendCities(HttpExchange exchange, String q) throws IOException {
        Matcher text = YQL_TEXT.matcher(q);
        String wanted = text.find() ? text.group(1).replace("*", "").trim().toLowerCase(Locale.ROOT) : "";
        JsonArray matches = new JsonArray();
        for (JsonElement place : JsonParser.parseString(readFile("cities.json")).getAsJsonArray()) {
            String name = place.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
            if (name.contains(wanted)) {
                matches.add(place);
            }
        }
        JsonObject query = new JsonObject();
        query.addProperty("count", matches.size());
        query.addProperty("lang", "en-US");
        if (matches.size() == 0) {
            query.add("results", JsonNull.INSTANCE);
        } else {
            JsonObject results = new JsonObject();
            results.add("place", matches);
            query.add("results", results);
        }
        JsonObject answer = new JsonObject();
        answer.add("query", query);
        send(exchange, 200, "application/json", answer.toString());
    }

    private String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
