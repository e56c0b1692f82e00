/*
 * Each service carries a numeric id, the key its address list is found under, and whether it is a
 * TCP service. The list starts empty and is replaced whole by setServer, so isServer stays false
 * until a non-empty list arrives.
 */
package tv.buka.sdk.config;

import java.util.ArrayList;

/**
 * SDK用到的服务, 地址列表来自 get/services 的返回(每个key一个数组)
 */
public enum Server {
	
	/* TCP信令 */
	SESSION(1, "SESSION", true),
	/* HTTP: session登录, stream登记, rpc */
	SEND_SESSION(2, "SEND_SESSION", false),
	/* HTTP: 聊天广播 */
	SEND_CHAT(3, "SEND_CHAT", false),
	/* HTTP: 媒体id */
	STREAM(4, "STREAM", false),
	/* 媒体服务器 */
	MEDIA(5, "MEDIA", false);
	
	private final int id;
	private final String key;
	private final boolean tcp;
	/**
	 * Enum constants are single shared instances, so a list set here is seen by every caller in
	 * the process.
	 */
	private ArrayList<tv.buka.sdk.jni.entity.Server> server = new ArrayList<tv.buka.sdk.jni.entity.Server>();
	
	private Server(int id, String key, boolean tcp) {
		this.id = id;
		this.key = key;
		this.tcp = tcp;
	}
	
	public int getId() {
		return id;
	}
	
	public String getKey() {
		return key;
	}
	
	public boolean isTcpServer() {
		return tcp;
	}
	
	public boolean isServer() {
		return server.size() > 0;
	}
	
	public ArrayList<tv.buka.sdk.jni.entity.Server> getServer() {
		return server;
	}
	
	public void setServer(ArrayList<tv.buka.sdk.jni.entity.Server> server) {
		this.server = server;
	}
	
	/**
	 * 当前HTTP服务的基础url, 如 http://IP:Port/
	 */
	public String currentServer() {
		if (!isServer()) {
			return null;
		}
		tv.buka.sdk.jni.entity.Server s = server.get(0);
		return "http://" + s.getIp() + (s.getPort() > 0 ? ":" + s.getPort() : "") + "/";
	}
	
}
