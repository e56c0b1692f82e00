/*
 * Keeps the chat history, passes incoming chat pushes to listeners, and sends the user's messages
 * as room broadcasts over HTTP. Sending requires a logged-in user. The room and session come from
 * ConnectManager and the sender details from UserManager. The message is packed with ChatBlock.tlv
 * and posted with this class as the result listener.
 */
package tv.buka.sdk.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.block.ChatBlock;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.utils.HttpUtils;

public class ChatManager extends Manager<ChatListener> implements NetWorkListener {
	
	/**
	 * Lets GB_requestDidSuccess recognise the reply to a broadcast.
	 */
	private final int TAG_REQUEST_BROADCAST = 1;
	
	/**
	 * Each received chat is appended and none is ever removed. getChatList returns this live list,
	 * not a copy.
	 */
	private List<Chat> mChatList = new ArrayList<Chat>();
	
	private final static class LazyHolder {
		private final static ChatManager INSTANCE = new ChatManager();
	}
	
	public final static ChatManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private ChatManager() {
		
	}
	
	/**
	 * 发送聊天消息(房间广播). 自己发的消息也由服务器推送回来, 在onChat里收到
	 */
	public boolean sendChatMsg(String message) {
		// Returns false only when not logged in. True means the request was started, not that it
		// was delivered.
		boolean result = true;
		if (UserManager.getInstance().isLogin() == false) {
			result = false;
		} else {
			// The session id is passed twice, once in the sender's user fields and once as sendId.
			// receiverId is null for a room-wide broadcast.
			HttpUtils.startPostAsyncRequest(Url.getInstance().chatBroadcast(ConnectManager.getInstance().getRoomId()), 
					new ChatBlock(
							ConnectManager.getInstance().getSessionId(), 
							UserManager.getInstance().getUserId(), 
							UserManager.getInstance().getLoginId(), 
							UserManager.getInstance().getRole(), 
							UserManager.getInstance().getUserNickname(),
							ConnectManager.getInstance().getSessionId(),
							null,
							message)
						.tlv(), 
					TAG_REQUEST_BROADCAST, 
					this);
		}
		return result;
	}
	
	/**
	 * 收到聊天推送
	 */
	public void onChat(ChatBlock chatBlock) {
		// The message is added to the list first, so a listener calling getChatList already sees
		// it. All listeners then get onChatRecv before any of them gets onChatChanged.
		Chat chat = chatBlock.getBean();
		mChatList.add(chat);
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onChatRecv(chat);
		}
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onChatChanged();
		}
	}
	
	public List<Chat> getChatList() {
		return mChatList;
	}
	
	@Override
	public void GB_requestDidFailed(int tag) {
		
	}
	
	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		if (tag == TAG_REQUEST_BROADCAST) {
			Log.e("TAG_REQUEST_BROADCAST", "res:" + res);
		}
	}
	
}
