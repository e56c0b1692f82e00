/*
 * Converts one remote-call message between received JSON, an Rpc entity and an outgoing binary
 * frame. It follows the chat block's pattern but adds an integer type and an optional execute
 * timestamp, and it treats the message text as optional. The parsing constructor reads from text,
 * and the sending constructor stamps the current time in seconds. json() layers these keys over
 * the superclass JSON, and tlv() frames that text under PackageManager.TYPE_RPC.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.manager.PackageManager;

public class RpcBlock extends UserBlock {

    private final String KEY_RECEIVER_ID = "receiver_id", KEY_SEND_ID = "send_id", KEY_TIMESTAMP = "timestamp", 
            KEY_MESSAGE = "message", KEY_EXECUTE_TIMESTAMP = "execute_timestamp", KEY_TYPE = "type";
    private String mSendId, mReceiverId, mMessage;
    private long mTimestamp;
    /**
     * A Long, so "no execution time" is null and kept out of the JSON; mTimestamp is a primitive
     * and always has a value.
     */
    private Long mExecuteTimestamp;
    private int mType;

    /**
     * create Rpc block from json
     * 
     * @param message
     */
    public RpcBlock(String message) {
        super(message);
        try {
            JSONObject json = new JSONObject(message);
            // Required keys are send_id, timestamp and type; the others are checked with has()
            // first. Reading stops at the first missing required key: without type, for example,
            // execute_timestamp is never read even when present. The exception is only printed.
            if (json.has(KEY_RECEIVER_ID)) {
                this.setReceiverId(json.getString(KEY_RECEIVER_ID));
            }
            this.setSendId(json.getString(KEY_SEND_ID));
            this.setTimestamp(json.getLong(KEY_TIMESTAMP));
            if (json.has(KEY_MESSAGE)) {
                this.setMessage(json.getString(KEY_MESSAGE));
            }
            this.setType(json.getInt(KEY_TYPE));
            if (json.has(KEY_EXECUTE_TIMESTAMP)) {
                this.setExecuteTimestamp(json.getLong(KEY_EXECUTE_TIMESTAMP));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * rpc block当用来发送rpc时用的
     * 
     * @param sessionId
     * @param userId
     * @param loginId
     * @param role
     * @param userNickname
     * @param sendId
     * @param receiverId
     * @param message
     * @param type
     * @param executeTimestamp
     */
    public RpcBlock(String sessionId, String userId, String loginId, int role, String userNickname, String sendId, String receiverId, String message, int type, Long executeTimestamp) {
        super(sessionId, userId, loginId, role, userNickname);
        this.setSendId(sendId);
        this.setReceiverId(receiverId);
        this.setMessage(message);
        // The send time is taken from the clock in seconds, while executeTimestamp comes from the
        // caller and may be null.
        this.setTimestamp(System.currentTimeMillis() / 1000);
        this.setExecuteTimestamp(executeTimestamp);
        this.setType(type);
    }

    public Rpc getBean() {
        // The type and the execute timestamp go before the send timestamp in this call.
        return new Rpc(getSdk(), getVersion_code(), getDevice(), getOs(), getSessionId(), getUserId(), 
                getLoginId(), getRole(), getUserNickname(), getSendId(), getReceiverId(), getMessage(), getType(), getExecuteTimestamp(), getTimestamp());
    }
    
    public byte[] tlv() {
        return PackageManager.getInstance().writeTlv(PackageManager.TYPE_RPC, this.json().toString());
    }

    @Override
    public JSONObject json() {
        JSONObject json = super.json();
        try {
            // Null checks keep message, receiver_id and execute_timestamp out of the output. For
            // example, type 3 with no execute time yields send_id, timestamp and type 3, plus the
            // superclass keys.
            if (getMessage() != null)
                json.put(KEY_MESSAGE, getMessage());
            if (this.getReceiverId() != null)
                json.put(KEY_RECEIVER_ID, getReceiverId());
            json.put(KEY_SEND_ID, getSendId());
            json.put(KEY_TIMESTAMP, getTimestamp());
            json.put(KEY_TYPE, getType());
            if (this.getExecuteTimestamp() != null)
                json.put(KEY_EXECUTE_TIMESTAMP, getExecuteTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getSendId() {
        return mSendId;
    }

    public void setSendId(String sendId) {
        this.mSendId = sendId;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(String receiverId) {
        this.mReceiverId = receiverId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public Long getExecuteTimestamp() {
        return mExecuteTimestamp;
    }

    public void setExecuteTimestamp(Long mExecuteTimestamp) {
        this.mExecuteTimestamp = mExecuteTimestamp;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

}
