/*
 * Holds a network camera's flag, its name and its stream address. check requires only a non-empty
 * url and does not look at flag or flagName.
 */
package tv.buka.sdk.entity.setting;

/**
 * 网络摄像头(RTSP): 标志, 标志名和地址
 */
public class IPCameraConfig {
	
	private int flag;
	private String flagName;
	private String url;
	
	public IPCameraConfig(int flag, String flagName, String url) {
		this.flag = flag;
		this.flagName = flagName;
		this.url = url;
	}
	
	public boolean check() {
		return url != null && url.length() > 0;
	}
	
	public int getFlag() {
		return flag;
	}
	
	public String getFlagName() {
		return flagName;
	}
	
	public String getUrl() {
		return url;
	}
	
}
