/*
 * Single callback that receives each incoming Rpc message.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Rpc;

public interface RpcListener {
	void onRpcRecv(Rpc rpc);
}
