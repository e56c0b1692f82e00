/*
 * Stream lifecycle callbacks. Each per-stream method receives its Stream, while onStreamChanged
 * takes no argument.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Stream;

public interface MediaListener {
	void onStreamCreated(Stream stream);
	void onPlayDisconnet(Stream stream);
	void onPublishDisconnet(Stream stream);
	void onStreamDestroyed(Stream stream);
	void onStreamChanged();
}
