package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes of the small plugins: the image files the image cache downloads (files.example/images/,
 * held in stubs/server/data/images) and the online-time upload (Constants.ONLINE_TIME_URL).
 */
public class SmallPluginRoutes {

    /** Each online span received, as "userId tenant_id start_time stop_time". */
    public static final List<String> onlineSpans = new CopyOnWriteArrayList<>();
    /** While true the online-time upload answers 503, as a server that is down. */
    public static volatile boolean onlineDown;

    public static void register(ReplacementServer server) {
        server.route("files.example", "GET", "/images/([\\w-]+\\.(png|jpg))", request -> {
            File file = new File("stubs/server/data/images", request.groups.get(0));
            if (!file.isFile()) {
                return ReplacementServer.Response.json(404, "{\"error\":\"no such image\"}");
            }
            String type = request.groups.get(1).equals("png") ? "image/png" : "image/jpeg";
            return new ReplacementServer.Response(200, type, Files.readAllBytes(file.toPath()));
        });
        server.route("app.example", "POST", "/hxk-app/log/onlineTime/api", request -> {
            if (onlineDown) {
                return ReplacementServer.Response.json(503, "{\"error\":\"unavailable\"}");
            }
            String span = request.query.get("userId") + " " + request.query.get("tenant_id") + " "
                    + request.query.get("start_time") + " " + request.query.get("stop_time");
            onlineSpans.add(span);
            System.out.println("server kept online span: " + span);
            return ReplacementServer.Response.json(200, "{\"code\":200}");
        });
    }
}
