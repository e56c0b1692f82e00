/*
 * Assembles the login request body as JSON text. The constructor only stores its seven arguments.
 * json() starts from the superclass's baseJson() and adds the organization, user, password, room,
 * role and nickname keys. It adds the server group tag only when that tag is set, and returns the
 * serialized string rather than a JSONObject.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.config.Debug;

public class LoginBlock extends BaseBlock {

    private String userName, userPwd, roomId, userNickname, organizationCipher, serverGroupTag;
    /**
     * Integer rather than int, so a role can be absent; a null role is dropped from the JSON by
     * org.json's put.
     */
    private Integer userRole;
    
    /**
     * Chosen per instance at construction from Debug.debugSanHao, so changing the flag later does
     * not affect blocks already built. With debugSanHao set, the cipher goes out as
     * organization_id instead of organization_cipher.
     */
    private final String KEY_ORGANIZATION_CIPHER = Debug.debugSanHao ? "organization_id":"organization_cipher", 
            KEY_USER_NAME = "user_name", KEY_USER_PWD = "user_pwd", KEY_ROOM_ID = "room_id", 
            KEY_USER_ROLE = "user_role", KEY_USER_NICKNAME = "user_nickname", KEY_SERVER_GROUP_TAG = "server_group_tag";

    public LoginBlock(String organizationCipher, String userName, String userPwd, String roomId, String userNickname, Integer userRole, String serverGroupTag) {
        this.setOrganizationCipher(organizationCipher);
        this.setUserName(userName);
        this.setUserPwd(userPwd);
        this.setRoomId(roomId);
        this.setUserNickname(userNickname);
        this.setUserRole(userRole);
        this.setServerGroupTag(serverGroupTag);
    }

    public String json() {
        JSONObject json = super.baseJson();
        try {
            // In Android's org.json, a put with a null value removes that key, so null arguments
            // are left out rather than sent as JSON null. A JSONException is only printed, and the
            // partly built JSON is still returned.
            json.put(KEY_ORGANIZATION_CIPHER, getOrganizationCipher());
            json.put(KEY_USER_NAME, getUserName());
            json.put(KEY_USER_PWD, getUserPwd());
            json.put(KEY_ROOM_ID, getRoomId());
            json.put(KEY_USER_ROLE, getUserRole());
            json.put(KEY_USER_NICKNAME, getUserNickname());
            if (this.getServerGroupTag() != null)
                json.put(KEY_SERVER_GROUP_TAG, getServerGroupTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public String getOrganizationCipher() {
        return organizationCipher;
    }

    public void setOrganizationCipher(String organizationCipher) {
        this.organizationCipher = organizationCipher;
    }

    public String getServerGroupTag() {
        return serverGroupTag;
    }

    public void setServerGroupTag(String serverGroupTag) {
        this.serverGroupTag = serverGroupTag;
    }

}
