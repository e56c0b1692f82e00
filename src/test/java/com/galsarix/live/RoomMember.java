/*
 * Frames every message on the socket and in HTTP bodies as one type byte, a four-byte big-endian
 * length and the UTF-8 text (tlv). The constructor reads the first SESSION address from the stub's
 * service list, connects, and subscribes with a type 1 frame holding the room. The first frame
 * back gives the session id. After that, a daemon thread appends each further frame to pushed
 * until the socket closes. login, chat and stream post framed JSON over http and return the
 * response body. leave only closes the socket.
 */
package com.galsarix.live;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Another member of a live room, as a second device's SDK would be: it subscribes over the
 * signalling port, logs in, sends chats and puts or deletes streams over HTTP, and keeps what it
 * is pushed ("type json").
 */
public class RoomMember {

    private static final String BASE = "http://sdk.service.example/";
    /**
     * Copy-on-write because the reader thread appends while test threads read and print the list.
     */
    public final List<String> pushed = new CopyOnWriteArrayList<>();
    public final String session;
    private final Socket socket;
    private final String room;

    /** Subscribes to the room and waits for the session. */
    public RoomMember(String room) throws Exception {
        this.room = room;
        // The first SESSION entry gives the signalling IP and port.
        JSONObject tcp = new JSONObject(http("GET", "get/services?organization_cipher=org-7f3a21", null, 0))
                .getJSONObject("Data").getJSONArray("SESSION").getJSONObject(0);
        socket = new Socket(tcp.getString("IP"), tcp.getInt("Port"));
        socket.getOutputStream().write(tlv(1, room));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Blocks on the first frame, whose JSON carries the session id.
        session = new JSONObject(read(in)).getString("session_id");
        Thread reader = new Thread(() -> {
            try {
                // The loop ends only when read throws, as it does once leave closes the socket,
                // since EOF and socket errors are both IOExceptions.
                while (true) {
                    pushed.add(read(in));
                }
            } catch (IOException e) {
                // closed
            }
        });
        // Daemon, so a member left open does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private String read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        String text = new String(value, StandardCharsets.UTF_8);
        // Type 2 frames are kept as text; any other is prefixed with its hex type, e.g. type 0x11
        // with body abc becomes "11 abc".
        return type == 2 ? text : Integer.toHexString(type) + " " + text;
    }

    public JSONObject user(String userId, String nickname, int role) throws Exception {
        // login_id repeats user_id, and session_id ties the user to this member's socket.
        return new JSONObject().put("user_id", userId).put("login_id", userId).put("role", role)
                .put("user_nickname", nickname).put("session_id", session);
    }

    public String login(String userId, String nickname) throws Exception {
        // Logs in with role 2 in a type 0x12 frame.
        return http("POST", "login?room_id=" + room + "&session_id=" + session, user(userId, nickname, 2).toString(), 0x12);
    }

    public String chat(String userId, String nickname, String message) throws Exception {
        // send_id is the member's session; the timestamp is fixed at 1.
        JSONObject chat = user(userId, nickname, 2).put("send_id", session).put("message", message).put("timestamp", 1);
        return http("POST", "broadcast?to=" + room, chat.toString(), 0x11);
    }

    /** Puts or deletes a stream as the member whose session is given. */
    public static String stream(String room, String session, String action, JSONObject stream) throws Exception {
        // The stream id is the stream's aid and vid joined by an underscore, e.g. aid 3 and vid 4
        // give 3_4; a missing key throws JSONException.
        return http("POST", "stream/" + action + "?room_id=" + room + "&session_id=" + session + "&stream_id="
                + stream.getLong("aid") + "_" + stream.getLong("vid"), stream.toString(), 0x14);
    }

    public void leave() throws IOException {
        socket.close();
    }

    static byte[] tlv(int type, String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        // ByteBuffer is big-endian by default: "ab" with type 1 gives 01 00 00 00 02 61 62, seven
        // bytes.
        return ByteBuffer.allocate(5 + value.length).put((byte) type).putInt(value.length).put(value).array();
    }

    static String http(String method, String path, String body, int type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        // With no body, as in the constructor's service lookup, no output is opened.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(tlv(type, body));
            }
        }
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            // Reads exactly Content-Length bytes of the response as UTF-8.
            byte[] all = new byte[connection.getContentLength()];
            in.readFully(all);
            return new String(all, StandardCharsets.UTF_8);
        }
    }
}
