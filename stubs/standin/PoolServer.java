/*
 * Stand-in for the Pool framework's server: the report paths (each report is logged and
 * accepted), the host check, and the area list whose match points at the game's server on this
 * machine.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PoolServer {
    /** The last report of each /pool/report/ path, by path. */
    public static final Map<String, Map<String, String>> reports = new ConcurrentHashMap<>();

    public static void register(StandInServer server) {
        server.route("/pool/report/", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            reports.put(exchange.getRequestURI().getPath(), params);
            StandInServer.log("pool report " + exchange.getRequestURI().getPath() + " " + params);
            StandInServer.sendText(exchange, "application/json", "{\"code\":0}");
        });
        server.route("/pool/host", exchange -> StandInServer.sendText(exchange, "application/json", "{\"code\":0}"));
        server.route("/pool/area", exchange -> {
            String area = "{\"key\":\"1\",\"name\":\"local\",\"url\":\"" + StandInServer.HOST + "\"}";
            StandInServer.sendText(exchange, "application/json", "{\"code\":0,\"list\":[" + area + "],\"match\":" + area + "}");
        });
    }
}
