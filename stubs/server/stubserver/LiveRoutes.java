package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live SDK's servers: its HTTP calls on sdk.service.example (user login, services list,
 * session login, chat and rpc broadcast/unicast, stream put/del, media ids) and its TCP
 * signalling on a port of the server's own address. It keeps rooms (from data/live/live.json:
 * the teacher and the teacher's stream), their members (one per signalling session), streams and
 * messages; every change is pushed to every member of the room, the sender included. Frames are
 * the SDK's TLV: 1 byte type, 4 bytes length, UTF-8 text.
 */
public class LiveRoutes {

    static final String HOST = "sdk.service.example";
    static final int SUBSCRIBE = 0x01, SESSION = 0x02, CHAT = 0x11, USER = 0x12, RPC = 0x13, STREAM = 0x14,
            USER_IN = 0x21, USER_OUT = 0x22, USER_NUM = 0x24, STREAM_CREATED = 0x31, STREAM_DESTROYED = 0x32;

    /** One room: its users by session id (the teacher has no socket), signalling sessions, streams, messages. */
    public static class Room {
        public final Map<String, JSONObject> users = new LinkedHashMap<>();
        public final Map<String, Socket> sessions = new LinkedHashMap<>();
        public final Map<String, JSONObject> streams = new LinkedHashMap<>();
        public final List<JSONObject> messages = new ArrayList<>();
    }

    public static final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Media ids the server can still hand out; none left and get/media/id is refused. */
    public static int mediaIdsLeft;
    private static int nextMediaId;
    private static int nextSession;
    private static JSONObject data;
    private static String address;
    private static int port;
    private static ReplacementServer server;

    public static void register(ReplacementServer server) throws Exception {
        LiveRoutes.server = server;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/live/live.json")), StandardCharsets.UTF_8));
        nextMediaId = data.getJSONObject("media_ids").getInt("first");
        mediaIdsLeft = data.getJSONObject("media_ids").getInt("count");
        JSONArray list = data.getJSONArray("rooms");
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            Room room = new Room();
            JSONObject teacher = r.getJSONObject("teacher");
            room.users.put(teacher.getString("session_id"), teacher);
            JSONObject stream = new JSONObject(teacher.toString());
            for (java.util.Iterator<String> keys = r.getJSONObject("stream").keys(); keys.hasNext(); ) {
                String key = keys.next();
                stream.put(key, r.getJSONObject("stream").get(key));
            }
            room.streams.put(stream.getLong("aid") + "_" + stream.getLong("vid"), stream);
            rooms.put(r.getString("room_id"), room);
        }
        InetAddress bind = InetAddress.getByName(HOST);
        address = bind.getHostAddress();
        ServerSocket signalling = new ServerSocket(0, 50, bind);
        port = signalling.getLocalPort();
        daemon(() -> {
            while (true) {
                Socket socket = signalling.accept();
                daemon(() -> serveSession(socket));
            }
        });

