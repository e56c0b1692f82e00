/*
 * Room membership callbacks: count changes, users joining or leaving, login results, and going
 * offline.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.User;

public interface UserListener {
	void onUserNumChanged(int num);
	void onUserChanged();
	void onUserIn(User user);
	void onUserOut(User user);
	void onUserLoginSuccess();
	void onUserLoginError();
	void onUserOff();
}
