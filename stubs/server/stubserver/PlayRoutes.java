package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The video player's server side. On app.service.example: the chapter detail, the playback logs
 * and the learn time; on app.example: the promo-video visit and the questions asked; on
 * files.example: the videos (any "_trans360p/480p/720p" name is served from its source file, with
 * HTTP Range) and subtitles, from stubs/server/data/play. The anti-cheat socket.io server listens
 * on anticheat.service.example:443 and tells earlier players of a uid when another one starts.
 * Everything received is kept in the lists below.
 */
public class PlayRoutes {

    static final File DATA = new File("stubs/server/data/play");

    /** Each playback log POST: {"query": {...}, "logs": [...]}. */
    public static final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
    /** Each learn-time POST: its query. */
    public static final List<Map<String, String>> learnTimes = Collections.synchronizedList(new ArrayList<>());
    /** Each promo-video visit: its query. */
    public static final List<Map<String, String>> visits = Collections.synchronizedList(new ArrayList<>());
    /** Each question asked: {"classId", "chapterId", "title", "message"}. */
    public static final List<JsonObject> questions = Collections.synchronizedList(new ArrayList<>());
    /** Each anti-cheat event: "start uid random" or "stop uid random". */
    public static final List<String> socketEvents = Collections.synchronizedList(new ArrayList<>());
    /** While true the log and learn-time service answers 503 (tests of the resend path set it). */
    public static volatile boolean logServiceDown;

    public static void register(ReplacementServer server) throws Exception {
        server.route("app.service.example", "GET", "/hxk-app/class/([^/]+)/chapter/([^/]+)", PlayRoutes::chapter);
        server.route("app.service.example", "POST", "/hxk-app/log/video/([^/]+)/api", PlayRoutes::log);
        server.route("app.service.example", "POST", "/hxk-app/log/learnTime/([^/]+)/api", request -> {
            if (!signedIn(request) || logServiceDown) {
                return refused(request);
            }
            learnTimes.add(request.query);
            return ReplacementServer.Response.json(200, "{\"status\":\"ok\"}");
        });
        server.route("app.example", "POST", "/hxk-app/discovery/playVideo/api", request -> {
            if (!signedIn(request)) {
                return refused(request);
            }
            visits.add(request.query);
            return ReplacementServer.Response.json(200, "{\"status\":\"ok\"}");
        });
        server.route("app.example", "POST", "/hxk-app/topic/saveTopicByChapter/api", PlayRoutes::question);
        server.route("files.example", "GET", "/media/([\\w-]+?)(_trans(360|480|720)p)?\\.(mp4|srt)", PlayRoutes::media);
        startAntiCheat();
    }

    private static boolean signedIn(ReplacementServer.Request request) {
        String token = request.query.get("access_token");
        return token != null && !token.isEmpty() && !token.equals("null");
    }

    private static ReplacementServer.Response refused(ReplacementServer.Request request) {
        return signedIn(request) ? ReplacementServer.Response.json(503, "{\"error\":\"service unavailable\"}")
                : ReplacementServer.Response.json(401, "{\"error\":\"access_token required\"}");
    }

