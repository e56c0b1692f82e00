/*
 * writeTlv turns a type and a JSON string into one byte array, which callers send as an HTTP body
 * or pass to sendPackage for the native signalling layer. onPackage takes each received packet
 * from the signalling thread and posts it to the main looper. There, dispatch parses the JSON into
 * the matching block and hands it to the Manager that owns that kind of event. Types dispatch does
 * not list are logged and dropped.
 */
package tv.buka.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import tv.buka.sdk.entity.block.ChatBlock;
import tv.buka.sdk.entity.block.NumBlock;
import tv.buka.sdk.entity.block.RpcBlock;
import tv.buka.sdk.entity.block.SessionBlock;
import tv.buka.sdk.entity.block.StreamBlock;
import tv.buka.sdk.entity.block.UserBlock;
import tv.buka.sdk.jni.signal.SignalJNI;

/**
 * TLV包: 1字节类型, 4字节长度(大端), 再是UTF-8内容. HTTP请求体和TCP信令都用它.
 * 收到的推送在主线程上分发给各Manager.
 */
public class PackageManager {
	
	/* 发出 */
	public static final char TYPE_SUBSCRIBE = 0x01;
	public static final char TYPE_CHAT = 0x11;
	public static final char TYPE_USER = 0x12;
	public static final char TYPE_RPC = 0x13;
	public static final char TYPE_STREAM = 0x14;
	/* 推送 */
	public static final char TYPE_SESSION = 0x02;
	public static final char TYPE_USER_IN = 0x21;
	public static final char TYPE_USER_OUT = 0x22;
	public static final char TYPE_USER_CHANGE = 0x23;
	public static final char TYPE_USER_NUM = 0x24;
	public static final char TYPE_STREAM_CREATED = 0x31;
	public static final char TYPE_STREAM_DESTROYED = 0x32;
	
	/**
	 * Bound to the main looper, so dispatch and the Manager callbacks it triggers run on the UI
	 * thread in the order packets were posted. This keeps the managers' plain ArrayLists on one
	 * thread for pushes that arrive through here.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private final static class LazyHolder {
		private final static PackageManager INSTANCE = new PackageManager();
	}
	
	public final static PackageManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private PackageManager() {
		
	}
	
	public byte[] writeTlv(char type, String json) {
		byte[] value;
		try {
			// The Java platform always supports UTF-8, so the fallback to the default charset is
			// not expected to run.
			value = json.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = json.getBytes();
		}
		// The buffer holds 5 header bytes plus the content. The length counts encoded bytes, not
		// characters, so each Chinese character counts 3. For example, "{}" gives 7 bytes: the
		// type byte, 00 00 00 02, then '{' and '}'.
		ByteBuffer buffer = ByteBuffer.allocate(5 + value.length);
		// The char is narrowed to its low 8 bits, and every type constant above fits in one byte.
		buffer.put((byte) type);
		buffer.putInt(value.length);
		buffer.put(value);
		return buffer.array();
	}
	
	/**
	 * 订阅房间的TCP包, 内容是房间id
	 */
	public byte[] writeTCPTlv(char type, String roomId) {
		// Same bytes as writeTlv; the room id goes in as the raw content, not as JSON.
		return writeTlv(type, roomId);
	}
	
	public void sendPackage(int serverType, byte[] pkg) {
		// pkg is passed to the native layer unchanged, so it must already be a complete TLV.
		// serverType picks the connection.
		SignalJNI.getInstance().SendPackage(serverType, pkg);
	}
	
	/**
	 * 信令线程收到一个完整的包, 转到主线程分发
	 */
	public void onPackage(final int serverType, final char type, final String json) {
		// Parameters are final so the Runnable can capture them. No parsing happens on the calling
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(serverType, type, json);
			}
		});
	}
	
	private void dispatch(int serverType, char type, String json) {
		Log.e("sdkdev", "package:" + (int) type + ":::" + json);
		switch (type) {
		// serverType is passed on so ConnectManager receives which server's session reply this is.
		case TYPE_SESSION:
			ConnectManager.getInstance().onConnectSuccess(serverType, new SessionBlock(json));
			break;
		case TYPE_USER_IN:
			UserManager.getInstance().onUserIn(new UserBlock(json));
			break;
		case TYPE_USER_OUT:
			// A user leaving carries only the session id, so it is parsed as a SessionBlock, not a
			// UserBlock.
			UserManager.getInstance().onUserOut(new SessionBlock(json));
			break;
		case TYPE_USER_CHANGE:
			UserManager.getInstance().onUserChange(new UserBlock(json));
			break;
		case TYPE_USER_NUM:
			UserManager.getInstance().onUserNumChange(new NumBlock(json));
			break;
		case TYPE_STREAM_CREATED:
			MediaManager.getInstance().onStreamCreated(new StreamBlock(json));
			break;
		case TYPE_STREAM_DESTROYED:
			MediaManager.getInstance().onStreamDestroyed(new StreamBlock(json));
			break;
		// TYPE_CHAT and TYPE_RPC serve both for sending and for received pushes.
		case TYPE_CHAT:
			ChatManager.getInstance().onChat(new ChatBlock(json));
			break;
		case TYPE_RPC:
			RPCManager.getInstance().onRPC(new RpcBlock(json));
			break;
		// Unknown types are dropped after logging, and so are the send-only TYPE_SUBSCRIBE,
		// TYPE_USER and TYPE_STREAM.
		default:
			break;
		}
	}
	
}
