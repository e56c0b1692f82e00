/*
 * An immutable room member: nine fields set once by the constructor and read through getters.
 * Chat, Rpc and Stream extend this class, so each of them carries its sender's details.
 */
package tv.buka.sdk.entity;

/**
 * 房间里的一个用户
 */
public class User {
	
	private String sdk;
	/**
	 * The field keeps the underscore of the wire key, and so does its getter, getVersion_code. It
	 * has the same name as the field BaseBlock writes.
	 */
	private int version_code;
	private String device;
	private String os;
	private String sessionId;
	private String userId;
	private String loginId;
	private int role;
	private String userNickname;
	
	public User(String sdk, int version_code, String device, String os, String sessionId, String userId, String loginId, int role, String userNickname) {
		this.sdk = sdk;
		this.version_code = version_code;
		this.device = device;
		this.os = os;
		this.sessionId = sessionId;
		this.userId = userId;
		this.loginId = loginId;
		this.role = role;
		this.userNickname = userNickname;
	}
	
	public String getSdk() {
		return sdk;
	}
	
	public int getVersion_code() {
		return version_code;
	}
	
	public String getDevice() {
		return device;
	}
	
	public String getOs() {
		return os;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getLoginId() {
		return loginId;
	}
	
	public int getRole() {
		return role;
	}
	
	public String getUserNickname() {
		return userNickname;
	}
	
}
