// Stand-in for the Google Directions web service: a small local HTTP server that answers a
// directions request with a straight-line route (great-circle distance, 40 km/h average speed)
// in the same JSON shape as the real service.
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsServer {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double AVERAGE_SPEED_KMH = 40.0;

    private final HttpServer server;

    private DirectionsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static DirectionsServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRequest(exchange);
            }
        });
        server.start();
        return new DirectionsServer(server);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handleRequest(HttpExchange exchange) throws IOException {
        try {
            // The API key and every parameter but origin and destination are ignored, where the
            // real service denies a request without a valid key and reads mode, waypoints and the
            // rest.
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // Only "lat,lng" is read, so an address or place name, which the real service
            // geocodes, gives INVALID_REQUEST here.
            double[] origin = parsePoint(query.get("origin"));
            double[] destination = parsePoint(query.get("destination"));
            String body;
            if (origin == null || destination == null) {
                body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
            } else {
                body = buildRoute(origin, destination);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            result.put(name, value);
        }
        return result;
    }

    /** Parses "lat,lng"; returns null when it is missing, malformed or out of range. */
    private static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String buildRoute(double[] origin, double[] destination) {
        double[] mid = between(origin, destination, 0.5);
        double km = haversineKm(origin, destination);

        StringBuilder sb = new StringBuilder();
        // A route here holds just one leg with distance, duration and steps, without the bounds,
        // overview_polyline, summary or addresses the real service sends.
        sb.append("{\"status\":\"OK\",\"routes\":[{\"legs\":[{");
        appendDistanceAndDuration(sb, km);
        sb.append(",\"steps\":[");
        appendStep(sb, origin, between(origin, destination, 0.25), mid);
        sb.append(',');
        appendStep(sb, mid, between(origin, destination, 0.75), destination);
        sb.append("]}]}]}");
        return sb.toString();
    }

    /**
     * Each step carries only distance, duration and polyline, with no start_location,
     * end_location, html_instructions or travel_mode as in the real service.
     */
    private static void appendStep(StringBuilder sb, double[] start, double[] inner, double[] end) {
        sb.append('{');
        appendDistanceAndDuration(sb, haversineKm(start, end));
        sb.append(",\"polyline\":{\"points\":\"");
        appendJsonEscaped(sb, encodePolyline(new double[][] {start, inner, end}));
        sb.append("\"}}");
    }

    private static void appendDistanceAndDuration(StringBuilder sb, double km) {
        long metres = Math.round(km * 1000);
        // At least one minute, even for a trip of zero length.
        long seconds = Math.max(60, Math.round(km / AVERAGE_SPEED_KMH * 3600));
        sb.append("\"distance\":{\"text\":\"")
                .append(String.format(Locale.US, "%,.1f km", km))
                .append("\",\"value\":").append(metres).append('}');
        sb.append(",\"duration\":{\"text\":\"")
                .append(Math.round(seconds / 60.0)).append(" mins")
                .append("\",\"value\":").append(seconds).append('}');
    }

    private static void appendJsonEscaped(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
    }

    /** The point a fraction {@code t} of the way from {@code a} to {@code b} (straight interpolation). */
    private static double[] between(double[] a, double[] b, double t) {
        return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    static double haversineKm(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Encodes {lat, lng} points in the Google encoded polyline format. */
    static String encodePolyline(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(sb, lat - prevLat);
            encodeValue(sb, lng - prevLng);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long delta) {
        long v = delta << 1;
        if (delta < 0) {
            v = ~v;
        }
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
