/*
 * ChatManager.onChat calls onChatRecv on every listener, then onChatChanged on every listener.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Chat;

public interface ChatListener {
	void onChatChanged();
	void onChatRecv(Chat chat);
}
