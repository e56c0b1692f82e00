/*
 * Two no-argument callbacks, one for connecting and one for disconnecting.
 */
package tv.buka.sdk.listener;

public interface ConnectListener {
	void onConnected();
	void onDisconnected();
}
