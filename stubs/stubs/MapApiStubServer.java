/*
 * Local HTTP server that answers geocoding queries by splitting the address text with a regex into
 * province, city, district, street and number parts, rather than looking anything up. An empty
 * key, or an address with neither a city nor a district part, gets an error status and no result.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

/**
 * Stand-in for the map geocoding web API (not to be had here): a small HTTP server on 127.0.0.1
 * that answers GET /ws/geocoder/v1/?address=...&key=... in the JSON shape the toolkit reads. The
 * components are the address split at its 省/市/区/县/路/街/号 parts; coordinates and code are
 * derived from the text. An address that cannot be split gets a non-zero status.
 */
public class MapApiStubServer {

    public static final String PATH = "/ws/geocoder/v1/";

    private static final Pattern ADDRESS = Pattern.compile("(.+?省)?(.+?市)?(.+?[区县])?(.+?[路街])?(.+?号)?");

    private final HttpServer server;

    public MapApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The value of the tx.location.url setting for this server. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?address=";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String address = "";
        String key = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if ("address".equals(kv[0])) {
                address = value;
            } else if ("key".equals(kv[0])) {
                key = value;
            }
        }
        byte[] body = geocode(address, key).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject geocode(String address, String key) {
        JSONObject rsp = new JSONObject();
        Matcher m = ADDRESS.matcher(address);
        if (key.isEmpty()) {
            rsp.put("status", 311);
            rsp.put("message", "key格式错误");
            return rsp;
        }
        if (address.isEmpty() || !m.matches() || (m.group(2) == null && m.group(3) == null)) {
            rsp.put("status", 347);
            rsp.put("message", "查询无结果");
            return rsp;
        }
        String[] part = new String[6];
        for (int i = 1; i < part.length; i++) {
            part[i] = m.group(i) == null ? "" : m.group(i);
        }
        // a municipality has no province part: its city stands for it
        String province = part[1].isEmpty() ? part[2] : part[1];
        JSONObject location = new JSONObject();
        // Coordinates and adcode are hashes of the text, not real positions: lat falls between 18
        // and 53, lng between 75 and 135, and the adcode always has six digits.
        location.put("lat", 18 + Math.floorMod((province + part[2]).hashCode(), 3500) / 100.0);
        location.put("lng", 75 + Math.floorMod(address.hashCode(), 6000) / 100.0);
        JSONObject adInfo = new JSONObject();
        adInfo.put("adcode", String.valueOf(100000 + Math.floorMod((province + part[2] + part[3]).hashCode(), 900000)));
        JSONObject components = new JSONObject();
        components.put("province", province);
        components.put("city", part[2]);
        components.put("district", part[3]);
        components.put("street", part[4]);
        components.put("street_number", part[5].isEmpty() ? "" : part[4] + part[5]);
        JSONObject result = new JSONObject();
        result.put("location", location);
        result.put("ad_info", adInfo);
        result.put("address_components", components);
        rsp.put("status", 0);
        rsp.put("message", "query ok");
        rsp.put("result", result);
        return rsp;
    }
}
