/*
 * Stand-in for the Pool framework's server: the report paths (each report is logged and
 * accepted), the host check, and the area list whose match points at the game's server on this
 * machine.
 */
package standin;

public class PoolServer {
    public static void register(StandInServer server) {
        server.route("/pool/report/", exchange -> {
            StandInServer.log("pool report " + exchange.getRequestURI().getPath() + " " + StandInServer.params(exchange));
            StandInServer.sendText(exchange, "application/json", "{\"code\":0}");
        });
        server.route("/pool/host", exchange -> StandInServer.sendText(exchange, "application/json", "{\"code\":0}"));
        server.route("/pool/area", exchange -> {
            String area = "{\"key\":\"1\",\"name\":\"local\",\"url\":\"" + StandInServer.HOST + "\"}";
            StandInServer.sendText(exchange, "application/json", "{\"code\":0,\"list\":[" + area + "],\"match\":" + area + "}");
        });
    }
}
