/*
 * Process-wide lazy singleton holding the app context and the organization cipher. Both stay null
 * until init runs, and a later init replaces them.
 */
package tv.buka.sdk;

import android.content.Context;

/**
 * SDK入口: 保存应用的Context和机构标识(organization cipher)
 */
public class BukaSDK {
	
	private Context mContext;
	private String mOrganizationCipher;
	
	private final static class LazyHolder {
		private final static BukaSDK INSTANCE = new BukaSDK();
	}
	
	public final static BukaSDK getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private BukaSDK() {
		
	}
	
	/**
	 * 初始化SDK, 须在使用各Manager之前调用
	 */
	public void init(Context context, String organizationCipher) {
		// Keeps the application context rather than the one passed in, so a passed Activity is not
		// held for the singleton's lifetime.
		this.mContext = context.getApplicationContext();
		this.mOrganizationCipher = organizationCipher;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public String getOrganizationCipher() {
		return mOrganizationCipher;
	}
	
}
