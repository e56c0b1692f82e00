/*
 * Drives one login-and-connect session. The steps are an HTTP login, fetching server addresses
 * when not all are known, starting the native signalling service on each TCP server, subscribing
 * to the room, and a periodic keep-alive. connect() posts the login, and GB_requestDidSuccess
 * dispatches each reply by tag. For the login reply it stores room, role and session key, starts
 * the keep-alive timer, and then reuses known servers, applies a given config or fetches one.
 * Native callbacks fill connectSet and subscribeSet, and listeners hear onConnected when the two
 * sets reach equal size. disconnect() tears all of this down.
 */
package tv.buka.sdk.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Debug;
import tv.buka.sdk.config.Server;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.block.LoginBlock;
import tv.buka.sdk.entity.block.SessionBlock;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.jni.speed.SpeedJNI;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

public class ConnectManager extends Manager<ConnectListener> implements NetWorkListener {
	
	/**
	 * Request tags route each asynchronous HTTP reply to its branch in GB_requestDidSuccess and
	 * GB_requestDidFailed.
	 */
	private final int TAG_REQUEST_SERVER = 1;
	
	private final int TAG_REQUEST_SDK_USER_LOGIN = 2;
	private final int TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE = 3;
	private final int TAG_REQUEST_SDK_USER_KEEPLIVE = 4;
	private final int TAG_REQUEST_SDK_USER_UPDATE = 5;
	
	/**
	 * Server types whose socket reported status 0 and were sent a subscribe packet. subscribeSet
	 * holds the types that later confirmed through onConnectSuccess.
	 */
	private Set<Integer> connectSet = new HashSet<Integer>();
	private Set<Integer> subscribeSet = new HashSet<Integer>();
	private String mRoomId;
	private String mSessionId;
	private String userSessionKey;
	private Long time;
	private LoginBlock loginBlock;
	
	/**
	 * Optional server config passed to connect(). When set, it is applied after login instead of
	 * fetching the server list.
	 */
	private JSONObject config;
	
	private final static class LazyHolder {
        private final static ConnectManager INSTANCE = new ConnectManager();    
	}
	
	private Timer timer = null;
	
	public final static ConnectManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private ConnectManager(){
		
	}
	
