/*
 * Imitates an OSS bucket plus upload endpoints, but keeps every object only in process memory, so
 * nothing survives a restart as it would in OSS storage.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads: the OSS bucket (PutObject signed with the account's keys, GetObject), the audio posts
 * of a topic, and the avatar upload (multipart "file") whose pictures files.example serves back.
 */
public class UploadRoutes {

    /** The OSS account's access keys, AccessKeyId to secret (data/oss/accounts.properties). */
    public static final Map<String, String> ossKeys = new ConcurrentHashMap<>();
    /** Objects put, "bucket/key" to content. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Audio posts received: "topicId token body". */
    public static final List<String> posts = new CopyOnWriteArrayList<>();
    /** Avatars uploaded, file name to picture. */
    public static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    public static void register(ReplacementServer server) throws IOException {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/data/oss/accounts.properties")) {
            accounts.load(in);
        }
        for (String id : accounts.stringPropertyNames()) {
            ossKeys.put(id, accounts.getProperty(id));
        }
        // oss.example is the bucket's own domain (a CNAME of bucket "media"): https://oss.example/<key>
        server.route("oss.example", "PUT", "/(.+)", request -> {
            String refused = checkSignature(request, "media");
            if (refused != null) {
                ReplacementServer.Response response = new ReplacementServer.Response(403, "application/xml",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + refused + "</Code><Message>"
                                + refused + "</Message><RequestId>" + System.nanoTime() + "</RequestId><HostId>"
                                + request.host + "</HostId></Error>").getBytes(StandardCharsets.UTF_8));
                response.headers.put("x-oss-request-id", String.valueOf(System.nanoTime()));
                return response;
            }
            objects.put("media/" + request.groups.get(0), request.body);
            ReplacementServer.Response response = new ReplacementServer.Response(200, "application/xml", new byte[0]);
            // The ETag is the body's MD5 in lowercase hex, where OSS gives uppercase hex for a
            // simple PutObject.
            response.headers.put("ETag", "\"" + hex(md5(request.body)) + "\"");
            response.headers.put("x-oss-request-id", String.valueOf(System.nanoTime()));
            return response;
        });
        server.route("oss.example", "GET", "/(.+)", request -> {
            byte[] object = objects.get("media/" + request.groups.get(0));
            // A missing key gets a JSON body here, where OSS answers NoSuchKey as an XML error
            // document. Every object found is served as audio/mpeg, whatever Content-Type it was
            // put with, whereas OSS returns the stored type.
            return object == null ? ReplacementServer.Response.json(404, "{\"error\":\"NoSuchKey\"}")
                    : new ReplacementServer.Response(200, "audio/mpeg", object);
        });
        server.route("app.example", "POST", "/hxk-app/post/([^/]+)/submitPost/api", request -> {
            posts.add(request.groups.get(0) + " " + request.query.get("access_token") + " " + request.bodyText());
            return ReplacementServer.Response.json(200, "{\"code\":200,\"data\":{\"postId\":" + posts.size() + "}}");
        });
        server.route("app.example", "POST", "/hxk-app/cdn/user/uploadAvatar/api", request -> {
            String token = request.query.get("access_token");
            byte[] picture = filePart(request);
            if (token == null || token.isEmpty() || picture == null) {
                return ReplacementServer.Response.json(400, "{\"error\":\"access_token and file are required\"}");
            }
            String name = hex(md5(picture)) + ".jpg";
            avatars.put(name, picture);
            return ReplacementServer.Response.json(200, "{\"data\":{\"url\":\"https://files.example/avatar/" + name + "\"}}");
        });
        server.route("files.example", "GET", "/avatar/(.+)", request -> {
            byte[] picture = avatars.get(request.groups.get(0));
            return picture == null ? ReplacementServer.Response.json(404, "{\"error\":\"not found\"}")
                    : new ReplacementServer.Response(200, "image/jpeg", picture);
        });
    }

    /** Checks "Authorization: OSS id:signature" as OSS does; returns the error code or null. */
    private static String checkSignature(ReplacementServer.Request request, String bucket) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || !authorization.contains(":")) {
            return "AccessDenied";
        }
        String id = authorization.substring(4, authorization.lastIndexOf(':'));
        String secret = ossKeys.get(id);
        if (secret == null) {
            return "InvalidAccessKeyId";
        }
        // Date is only signed, never compared with the clock, so a stale request is not refused as
        // RequestTimeTooSkewed as OSS would refuse it.
        StringBuilder toSign = new StringBuilder(request.method).append('\n')
                .append(orEmpty(request.header("Content-MD5"))).append('\n')
                .append(orEmpty(request.header("Content-Type"))).append('\n')
                .append(orEmpty(request.header("Date"))).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        for (String name : request.headers.keySet()) {
            if (name != null && name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), request.header(name).trim());
            }
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        // The signed resource is the bucket and path alone. Query sub-resources, which OSS adds to
        // the canonical resource, are left out.
        toSign.append('/').append(bucket).append(request.path);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            return authorization.endsWith(":" + signature) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "SignatureDoesNotMatch";
        }
    }

    /** The content of the multipart part named "file", or null. */
    private static byte[] filePart(ReplacementServer.Request request) {
        String type = orEmpty(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"file\"")) {
                return part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
