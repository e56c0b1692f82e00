/*
 * An immutable rpc message. User holds the sender's fields, and the constructor fixes both ids,
 * the message text, the type, an optional execution time and the timestamp.
 */
package tv.buka.sdk.entity;

/**
 * 一条rpc消息, 带发送者的用户信息
 */
public class Rpc extends User {
	
	private String sendId;
	private String receiverId;
	private String message;
	private int type;
	/**
	 * This is a boxed Long, so unlike timestamp it may be null. Unboxing a null value here throws
	 * NullPointerException.
	 */
	private Long executeTimestamp;
	private long timestamp;
	
	public Rpc(String sdk, int version_code, String device, String os, String sessionId, String userId, String loginId, int role, String userNickname,
			String sendId, String receiverId, String message, int type, Long executeTimestamp, long timestamp) {
		super(sdk, version_code, device, os, sessionId, userId, loginId, role, userNickname);
		this.sendId = sendId;
		this.receiverId = receiverId;
		this.message = message;
		this.type = type;
		this.executeTimestamp = executeTimestamp;
		this.timestamp = timestamp;
	}
	
	public String getSendId() {
		return sendId;
	}
	
	public String getReceiverId() {
		return receiverId;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getType() {
		return type;
	}
	
	public Long getExecuteTimestamp() {
		return executeTimestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