	/**
	 * 检查是否拿到全部的Server IP
	 */
	private boolean checkServer() {
		// Returns false at the first Server entry without addresses, so one missing entry is
		// enough to force a fetch or a config apply.
		Server[] values = Server.values();
		for (int i = 0; i < values.length; i++) {
			if (values[i].isServer() == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Service options are set before any server is registered. Each TCP server then gets its
	 * address list and its own service, keyed by server id.
	 */
	private void connectServer() {
		SignalJNI.getInstance().StartService();
		SignalJNI.getInstance().SetConnectOverTime(2);
		SignalJNI.getInstance().SetMaxMagBufSize(100 * 1024);
		SignalJNI.getInstance().SetKeepAliveTime(8);
		
		Server[] values = Server.values();
		for (int i = 0; i < values.length; i++) {
			tv.buka.sdk.config.Server server = values[i];
			if (server.isTcpServer() == false) {
				continue;
			}
			SignalJNI.getInstance().SetServerList(server.getServer(), server.getId());
			SignalJNI.getInstance().CreateService(server.getId());
		}
	}
	
	public void connect(String roomId, String userName, String userPwd, String userNickname, int userRole) {
		this.connect(roomId, userName, userPwd, userNickname, userRole, null, null);
	}
	
	public void connect(String roomId, String userName, String userPwd, String userNickname, int userRole, JSONObject config) {
		this.connect(roomId, userName, userPwd, userNickname, userRole, config, null);
	}
	
	public void connect(String roomId, String userName, String userPwd, String userNickname, int userRole, String configTag) {
		this.connect(roomId, userName, userPwd, userNickname, userRole, null, configTag);
	}
	
	/**
	 * A new connect while any server is still connected first tears the old session down. The
	 * login block is kept so the login can be re-posted when the keep-alive expires or a reply
	 * fails to parse.
	 */
	public void connect(String roomId, String userName, String userPwd, String userNickname, int userRole, JSONObject config, String configTag) {
		if (connectSet.size() > 0) {
			disconnect();
		}
		
		this.config = config;
		
		UserManager.getInstance().setLoginId(userName);
		
		LoginBlock loginBlock = new LoginBlock(BukaSDK.getInstance().getOrganizationCipher(), userName, userPwd, roomId, userNickname, userRole, configTag);
		
		setLoginBlock(loginBlock);
		
		HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(), TAG_REQUEST_SDK_USER_LOGIN, this);
	}
	
	/**
	 * Listeners get onDisconnected only if at least one server had connected, but the rest of the
	 * teardown runs every time. Clearing the session id also posts a session update when the debug
	 * login flag is on.
	 */
	public void disconnect() {
		Server[] values = Server.values();
		for (int i = 0; i < values.length; i++) {	
			tv.buka.sdk.config.Server server = values[i];
			if (server.isTcpServer() == false) {
				continue;
			}
			SignalJNI.getInstance().CloseService(values[i].getId());
		}

		if (connectSet.size() > 0) {
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onDisconnected();
			}
		}
		
		SignalJNI.getInstance().StopService();
		UserManager.getInstance().logout();
		subscribeSet.clear();
		connectSet.clear();
		setSessionId(null);
		ConnectManager.getInstance().stopKeeplive();
		setUserSessionKey(null);
	}
	
	/**
	 * Connected means a session id was received from the SESSION server, not that every server is
	 * up.
	 */
	public boolean isConnect() {
		return getSessionId() != null;
	}
	
	/**
	 * The keep-alive timer only sends message 1 here, so the keep-alive request is posted from
	 * this Handler's thread and not from the Timer thread. No other message code is acted on.
	 */
	Handler handler = new Handler()   
    {   
        @Override  
        public void handleMessage(Message msg)   
        {  
            if (msg.what == 1) {
            	keeplive();
            }
            super.handleMessage(msg);  
        }   
    };
	
	/**
	 * The SESSION server's confirmation supplies the session id and completes the user login. For
	 * example, with three servers connected and all three subscribed, both sets have size 3 and
	 * listeners get onConnected. After a drop and reconnect of one server, its re-subscription
	 * makes the sizes equal again and fires onConnected again.
	 */
	public void onConnectSuccess(int serviceType, SessionBlock sessionBlock) {
		Log.e("sdkdev", "onConnectSuccess:" + serviceType + ":::::" + sessionBlock.getSessionId());
		subscribeSet.add(serviceType);
		
		if (serviceType == Server.SESSION.getId()) {
			setSessionId(sessionBlock.getSessionId());
			
			UserManager.getInstance().login();
		}
		
		if (subscribeSet.size() == connectSet.size()) {
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onConnected();
			}
		}
	}
	
