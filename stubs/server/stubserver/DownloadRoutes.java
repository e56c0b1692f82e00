package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The offline download's server side: the chapter detail on api.example, and the files it names
 * (360p videos, subtitles) on files.example, all from stubs/server/data/download.
 * chapters.json holds each chapter by id: its class, title, video file stem, subtitle stem and
 * question list.
 */
public class DownloadRoutes {

    static final File DATA = new File("stubs/server/data/download");

    /** Pause after each KB of a video, for a download that is still running (tests set it; -Ddownload.pauseMs for the start). */
    public static volatile long pauseMs = Long.getLong("download.pauseMs", 0);
    /** Cuts the connection after this many bytes of a video; negative sends it whole (tests set it). */
    public static volatile int cutAfter = -1;

    public static void register(ReplacementServer server) {
        server.route("api.example", "GET", "/app/class/([^/]+)/chapter/(\\d+)", DownloadRoutes::chapter);
        server.route("files.example", "GET", "/video/([\\w.-]+)", request -> file(new File(DATA, "video/" + request.groups.get(0)), "video/mp4"));
        server.route("files.example", "GET", "/srt/([\\w.-]+)", request -> file(new File(DATA, "srt/" + request.groups.get(0)), "text/plain;charset=UTF-8"));
    }

    /** {"questionList": [...], "data": {"title", "video": {"srt", "file"}}} for a chapter of that class. */
    private static ReplacementServer.Response chapter(ReplacementServer.Request request) throws IOException {
        String token = request.query.get("access_token");
        if (token == null || token.isEmpty() || token.equals("null")) {
            return ReplacementServer.Response.json(401, "{\"error\":\"access_token required\"}");
        }
        JsonObject chapters = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "chapters.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject chapter = chapters.getAsJsonObject(request.groups.get(1));
        if (chapter == null || !chapter.get("classId").getAsString().equals(request.groups.get(0))) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such chapter\"}");
        }
        String srt = chapter.get("srt").getAsString();
        JsonObject video = new JsonObject();
        video.addProperty("srt", srt.isEmpty() ? "" : "https://files.example/srt/" + srt + ".srt");
        video.addProperty("file", "https://files.example/video/" + chapter.get("video").getAsString() + ".flv");
        return detail(chapter, video);
    }

    /** A chapter detail's answer: the chapter's title and video, and its quiz when it has one. */
    static ReplacementServer.Response detail(JsonObject chapter, JsonObject video) {
        JsonObject data = new JsonObject();
        data.add("title", chapter.get("title"));
        data.add("video", video);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        if (chapter.has("questionList")) {
            answer.add("questionList", chapter.get("questionList"));
        }
        return ReplacementServer.Response.json(200, answer.toString());
    }

    private static ReplacementServer.Response file(File file, String type) throws IOException {
        if (!file.isFile()) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such file\"}");
        }
        ReplacementServer.Response response = new ReplacementServer.Response(200, type, Files.readAllBytes(file.toPath()));
        if (type.startsWith("video")) {
            response.writer = DownloadRoutes::send;
        }
        return response;
    }

    private static void send(OutputStream out, byte[] body) throws IOException {
        int cut = cutAfter;
        for (int i = 0; i < body.length; i += 1024) {
            if (cut >= 0 && i >= cut) {
                // unchecked, so that it leaves the handler and the server drops the connection
                throw new UncheckedIOException(new IOException("connection cut after " + i + " bytes"));
            }
            out.write(body, i, Math.min(1024, body.length - i));
            out.flush();
            if (pauseMs > 0) {
                try {
                    Thread.sleep(pauseMs);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }
}
