/*
 * Stand-in for the Pool framework's server: the report paths (each report is logged and
 * accepted), the host check, and the area list (two areas) whose match points at the game's server
 * on this machine.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoolServer {
    /** The reports received, in order: each one's params, with its kind (the path's last part) under "report". */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public static void register(StandInServer server) {
        server.route("/pool/report/", exchange -> {
            Map<String, String> p = StandInServer.params(exchange);
            p.put("report", exchange.getRequestURI().getPath().substring("/pool/report/".length()));
            reports.add(p);
            StandInServer.log("pool report " + exchange.getRequestURI().getPath() + " " + p);
            StandInServer.sendText(exchange, "application/json", "{\"code\":0}");
        });
        server.route("/pool/host", exchange -> StandInServer.sendText(exchange, "application/json", "{\"code\":0}"));
        server.route("/pool/area", exchange -> {
            String area = "{\"key\":\"1\",\"name\":\"local\",\"url\":\"" + StandInServer.HOST + "\"}";
            String area2 = "{\"key\":\"2\",\"name\":\"local 2\",\"url\":\"" + StandInServer.HOST + "\"}";
            StandInServer.sendText(exchange, "application/json", "{\"code\":0,\"list\":[" + area + "," + area2 + "],\"match\":" + area + "}");
        });
    }
}
