/*
 * Per-id server lists and sockets sit in maps guarded by the instance lock, and CreateService does
 * nothing unless SetServerList was called for that id first and no socket is open for it. Each
 * socket gets a daemon reader thread that connects within connectOverTime seconds, reports the
 * connection, then hands on frames until reading fails. A failure counts as a drop only while that
 * socket is still the one in the map, so a socket removed by CloseService or StopService ends its
 * reader without a -1 report.
 */
package tv.buka.sdk.jni.signal;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.manager.ConnectManager;
import tv.buka.sdk.manager.PackageManager;

/**
 * Stand-in for the live SDK's native signalling client (libsignal behind SignalJNI): a Java TCP
 * client of the replacement server. Each service (a Server id) keeps one socket to the first
 * address of its list; frames are the SDK's TLV (1 byte type, 4 bytes length, UTF-8 text).
 * Connection changes go to ConnectManager.onConnectStatusChange on the main thread (0 up, -1
 * dropped), received frames to PackageManager.onPackage. Close and Stop may be called repeatedly.
 */
public class SignalJNI {

    private static final SignalJNI INSTANCE = new SignalJNI();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, ArrayList<Server>> serverLists = new HashMap<>();
    private final Map<Integer, Socket> sockets = new HashMap<>();
    private int connectOverTime = 2;

    public static SignalJNI getInstance() {
        return INSTANCE;
    }

    public void StartService() {
    }

    public void SetConnectOverTime(int seconds) {
        connectOverTime = seconds;
    }

    public void SetMaxMagBufSize(int size) {
    }

    public void SetKeepAliveTime(int seconds) {
    }

    public synchronized void SetServerList(ArrayList<Server> list, int id) {
        serverLists.put(id, list);
    }

    public synchronized void CreateService(final int id) {
        final ArrayList<Server> list = serverLists.get(id);
        if (list == null || list.isEmpty() || sockets.containsKey(id)) {
            return;
        }
        final Server server = list.get(0);
        final Socket socket = new Socket();
        sockets.put(id, socket);
        Thread reader = new Thread(() -> {
            try {
                socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), connectOverTime * 1000);
                main.post(() -> ConnectManager.getInstance().onConnectStatusChange(id, 0, server.getIp(), server.getPort()));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    char type = (char) in.readUnsignedByte();
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    PackageManager.getInstance().onPackage(id, type, new String(value, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                boolean dropped;
                synchronized (SignalJNI.this) {
                    dropped = sockets.get(id) == socket;
                }
                if (dropped) {
                    main.post(() -> ConnectManager.getInstance().onConnectStatusChange(id, -1, server.getIp(), server.getPort()));
                }
            }
        }, "signal-" + id);
        reader.setDaemon(true);
        reader.start();
    }

    public void SendPackage(int id, byte[] pkg) {
        Socket socket;
        synchronized (this) {
            socket = sockets.get(id);
        }
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(pkg);
                out.flush();
            }
        } catch (IOException e) {
            // the reader sees the drop
        }
    }

    public synchronized void CloseService(int id) {
        Socket socket = sockets.remove(id);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized void StopService() {
        for (Integer id : new ArrayList<>(sockets.keySet())) {
            CloseService(id);
        }
    }
}
