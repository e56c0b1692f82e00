/*
 * Six routes are registered on a ReplacementServer, and the JSON handlers share one lock-guarded
 * state: the loaded articles, the vote map and the post counter. Reads hand out deep copies with
 * the kept votes added, so a loaded voteCount never changes, while a post is appended to the
 * loaded article itself and so shows on later comment pages. Each success is wrapped as {"data":
 * ...} with status 200.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Articles and their comments: the article (content.example), the comment pages, article and
 * comment votes, the comment post (api.example) and the article images (files.example). Articles,
 * their first comments and the users behind the access tokens come from data/article; posted
 * comments and votes are kept for the life of the server.
 */
public class ArticleRoutes {

    private static final Path DATA = Paths.get("stubs/server/data/article");

    private final JsonObject users;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    /** "article/<id>" or "comment/<id>" to the tokens that voted for it. */
    private final Map<String, Set<String>> votes = new HashMap<>();
    private int posted;

    private ArticleRoutes() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("articles.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        users = data.getAsJsonObject("users");
        for (JsonElement article : data.getAsJsonArray("articles")) {
            articles.put(article.getAsJsonObject().get("articleId").getAsString(), article.getAsJsonObject());
        }
    }

    public static void register(ReplacementServer server) {
        ArticleRoutes routes;
        try {
            routes = new ArticleRoutes();
        } catch (IOException e) {
            throw new IllegalStateException("article data not readable", e);
        }
        server.route("content.example", "GET", "/hxk-app/charging/article/([^/]+)/api", routes::article);
        server.route("api.example", "GET", "/app/charging/comment/article/([^/]+)/api", routes::comments);
        server.route("api.example", "POST", "/app/chargingVote/(article|comment)/([^/]+)/api", routes::vote);
        server.route("api.example", "DELETE", "/app/chargingVote/(article|comment)/([^/]+)/api", routes::vote);
        server.route("api.example", "POST", "/app/chargingComment/api", routes::post);
        server.route("files.example", "GET", "/jpg/(icon\\.png|(?:article|avatar)/[\\w-]+\\.png)", routes::image);
    }

    private synchronized ReplacementServer.Response article(ReplacementServer.Request request) {
        JsonObject article = articles.get(request.groups.get(0));
        if (article == null) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such article\"}");
        }
        JsonObject data = article.deepCopy();
        data.remove("comments");
        count(data, "article/" + data.get("articleId").getAsString(), request.query.get("access_token"));
        return data(data);
    }

    private synchronized ReplacementServer.Response comments(ReplacementServer.Request request) {
        JsonObject article = articles.get(request.groups.get(0));
        if (article == null) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such article\"}");
        }
        // pinned comments first, then the newest
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement comment : article.getAsJsonArray("comments")) {
            all.add(comment.getAsJsonObject());
        }
        all.sort((a, b) -> a.get("position").getAsInt() != b.get("position").getAsInt()
                ? b.get("position").getAsInt() - a.get("position").getAsInt()
                : Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        // With 23 comments and the default pageSize of 10, curPage 3 covers indexes 20 to 22 and
        // totalPage is (23 + 9) / 10 = 3. A curPage of 0 or less starts below zero, so the loop
        // adds nothing and the page is empty.
        int curPage = Integer.parseInt(request.query.getOrDefault("curPage", "1"));
        int pageSize = Integer.parseInt(request.query.getOrDefault("pageSize", "10"));
        JsonArray dataList = new JsonArray();
        for (int i = (curPage - 1) * pageSize; i >= 0 && i < all.size() && i < curPage * pageSize; i++) {
            JsonObject comment = all.get(i).deepCopy();
            count(comment, "comment/" + comment.get("commentId").getAsString(), request.query.get("access_token"));
            dataList.add(comment);
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("curPage", curPage);
        paging.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        JsonObject data = new JsonObject();
        data.add("paging", paging);
        data.add("dataList", dataList);
        return data(data);
    }

    /** POST votes, DELETE takes the vote back; one vote per user. */
    private synchronized ReplacementServer.Response vote(ReplacementServer.Request request) {
        String token = request.query.get("access_token");
        if (user(token) == null) {
            return ReplacementServer.Response.json(401, "{\"error\":\"not signed in\"}");
        }
        String key = request.groups.get(0) + "/" + request.groups.get(1);
        // A comment id is looked up across all articles, so the id alone is enough for a vote.
        if (request.groups.get(0).equals("article") ? !articles.containsKey(request.groups.get(1)) : comment(request.groups.get(1)) == null) {
            return ReplacementServer.Response.json(404, "{\"error\":\"not found\"}");
        }
        Set<String> voters = votes.computeIfAbsent(key, k -> new HashSet<>());
        if (request.method.equals("POST")) {
            voters.add(token);
        } else {
            voters.remove(token);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasVote", voters.contains(token) ? 1 : 0);
        return data(data);
    }

    /** Keeps a comment: a named one under the user's name and avatar, an anonymous one under the name it brings. */
    private synchronized ReplacementServer.Response post(ReplacementServer.Request request) {
        JsonObject user = user(request.query.get("access_token"));
        if (user == null) {
            return ReplacementServer.Response.json(401, "{\"error\":\"not signed in\"}");
        }
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        JsonObject article = body.has("articleId") ? articles.get(body.get("articleId").getAsString()) : null;
        if (article == null) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such article\"}");
        }
        if (!body.has("content") || body.get("content").getAsString().trim().isEmpty()) {
            return ReplacementServer.Response.json(400, "{\"error\":\"empty comment\"}");
        }
        boolean anonymous = body.has("anonymity") && body.get("anonymity").getAsInt() == 1;
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", "p" + (++posted));
        comment.addProperty("userId", user.get("userId").getAsString());
        comment.addProperty("name", anonymous ? body.get("name").getAsString() : user.get("name").getAsString());
        comment.addProperty("anonymity", anonymous ? 1 : 0);
        if (!anonymous) {
            comment.add("avatarUrl", user.get("avatarUrl"));
        }
        comment.addProperty("content", body.get("content").getAsString());
        comment.addProperty("voteCount", 0);
        comment.addProperty("position", 0);
        comment.addProperty("createdAt", System.currentTimeMillis());
        article.getAsJsonArray("comments").add(comment);
        JsonObject data = new JsonObject();
        data.addProperty("commentId", comment.get("commentId").getAsString());
        return data(data);
    }

    private ReplacementServer.Response image(ReplacementServer.Request request) throws IOException {
        Path file = DATA.resolve("jpg").resolve(request.groups.get(0));
        if (!Files.isRegularFile(file)) {
            return ReplacementServer.Response.json(404, "{\"error\":\"no such image\"}");
        }
        return new ReplacementServer.Response(200, "image/png", Files.readAllBytes(file));
    }

    /** Adds the votes kept here to the stored count, and whether this user voted. */
    private void count(JsonObject item, String key, String token) {
        Set<String> voters = votes.getOrDefault(key, new HashSet<>());
        item.addProperty("voteCount", item.get("voteCount").getAsInt() + voters.size());
        item.addProperty("hasVote", token != null && voters.contains(token) ? 1 : 0);
    }

    private JsonObject comment(String commentId) {
        for (JsonObject article : articles.values()) {
            for (JsonElement comment : article.getAsJsonArray("comments")) {
                if (comment.getAsJsonObject().get("commentId").getAsString().equals(commentId)) {
                    return comment.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject user(String token) {
        return token == null || !users.has(token) ? null : users.getAsJsonObject(token);
    }

    private static ReplacementServer.Response data(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return ReplacementServer.Response.json(200, body.toString());
    }
}
