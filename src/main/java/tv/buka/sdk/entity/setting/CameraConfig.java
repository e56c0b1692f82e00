/*
 * Wraps a local camera number. check accepts zero and above, so any negative number marks the
 * camera unusable.
 */
package tv.buka.sdk.entity.setting;

/**
 * 本机摄像头: 设备号
 */
public class CameraConfig {
	
	private int deviceId;
	
	public CameraConfig(int deviceId) {
		this.deviceId = deviceId;
	}
	
	public boolean check() {
		return deviceId >= 0;
	}
	
	public int getDeviceId() {
		return deviceId;
	}
	
}
