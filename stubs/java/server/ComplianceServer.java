// Stand-in for the compliance server (real-name and anti-addiction), on the JDK's HTTP server.
// Its record (the account, texts, play-time policy and payment limits) comes from
// server/compliance-record.json or from the caller. It issues anti-addiction tokens and works
// out age limits, remaining play time and payability from that record; every answer is
// {"success":..,"data":{..}}, a failure carries {"error":..} with an HTTP error status.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ComplianceServer {
    private static final String TOKEN_HEADER = "X-TAP-Anti-Addiction-Token";
    private static final int ADULT_REMAIN_SECONDS = 24 * 3600;

    private final JSONObject record;
    private final Map<String, Integer> issuedTokens = new ConcurrentHashMap<>();
    private final Map<YearMonth, Integer> monthlyPaid = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public ComplianceServer(JSONObject record) {
        this.record = record;
    }

    public static JSONObject loadRecord() throws IOException, JSONException {
        try (InputStream in = ComplianceServer.class.getResourceAsStream("/server/compliance-record.json")) {
            return new JSONObject(read(in));
        }
    }

    /** Starts on a free loopback port and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request received, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        int status = 200;
        JSONObject data;
        try {
            data = answer(exchange);
        } catch (Failure failure) {
            status = failure.status;
            data = json("error", failure.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            data = json("error", String.valueOf(e.getMessage()));
        }
        byte[] body = json("success", status < 400, "data", data).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws Failure, IOException, JSONException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("client_id")) {
            throw new Failure(400, "client_id missing");
        }
        String body = read(exchange.getRequestBody());
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (route) {
            case "GET /real-name/v1/get-global-config":
                if (!record.has("real_name_text")) {
                    throw new Failure(500, "real-name config unavailable");
                }
                return json("real_name_text", record.get("real_name_text"),
                        "manual_auth_enable", record.optBoolean("manual_auth_enable"));
            case "POST /real-name/v1/anti-addiction-token-taptap":
                return exchangeToken(new JSONObject(body).optString("token"));
            case "GET /anti-addiction/v1/get-config-by-token":
                return json("real_name", json("age_limit", ageLimitOf(exchange)),
                        "anti_addiction", record.get("anti_addiction"),
                        "local", json("time_range", record.get("time_range")));
            case "POST /anti-addiction/v1/heartbeat":
                return heartbeat(ageLimitOf(exchange));
            case "GET /anti-addiction/v1/payable":
                return payable(ageLimitOf(exchange), Integer.parseInt(query.get("amount")));
            case "POST /anti-addiction/v1/payment-submit":
                int ageLimit = ageLimitOf(exchange);
                monthlyPaid.merge(YearMonth.now(), new JSONObject(body).getInt("amount"), Integer::sum);
                return json("age_limit", ageLimit);
            default:
                throw new Failure(404, "no route " + route);
        }
    }

    private JSONObject exchangeToken(String tapToken) throws Failure, JSONException {
        if (tapToken.isEmpty()) {
            throw new Failure(400, "token missing");
        }
        JSONObject account = record.getJSONObject("account");
        String status = account.getString("status");
        if (!status.equals("success")) {
            return json("status", status);
        }
        int ageLimit = ageLimit(account.getInt("age"));
        String token = UUID.randomUUID().toString();
        issuedTokens.put(token, ageLimit);
        return json("status", status, "anti_addiction_token", token, "age_limit", ageLimit);
    }

    static int ageLimit(int age) {
        return age >= 18 ? 18 : age >= 16 ? 16 : age >= 8 ? 8 : 0;
    }

    private int ageLimitOf(HttpExchange exchange) throws Failure {
        Integer ageLimit = issuedTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER)));
        if (ageLimit == null) {
            throw new Failure(401, "unknown anti-addiction token");
        }
        return ageLimit;
    }

    private JSONObject heartbeat(int ageLimit) throws JSONException {
        JSONObject timeRange = record.getJSONObject("time_range");
        int remain = ageLimit >= 18 ? ADULT_REMAIN_SECONDS : remainingSeconds(timeRange);
        JSONObject text = timeRange.getJSONObject("text").getJSONObject(remain > 0 ? "allow" : "reject");
        String minutes = String.valueOf((remain + 59) / 60);
        return json("remain_time", remain, "title", text.optString("title"),
                "description", text.optString("description").replace("# ${remaining} #", minutes));
    }

    /** Minors play only on a holiday, inside the time window; the answer runs to its end. */
    private static int remainingSeconds(JSONObject timeRange) throws JSONException {
        String today = LocalDate.now().toString();
        if (!timeRange.getJSONArray("holidays").toString().contains("\"" + today + "\"")) {
            return 0;
        }
        LocalTime now = LocalTime.now();
        LocalTime start = LocalTime.parse(timeRange.getString("time_start"));
        LocalTime end = LocalTime.parse(timeRange.getString("time_end"));
        return now.isBefore(start) || now.isAfter(end) ? 0 : (int) Duration.between(now, end).getSeconds();
    }

    private JSONObject payable(int ageLimit, int amount) throws JSONException {
        if (ageLimit >= 18) {
            return json("allow", true);
        }
        JSONObject payment = record.getJSONObject("payment");
        JSONObject limits = payment.getJSONObject("limits").getJSONObject(String.valueOf(ageLimit));
        String refusal = amount > limits.getInt("single") ? "single_exceeded"
                : monthlyPaid.getOrDefault(YearMonth.now(), 0) + amount > limits.getInt("monthly") ? "monthly_exceeded"
                : null;
        if (refusal == null) {
            return json("allow", true);
        }
        JSONObject text = payment.getJSONObject(refusal);
        return json("allow", false, "title", text.optString("title"), "description", text.optString("description"));
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
