/*
 * Converts one chat message between received JSON text, a Chat entity and an outgoing binary
 * frame. The text constructor parses incoming JSON, while the field constructor builds a message
 * to send and stamps it with the current time. json() adds the chat keys to the superclass JSON,
 * tlv() frames that text under PackageManager.TYPE_CHAT, and getBean() copies every field into a
 * Chat.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.manager.PackageManager;

public class ChatBlock extends UserBlock {

    private final String KEY_RECEIVER_ID = "receiver_id", KEY_SEND_ID = "send_id", KEY_TIMESTAMP = "timestamp", KEY_MESSAGE = "message";
    private String mSendId, mReceiverId, mMessage;
    private long mTimestamp;

    /**
     * create chat model from json
     * 
     * @param message
     */
    public ChatBlock(String message) {
        super(message);
        // receiver_id is optional, but send_id, timestamp and message are read in that order with
        // throwing getters. A missing send_id therefore also leaves timestamp 0 and message null,
        // and the exception is only printed.
        try {
            JSONObject json = new JSONObject(message);
            if (json.has(KEY_RECEIVER_ID)) {
                this.setReceiverId(json.getString(KEY_RECEIVER_ID));
            }
            this.setSendId(json.getString(KEY_SEND_ID));
            this.setTimestamp(json.getLong(KEY_TIMESTAMP));
            this.setMessage(json.getString(KEY_MESSAGE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建chat block，当用来发送chat时用的
     * 
     * @param receiverId
     * @param message
     */
    public ChatBlock(String sessionId, String userId, String loginId, int role, String userNickname, String sendId, String receiverId, String message) {
        super(sessionId, userId, loginId, role, userNickname);
        this.setSendId(sendId);
        this.setReceiverId(receiverId);
        this.setMessage(message);
        // Seconds, not milliseconds: 12345 ms gives 12.
        this.setTimestamp(System.currentTimeMillis() / 1000);
    }

    public Chat getBean() {
        return new Chat(getSdk(), getVersion_code(), getDevice(), getOs(), getSessionId(), getUserId(), 
                getLoginId(), getRole(), getUserNickname(), getSendId(), getReceiverId(), getMessage(), getTimestamp());
    }
    
    /**
     * 当发送聊天是用到
     * 
     * @return
     */
    public byte[] tlv() {
        // The frame content is the json() text, so it holds both the superclass keys and the chat
        // keys.
        return PackageManager.getInstance().writeTlv(PackageManager.TYPE_CHAT, this.json().toString());
    }

    @Override
    protected JSONObject json() {
        JSONObject json = super.json();
        try {
            // Android's org.json drops a key whose value is null, so a null message is left out.
            // receiver_id is added only when set, matching its optional parsing.
            json.put(KEY_MESSAGE, getMessage());
            if (this.getReceiverId() != null)
                json.put(KEY_RECEIVER_ID, getReceiverId());
            json.put(KEY_SEND_ID, getSendId());
            json.put(KEY_TIMESTAMP, getTimestamp());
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

}