    /** {"questionList": [...], "data": {"title", "video": {...}}}; maxViewTime grows with the listening logs received for that chapter and token. */
    private static ReplacementServer.Response chapter(ReplacementServer.Request request) throws IOException {
        if (!signedIn(request)) {
            return refused(request);
        }
        JsonObject chapters = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "chapters.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String chapterId = request.groups.get(1);
        JsonObject chapter = chapters.getAsJsonObject(chapterId);
        if (chapter == null || !chapter.get("classId").getAsString().equals(request.groups.get(0))) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such chapter\"}");
        }
        long maxViewTime = chapter.get("maxViewTime").getAsLong();
        synchronized (logs) {
            for (JsonObject post : logs) {
                JsonObject query = post.getAsJsonObject("query");
                if (query.get("chapter_id").getAsString().equals(chapterId)
                        && query.get("access_token").getAsString().equals(request.query.get("access_token"))) {
                    for (JsonElement entry : post.getAsJsonArray("logs")) {
                        if (entry.getAsJsonObject().get("state").getAsString().equals("listening")) {
                            maxViewTime = Math.max(maxViewTime, entry.getAsJsonObject().get("mh").getAsLong());
                        }
                    }
                }
            }
        }
        String srt = chapter.get("srt").getAsString();
        JsonObject video = new JsonObject();
        video.add("videoId", chapter.get("videoId"));
        video.addProperty("cover", "https://files.example/media/" + chapter.get("file").getAsString() + ".jpg");
        video.addProperty("srt", srt.isEmpty() ? "" : "https://files.example/media/" + srt + ".srt");
        video.addProperty("file", "https://files.example/media/" + chapter.get("file").getAsString() + ".mp4");
        video.add("learnStatus", chapter.get("learnStatus"));
        video.addProperty("maxViewTime", maxViewTime);
        return DownloadRoutes.detail(chapter, video);
    }

    private static ReplacementServer.Response log(ReplacementServer.Request request) {
        if (!signedIn(request) || logServiceDown) {
            return refused(request);
        }
        JsonObject post = new JsonObject();
        JsonObject query = new JsonObject();
        request.query.forEach(query::addProperty);
        post.add("query", query);
        post.add("logs", JsonParser.parseString(request.bodyText()).getAsJsonArray());
        logs.add(post);
        return ReplacementServer.Response.json(200, "{\"status\":\"ok\"}");
    }

    private static ReplacementServer.Response question(ReplacementServer.Request request) {
        if (!signedIn(request)) {
            return refused(request);
        }
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        if (!body.has("title") || body.get("title").getAsString().trim().isEmpty()) {
            return ReplacementServer.Response.json(400, "{\"error\":\"title required\"}");
        }
        JsonObject question = new JsonObject();
        question.addProperty("classId", request.query.get("classId"));
        question.addProperty("chapterId", request.query.get("chapterId"));
        question.add("title", body.get("title"));
        question.add("message", body.get("message"));
        questions.add(question);
        return ReplacementServer.Response.json(200, "{\"status\":\"ok\",\"topicId\":" + questions.size() + "}");
    }

    /** A video or subtitle; a video answers "Range: bytes=from-[to]" with 206 and that part. */
    private static ReplacementServer.Response media(ReplacementServer.Request request) throws IOException {
        String kind = request.groups.get(3);
        File file = new File(DATA, "media/" + request.groups.get(0) + "." + kind);
        if (!file.isFile()) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such file\"}");
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (kind.equals("srt")) {
            return new ReplacementServer.Response(200, "text/plain;charset=UTF-8", body);
        }
        String range = request.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        ReplacementServer.Response response;
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) < body.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            response = new ReplacementServer.Response(206, "video/mp4", part);
            response.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        } else {
            response = new ReplacementServer.Response(200, "video/mp4", body);
        }
        response.headers.put("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * socket.io at https://anticheat.service.example/?a=random&b=uid: a "start" from one player
     * sends "checkConflict" ("true|start|uid|random of the new player") to the other players of
     * that uid connected before it.
     */
    private static void startAntiCheat() throws Exception {
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getByName("anticheat.service.example").getHostAddress());
        config.setPort(443);
        // a new test JVM binds at once, even while the last one's connections are in TIME_WAIT
        config.getSocketConfig().setReuseAddress(true);
        config.setKeyStoreFormat("JKS");
        config.setKeyStore(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")));
        config.setKeyStorePassword(System.getProperty("javax.net.ssl.trustStorePassword"));
        final SocketIOServer io = new SocketIOServer(config);
        io.addEventListener("start", String.class, (client, data, ack) -> {
            String uid = client.getHandshakeData().getSingleUrlParam("b");
            String random = client.getHandshakeData().getSingleUrlParam("a");
            socketEvents.add("start " + uid + " " + random);
            for (SocketIOClient other : io.getAllClients()) {
                if (other != client && uid.equals(other.getHandshakeData().getSingleUrlParam("b"))) {
                    other.sendEvent("checkConflict", "true|start|" + uid + "|" + random);
                }
            }
        });
        io.addEventListener("stop", String.class, (client, data, ack) -> socketEvents.add("stop "
                + client.getHandshakeData().getSingleUrlParam("b") + " " + client.getHandshakeData().getSingleUrlParam("a")));
        io.start();
    }
}