	/**
	 * Status 0 means a socket is up, so the type is counted and a subscribe packet for the current
	 * room is sent at once. Status -1 drops the type from both sets and recreates its service to
	 * reconnect. Other statuses are only logged.
	 */
	public void onConnectStatusChange(int serverType, int status, String ip, int port) {
		Log.e("sdkdev", "onConnectStatusChange:" + serverType + ":::" + status + ":::" + ip);
		if (status == 0) {
			connectSet.add(serverType);
			byte[] pkg = PackageManager.getInstance().writeTCPTlv(PackageManager.TYPE_SUBSCRIBE, getRoomId());
			PackageManager.getInstance().sendPackage(serverType, pkg);
		}
		
		if (status == -1) {
			SignalJNI.getInstance().CloseService(serverType);
			connectSet.remove(serverType);
			subscribeSet.remove(serverType);
			SignalJNI.getInstance().CreateService(serverType);
		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {
		if (Debug.debugUserLoginError) {
			Log.e("buka", "ConnectManager-requestDidFailed:" + tag);
		}
		
		// Network failures of the login or server-list request report a login error. Keep-alive
		// and update failures are ignored.
		if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
			UserManager.getInstance().onUserLoginError();
		}
		
		if (tag == TAG_REQUEST_SERVER) {
			UserManager.getInstance().onUserLoginError();
		}
	}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		// Replies are dispatched by tag only when the body reports success. Server-list and
		// keep-alive-login replies go through the first chain, and the login reply is handled
		// separately below.
		if (ResponseUtils.isSuccessStr(res)) {
			if (tag == TAG_REQUEST_SERVER) {
				JSONObject config = ResponseUtils.getJSONObjectData(res);
				executeConnectConfig(config);
			} else if (tag == TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE) {
				JSONObject jsonObject = ResponseUtils.getJSONObject(res);
				try {
					String userSessionKey = jsonObject.getString("user_session_key");
					setUserSessionKey(userSessionKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
				JSONObject data = ResponseUtils.getJSONObject(res);
				try {
					String userId = data.getString("user_id");
					String roomId = data.getString("room_id");
					int userRole = data.getInt("user_role");
					if (!Debug.debugSanHao) {
						String userSessionKey = data.getString("user_session_key");
						setUserSessionKey(userSessionKey);
					}
					
					String userNickname = data.getString("user_nickname");
					
					setRoomId(roomId);
					UserManager.getInstance().setRole(userRole);
					UserManager.getInstance().setUserNickname(userNickname);
					UserManager.getInstance().setUserId(userId);
					
					// The keep-alive period comes from the login reply and is passed to Timer as
					// both delay and period, so it is taken as milliseconds.
					if (!Debug.debugSanHao) {
					
						long keeplive_time = data.getLong("keeplive_time");
						getInstance().startKeeplive(keeplive_time);
					
					}
					
					// If every Server entry already holds addresses from an earlier login,
					// connection starts at once. Otherwise a config given to connect() is used
					// first, then the reply's server_group_url, then the organisation's default
					// server URL.
					if (checkServer() == false) {
						if (config != null) {
							executeConnectConfig(config);
						} else {
							String serverUrl = null;
							if (data.has("server_group_url")) {
								serverUrl = data.getString("server_group_url");
							}
							if (serverUrl == null) {
								serverUrl = Url.getInstance().server(BukaSDK.getInstance().getOrganizationCipher());
							}
							HttpUtils.startGetAsyncRequest(serverUrl, TAG_REQUEST_SERVER, this);
						}
					} else {
						connectServer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (Debug.debugUserLoginError) {
				Log.e("buka", "ConnectManager-requestDidSuccess:" + tag + ":::" + res);
			}
			// Keep-alive failure codes: -100 re-posts the stored login to get a new session key,
			// -101 ends the session, and any other code retries the keep-alive immediately.
			if (tag == TAG_REQUEST_SDK_USER_KEEPLIVE) {
				int code = ResponseUtils.getCode(res);
				if (code == -100) {
					keepliveLogin();
				} else if (ResponseUtils.getCode(res) == -101) {
					disconnect();
				} else {
					keeplive();
				}
			}
			// A reply that parses as JSON but is not a success counts as a real login rejection,
			// and so does a null reply. Only a body that fails to parse is treated as transient,
			// and the login is then re-posted.
			if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
				try {
					if (res != null) {
						new JSONObject(res);
					}
					UserManager.getInstance().onUserLoginError();
				} catch (JSONException e) {
					HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(), TAG_REQUEST_SDK_USER_LOGIN, this);
				}
			}
			// Same rule for the server list, except the retry always uses the organisation's
			// default server URL.
			if (tag == TAG_REQUEST_SERVER) {
				try {
					if (res != null) {
						new JSONObject(res);
					}
					UserManager.getInstance().onUserLoginError();
				} catch (JSONException e) {
					HttpUtils.startGetAsyncRequest(Url.getInstance().server(BukaSDK.getInstance().getOrganizationCipher()), TAG_REQUEST_SERVER, this);
				}
			}
		}
		
	}
	
	/**
	 * Each Server entry's address list is read from the array under that entry's key. A missing
	 * key, or an entry without an IP, aborts the whole config and reports a login error. Ports are
	 * optional and stay unset when absent. MEDIA servers are latency-tested before signalling
	 * connects.
	 */
	private void executeConnectConfig(JSONObject config) {
		try {
			Server[] values = Server.values();
			for (int i = 0; i < values.length; i++) {
				Server server = values[i];
				JSONArray arr = config.getJSONArray(server.getKey());
				ArrayList<tv.buka.sdk.jni.entity.Server> list = new ArrayList<tv.buka.sdk.jni.entity.Server>();
				for (int j = 0; j < arr.length(); j++) {
					JSONObject obj = arr.getJSONObject(j);
					tv.buka.sdk.jni.entity.Server s = new tv.buka.sdk.jni.entity.Server();
					s.setIp(obj.getString("IP"));
					
					if (obj.has("Port")) {
						s.setPort(obj.getInt("Port"));
					}
					
					if (obj.has("PlayPort")) {
						s.setPlayPort(obj.getInt("PlayPort"));
					}
					
					if (obj.has("PublishPort")) {
						s.setPublishPort(obj.getInt("PublishPort"));
					}
					
					if (obj.has("C2S")) {
						s.setSpeedPort(obj.getInt("C2S"));
					}
					list.add(s);
				}
			    
				server.setServer(list);
			}
			SpeedJNI.servers = Server.MEDIA.getServer();
			SpeedJNI.getInstance().speed(SpeedJNI.servers);
			connectServer();
		} catch (JSONException e) {
			e.printStackTrace();
			UserManager.getInstance().onUserLoginError();
		}
	}

	public String getRoomId() {
		return mRoomId;
	}

	public void setRoomId(String roomId) {
		this.mRoomId = roomId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Every session id change, including clearing it to null, is also reported to the server when
	 * the debug login flag is on.
	 */
	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
		updateUserSessionId(sessionId);
	}
	
	/**
	 * Re-posts the stored login under the keep-alive-login tag, whose reply only refreshes the
	 * session key.
	 */
	private void keepliveLogin() {
		if (loginBlock != null) {
			HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(), TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE, this);
		}
	}
	
	private void updateUserSessionId(String userSessionId) {
		if (Debug.debugUserLogin) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("user_session_key", userSessionKey);
				obj.put("session_id", userSessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserUpdate(), obj.toString(), TAG_REQUEST_SDK_USER_UPDATE, this);
		}
	}
	
	/**
	 * Posts the current session key. Its reply is handled by the keep-alive branch of
	 * GB_requestDidSuccess.
	 */
	private void keeplive() {
		if (Debug.debugUserLogin) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("user_session_key", userSessionKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserKeeplive(), obj.toString(), TAG_REQUEST_SDK_USER_KEEPLIVE, this);
		}
	}
	
	/**
	 * Any earlier timer is cancelled first so only one keep-alive loop runs at a time. The
	 * TimerTask only posts a message, and the request itself starts on the handler.
	 */
	void startKeeplive(long time){
        if(timer != null){
            stopKeeplive();
        }
        timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                Message message = new Message();      
                message.what = 1;      
                handler.sendMessage(message); 
            }
        }, time, time);
    }

    private void stopKeeplive(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

	public void setUserSessionKey(String userSessionKey) {
		this.userSessionKey = userSessionKey;
	}

	public LoginBlock getLoginBlock() {
		return loginBlock;
	}

	public void setLoginBlock(LoginBlock loginBlock) {
		this.loginBlock = loginBlock;
	}

}
