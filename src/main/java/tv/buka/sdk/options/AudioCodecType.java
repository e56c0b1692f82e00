/*
 * getTypeByFlag maps a flag back to its constant by linear search. For example, 2 gives OPUS, and
 * an unknown flag such as 3 gives null.
 */
package tv.buka.sdk.options;

/**
 * 音频编码: flag 写在流信息里, code 交给引擎
 */
public enum AudioCodecType {
	
	ISAC(1, 103),
	OPUS(2, 111);
	
	private final int flag;
	private final int code;
	
	private AudioCodecType(int flag, int code) {
		this.flag = flag;
		this.code = code;
	}
	
	public int getFlag() {
		return flag;
	}
	
	public int getCode() {
		return code;
	}
	
	public static AudioCodecType getTypeByFlag(int flag) {
		for (AudioCodecType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return null;
	}
	
}
