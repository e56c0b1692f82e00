/*
 * Sends RPC messages over HTTP, either broadcast to the current room or unicast to one receiver,
 * and fans received RPCs out to listeners. Both send methods return false before building anything
 * when the user is not logged in. Otherwise they pack the session, user and payload into an
 * RpcBlock TLV and post it asynchronously, so true only means the post was started. Replies are
 * only logged.
 */
package tv.buka.sdk.manager;

import android.util.Log;

import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.block.RpcBlock;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.utils.HttpUtils;

public class RPCManager extends Manager<RpcListener> implements NetWorkListener {
	
	private final int TAG_REQUEST_BROADCAST = 1;
	private final int TAG_REQUEST_UNICAST= 2;

	private final static class LazyHolder {
        private final static RPCManager INSTANCE = new RPCManager();    
	}
	
	public final static RPCManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public RPCManager() {
		
	}
	
	/**
	 * 发送Rpc消息
	 */
	public boolean sendRpcMsg(String rpcData, int method, Long executeTimestamp) {
		// The current session id fills both the first and sixth RpcBlock arguments, and no
		// receiver is given. The room comes only from the broadcast URL.
		boolean result = true;
		if (UserManager.getInstance().isLogin() == false) {
			result = false;
		} else {
			HttpUtils.startPostAsyncRequest(Url.getInstance().rpcBroadcast(ConnectManager.getInstance().getRoomId()), 
					new RpcBlock(
							ConnectManager.getInstance().getSessionId(), 
							UserManager.getInstance().getUserId(), 
							UserManager.getInstance().getLoginId(), 
							UserManager.getInstance().getRole(), 
							UserManager.getInstance().getUserNickname(),
							ConnectManager.getInstance().getSessionId(),
							null,
							rpcData,
							method,
							executeTimestamp)
						.tlv(), 
					TAG_REQUEST_BROADCAST, 
					this);
		}
		return result;
	}
	
	/**
	 * Same packing as the broadcast form, but the receiver id selects the URL and is also carried
	 * in the block.
	 */
	public boolean sendRpcMsg(String receiverId, String rpcData, int method, Long executeTimestamp) {
		boolean result = true;
		if (UserManager.getInstance().isLogin() == false) {
			result = false;
		} else {
			HttpUtils.startPostAsyncRequest(Url.getInstance().rpcUnicast(receiverId), 
					new RpcBlock(
							ConnectManager.getInstance().getSessionId(), 
							UserManager.getInstance().getUserId(), 
							UserManager.getInstance().getLoginId(), 
							UserManager.getInstance().getRole(), 
							UserManager.getInstance().getUserNickname(),
							ConnectManager.getInstance().getSessionId(),
							receiverId,
							rpcData,
							method,
							executeTimestamp)
						.tlv(), 
					TAG_REQUEST_UNICAST, 
					this);
		}
		return result;
	}
	
	/**
	 * Each registered listener gets the block's bean, in list order.
	 */
	public void onRPC(RpcBlock rpc) {
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onRpcRecv(rpc.getBean());
		}
	}

	/**
	 * Failed RPC posts are dropped, with no retry and no listener notice.
	 */
	@Override
	public void GB_requestDidFailed(int tag) {

	}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		if (tag == TAG_REQUEST_BROADCAST) {
			Log.e("TAG_REQUEST_BROADCAST", "res:" + res);
		}
		if (tag == TAG_REQUEST_UNICAST) {
			Log.e("TAG_REQUEST_UNICAST", "res:" + res);
		}
	}

}
