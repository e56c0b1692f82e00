/*
 * getTypeByFlag works as in AudioCodecType: 1 gives VP8, 2 gives H264, anything else null. getName
 * returns the stored string, which here matches each constant's own name().
 */
package tv.buka.sdk.options;

/**
 * 视频编码: flag 写在流信息里, code 和 name 交给引擎
 */
public enum VideoCodecType {
	
	VP8(1, 100, "VP8"),
	H264(2, 126, "H264");
	
	private final int flag;
	private final int code;
	private final String name;
	
	private VideoCodecType(int flag, int code, String name) {
		this.flag = flag;
		this.code = code;
		this.name = name;
	}
	
	public int getFlag() {
		return flag;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public static VideoCodecType getTypeByFlag(int flag) {
		for (VideoCodecType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return null;
	}
	
}
