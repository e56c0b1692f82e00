/*
 * An immutable chat message. The nine sender fields are passed to User, and the sender id,
 * receiver id, text and timestamp are set once in the constructor with no setters. ChatManager
 * keeps each received one and passes it to its listeners.
 */
package tv.buka.sdk.entity;

/**
 * 一条聊天消息, 带发送者的用户信息
 */
public class Chat extends User {
	
	private String sendId;
	private String receiverId;
	private String message;
	private long timestamp;
	
	public Chat(String sdk, int version_code, String device, String os, String sessionId, String userId, String loginId, int role, String userNickname,
			String sendId, String receiverId, String message, long timestamp) {
		super(sdk, version_code, device, os, sessionId, userId, loginId, role, userNickname);
		this.sendId = sendId;
		this.receiverId = receiverId;
		this.message = message;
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
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
