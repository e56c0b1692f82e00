/*
 * Lazy singleton whose two fixed values BaseBlock stamps into each block it builds for sending.
 * Neither value can change at run time.
 */
package tv.buka.sdk.config;

/**
 * SDK常量: 每个请求带上的 version_code 和 sdk
 */
public class Config {
	
	private final int versionCode = 20;
	private final String sdk = "android";
	
	private static class LazyHolder {
		private static final Config INSTANCE = new Config();
	}
	
	public static final Config getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public String getSdk() {
		return sdk;
	}
	
}
