// Stand-in for the rewards server, which can't be had: on 127.0.0.1, rewards_action=store keeps
// scanned_points as the account's balance.
package rewards;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardsServer {
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final HttpServer server;

    public RewardsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            String email = form.get("email"), points = form.get("scanned_points");
            boolean store = "store".equals(form.get("rewards_action")) && email != null
                    && String.valueOf(points).matches("-?\\d+");
            if (store) {
                balances.put(email, Integer.valueOf(points));
            }
            byte[] body = (store ? "stored " + points + " for " + email : "refused").getBytes(UTF_8);
            exchange.sendResponseHeaders(store ? 200 : 400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new RewardsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).address());
    }
}