        server.route(HOST, "POST", "/user/login\\.do", LiveRoutes::userLogin);
        server.route(HOST, "GET", "/get/services", LiveRoutes::services);
        server.route(HOST, "POST", "/login", LiveRoutes::sessionLogin);
        server.route(HOST, "POST", "/(broadcast|unicast)", LiveRoutes::message);
        server.route(HOST, "POST", "/stream/(put|del)", LiveRoutes::stream);
        server.route(HOST, "GET", "/get/media/id", LiveRoutes::mediaIds);
    }

    private static ReplacementServer.Response ok(Object data) {
        return ReplacementServer.Response.json(200, data == null ? "{\"Code\":0}" : "{\"Code\":0,\"Data\":" + data + "}");
    }

    private static ReplacementServer.Response refused(String why) {
        return ReplacementServer.Response.json(200, "{\"Code\":-1,\"Msg\":" + JSONObject.quote(why) + "}");
    }

    private static boolean cipher(String cipher) throws JSONException {
        return data.getString("organization_cipher").equals(cipher);
    }

    /** user/login.do: the organisation, the room and a token (user_pwd) must be known and given. */
    private static ReplacementServer.Response userLogin(ReplacementServer.Request request) throws IOException {
        try {
            JSONObject login = new JSONObject(request.bodyText());
            if (!cipher(login.optString("organization_cipher")) || !rooms.containsKey(login.optString("room_id"))
                    || login.optString("user_pwd").isEmpty()) {
                return refused("login refused");
            }
            JSONObject user = new JSONObject();
            user.put("user_id", "u-" + login.getString("user_name"));
            user.put("room_id", login.getString("room_id"));
            user.put("user_role", login.getInt("user_role"));
            user.put("user_nickname", login.getString("user_nickname"));
            user.put("user_session_key", UUID.randomUUID().toString());
            user.put("keeplive_time", 30000);
            return ReplacementServer.Response.json(200, user.toString());
        } catch (JSONException e) {
            return refused("bad request");
        }
    }

    /** get/services: an array for every kind of server; the HTTP ones are this host. */
    private static ReplacementServer.Response services(ReplacementServer.Request request) throws IOException {
        try {
            if (!cipher(request.query.get("organization_cipher"))) {
                return refused("unknown organization");
            }
            JSONArray http = new JSONArray().put(new JSONObject().put("IP", HOST));
            JSONArray media = new JSONArray(data.getJSONArray("media").toString());
            for (int i = 0; i < media.length(); i++) {
                media.getJSONObject(i).put("IP", address);
            }
            JSONObject services = new JSONObject()
                    .put("SESSION", new JSONArray().put(new JSONObject().put("IP", address).put("Port", port)))
                    .put("SEND_SESSION", http).put("SEND_CHAT", http).put("STREAM", http).put("MEDIA", media);
            return ok(services);
        } catch (JSONException e) {
            return refused("bad request");
        }
    }

    /** login: the session's user joins the room; it gets the users and streams, every member the user and the count. */
    private static ReplacementServer.Response sessionLogin(ReplacementServer.Request request) throws IOException {
        try {
            Room room = rooms.get(request.query.get("room_id"));
            String session = request.query.get("session_id");
            JSONObject user = new JSONObject(tlv(request.body, USER));
            synchronized (LiveRoutes.class) {
                if (room == null || !room.sessions.containsKey(session) || !session.equals(user.optString("session_id"))) {
                    return refused("no such session");
                }
                room.users.put(session, user);
                push(room, USER_IN, user);
                push(room, USER_NUM, new JSONObject().put("num_user", room.users.size()));
                return ok(new JSONObject().put("user_list", new JSONArray(room.users.values()))
                        .put("stream_list", new JSONArray(room.streams.values()))
                        .put("timestamp", String.valueOf(System.currentTimeMillis())));
            }
        } catch (JSONException e) {
            return refused("bad request");
        }
    }

    /** broadcast (to a room) and unicast (to a session): chat or rpc, kept and pushed. */
    private static ReplacementServer.Response message(ReplacementServer.Request request) throws IOException {
        try {
            int type = request.body.length > 0 ? request.body[0] : 0;
            if (type != CHAT && type != RPC) {
                return refused("not a message");
            }
            JSONObject message = new JSONObject(tlv(request.body, type));
            String to = request.query.get("to");
            synchronized (LiveRoutes.class) {
                for (Room room : rooms.values()) {
                    if (request.groups.get(0).equals("broadcast") ? room == rooms.get(to) : room.sessions.containsKey(to)) {
                        room.messages.add(message);
                        if (room == rooms.get(to)) {
                            push(room, type, message);
                        } else {
                            send(room.sessions.get(to), type, message.toString());
                        }
                        return ok(null);
                    }
                }
            }
            return refused("no such receiver");
        } catch (JSONException e) {
            return refused("bad request");
        }
    }

    /** stream/put and stream/del: a member's stream is added to or removed from the room, and pushed. */
    private static ReplacementServer.Response stream(ReplacementServer.Request request) throws IOException {
        try {
            Room room = rooms.get(request.query.get("room_id"));
            String id = request.query.get("stream_id");
            JSONObject stream = new JSONObject(tlv(request.body, STREAM));
            synchronized (LiveRoutes.class) {
                if (room == null || !room.users.containsKey(request.query.get("session_id"))) {
                    return refused("no such member");
                }
                if (request.groups.get(0).equals("put")) {
                    room.streams.put(id, stream);
                    push(room, STREAM_CREATED, stream);
                } else if (room.streams.remove(id) != null) {
                    push(room, STREAM_DESTROYED, stream);
                } else {
                    return refused("no such stream");
                }
                return ok(null);
            }
        } catch (JSONException e) {
            return refused("bad request");
        }
    }

    /** get/media/id?count=n: n new ids while the pool lasts. */
    private static synchronized ReplacementServer.Response mediaIds(ReplacementServer.Request request) {
        int count = Integer.parseInt(request.query.getOrDefault("count", "1"));
        if (count > mediaIdsLeft) {
            return refused("no media ids left");
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; i < count; i++) {
            ids.put(nextMediaId++);
        }
        mediaIdsLeft -= count;
        return ok(ids);
    }

    /** One signalling connection: it subscribes to a room and gets a session; closing it leaves the room. */
    private static void serveSession(Socket socket) throws IOException {
        Room room = null;
        String session = null;
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int type = in.readUnsignedByte();
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                if (type == SUBSCRIBE && session == null) {
                    synchronized (LiveRoutes.class) {
                        room = rooms.get(new String(value, StandardCharsets.UTF_8));
                        if (room == null) {
                            return;
                        }
                        session = "s-" + (++nextSession);
                        room.sessions.put(session, socket);
                        send(socket, SESSION, new JSONObject().put("session_id", session).toString());
                        server.log.add("TCP " + HOST + " subscribe " + new String(value, StandardCharsets.UTF_8) + " -> " + session);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // closed
        } finally {
            socket.close();
            if (room != null) {
                server.log.add("TCP " + HOST + " " + session + " closed");
                leave(room, session);
            }
        }
    }

    private static synchronized void leave(Room room, String session) {
        room.sessions.remove(session);
        if (room.users.remove(session) != null) {
            try {
                push(room, USER_OUT, new JSONObject().put("session_id", session));
                push(room, USER_NUM, new JSONObject().put("num_user", room.users.size()));
            } catch (JSONException ignored) {
            }
        }
    }

    private static void push(Room room, int type, JSONObject json) {
        for (Socket socket : new ArrayList<>(room.sessions.values())) {
            send(socket, type, json.toString());
        }
    }

    private static void send(Socket socket, int type, String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(ByteBuffer.allocate(5 + value.length).put((byte) type).putInt(value.length).put(value).array());
                out.flush();
            }
        } catch (IOException e) {
            // the member's reader sees the drop
        }
    }

    /** The text of a TLV body of the given type. */
    static String tlv(byte[] body, int type) throws JSONException {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        if (body.length < 5 || buffer.get() != type || buffer.getInt() != body.length - 5) {
            throw new JSONException("not a TLV of type " + type);
        }
        return new String(body, 5, body.length - 5, StandardCharsets.UTF_8);
    }

    private interface Loop {
        void run() throws Exception;
    }

    private static void daemon(Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                // the socket is gone
            }
        }, "live-signalling");
        thread.setDaemon(true);
        thread.start();
    }
}
