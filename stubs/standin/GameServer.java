/*
 * Stand-in for the game's server and CDN (the web game shell's side of the stand-in server): the
 * channel data, the version manifests and the game's files, all made from the table below. The
 * game page itself is the one the app bundles (src/main/assets/res/index.html).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameServer {
    /** While set, channel.json answers 503, as when the network is lost; only test code sets it. */
    public static volatile boolean offline = false;
    /** A file of the table ("/x" for "resource/x") that the CDN answers 404 for while set; only test code sets it. */
    public static volatile String missing = "";
    /** The game's latest version. */
    static final int VERSION = 2;
    static final String CDN_PATH = "/cdn/king/h5";
    /** Each file of the game and the version that last changed it; "/x" stands for "resource/x". */
    private static final Object[][] FILES = {
            {"index.html", 2},
            {"manifest.json", 2},
            {"/config/game.json", 2},
            {"/config/items.json", 2},
            {"/lang/cn/text.json", 2},
            {"/lang/tw/text.json", 2},
            {"/lang/en/text.json", 2},
            {"/db/items.db", 1},
            {"/sound/bgm.mp3", 2},
    };

    static void register(StandInServer server) {
        server.route("/server/", GameServer::channel);
        server.route(CDN_PATH + "/", GameServer::cdn);
    }

    /** /server/<channelKey>/channel.json */
    private static void channel(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !parts[3].equals("channel.json")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (offline) {
            StandInServer.send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        StandInServer.log("channel.json for " + parts[2]);
        StandInServer.sendText(exchange, "application/json", String.format(
                "{\"channel\":\"%s\",\"cdn_url\":\"%s\",\"version\":%d}", parts[2], StandInServer.HOST + CDN_PATH, VERSION));
    }

    /** index.html, manifest.json, <v>/<v>.json and <v>/<file> */
    private static void cdn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CDN_PATH.length() + 1);
        StandInServer.log("cdn " + path);
        if (path.equals("index.html")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(Paths.get("src/main/assets/res/index.html")));
            return;
        }
        if (path.equals("manifest.json")) {
            StandInServer.sendText(exchange, "application/json", "{\"version\":" + VERSION + "}");
            return;
        }
        int slash = path.indexOf('/');
        int version = slash > 0 && path.substring(0, slash).matches("[0-9]+") ? Integer.parseInt(path.substring(0, slash)) : -1;
        String rest = path.substring(slash + 1);
        if (rest.equals(version + ".json")) {
            StringBuilder manifest = new StringBuilder("{");
            for (Object[] file : FILES) {
                if ((Integer) file[1] <= version) {
                    manifest.append(manifest.length() > 1 ? "," : "").append("\"").append(file[0]).append("\":").append(file[1]);
                }
            }
            StandInServer.sendText(exchange, "application/json", manifest.append("}").toString());
            return;
        }
        String key = rest.startsWith("resource/") ? rest.substring("resource".length()) : rest;
        for (Object[] file : FILES) {
            if (file[0].equals(key) && (Integer) file[1] == version && !key.equals(missing)) {
                StandInServer.sendText(exchange, "application/json", "{\"file\":\"" + key + "\",\"version\":" + version + "}");
                return;
            }
        }
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
