/*
 * Reports an HTTP request's outcome. The tag given with the request, as in ChatManager, tells
 * requests apart.
 */
package tv.buka.sdk.listener;

public interface NetWorkListener {
	void GB_requestDidSuccess(String res, int tag);
	void GB_requestDidFailed(int tag);
}
