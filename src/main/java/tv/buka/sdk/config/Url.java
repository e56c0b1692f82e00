package tv.buka.sdk.config;

@SuppressWarnings("unused")
public class Url {
    
    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization runs once, so every caller shares one Url without locking.
     */
    private static class LazyHolder {
        private static final Url INSTANCE = new Url();
    }

    public static final Url getInstance() {
        return LazyHolder.INSTANCE;
    }
    
    ////////////////////// Server //////////////////////
    
    /**
     * 只能获取传入服务的人的个数
     */
    public final int max = 100;

    /**
     * sdk基础url
     * 
     * @return
     */
    public String sdkBaseUrl() {
        // Evaluated on every call, so changing Debug.debugSanHao at runtime changes every URL
        // built afterwards. Both hosts end with '/', which the appended paths rely on.
        return Debug.debugSanHao ? "http://sdk.test-env.example/" : "http://sdk.service.example/";
    }

    /**
     * 获取聊天等服务
     * 
     * @param cipher
     *            机构标识
     * @return
     */
    public String server(String cipher) {
        // For cipher "abc" this gives the base URL +
        // "get/services?organization_cipher=abc&version_code=V&sdk=S", where V and S come from
        // Config. Arguments are appended as given, with no URL encoding.
        return new StringBuilder(String.valueOf(sdkBaseUrl()))
                .append("get/services").append("?")
                .append("organization_cipher=").append(cipher)
                .append("&").append(this.publicParameterStr()).toString();
    }

    ////////////////////// user //////////////////////

    /**
     * sdk访问用户登陆
     * 
     * @return
     */
    public String sdkUserLogin() {
        // No query string or common parameters are added here, unlike the session-server URLs.
        return new StringBuilder(String.valueOf(sdkBaseUrl()))
                .append("user/login.do").toString();
    }

    /**
     * sdk上传用户在线状态
     * 
     * @return
     */
    public String sdkUserKeeplive() {
        return new StringBuilder(String.valueOf(sdkBaseUrl()))
                .append("user/keeplive.do").toString();
    }
    
    /**
     * 获取服务器用户列表
     * 
     * @return
     */
    public String sdkUserList() {
        return new StringBuilder(String.valueOf(sdkBaseUrl()))
                .append("user/list.do").toString();
    }
    
    public String sdkUserUpdate() {
        return new StringBuilder(String.valueOf(sdkBaseUrl()))
                .append("user/update.do").toString();
    }
    
    ////////////////////// Session //////////////////////

    /**
     * session登陆
     * 
     * @param roomId
     * @param sessionId
     * @param cipher
     * @return
     */
    public String login(String roomId, String sessionId, String cipher) {
        // num_max always sends the field max (100). The cipher goes out as organization_id here,
        // while server() sends it as organization_cipher.
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("login").append("?")
                .append("room_id=").append(roomId)
                .append("&session_id=").append(sessionId)
                .append("&organization_id=").append(cipher)
                .append("&num_max=").append(max)
                .append("&").append(this.publicParameterStr()).toString();
    }

    /**
     * 登记Stream
     * 
     * @param roomId
     * @param sessionId
     * @param aid
     * @return
     */
    public String createStream(String roomId, String sessionId, String aid) {
        // createStream and deleteStream differ only in the stream/put versus stream/del path. aid
        // is sent as stream_id.
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("stream/put").append("?")
                .append("room_id=").append(roomId)
                .append("&session_id=").append(sessionId)
                .append("&stream_id=").append(aid)
                .append("&").append(this.publicParameterStr()).toString();
    }

    /**
     * 删除Stream
     * 
     * @param roomId
     * @param sessionId
     * @param aid
     * @return
     */
    public String deleteStream(String roomId, String sessionId, String aid) {
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("stream/del").append("?")
                .append("room_id=").append(roomId)
                .append("&session_id=").append(sessionId)
                .append("&stream_id=").append(aid)
                .append("&").append(this.publicParameterStr()).toString();
    }

    /**
     * 获取用户信息
     * 
     * @param roomId
     * @param max
     * @param userIndex
     * @param indexSync
     * @return
     */
    public String user(String roomId, int max, int userIndex, int indexSync) {
        // The parameter max shadows the field, so num_max here is whatever the caller passes, not
        // 100. The query order is num_max, index_sync, user_index.
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("users/get").append("?")
                .append("room_id=").append(roomId)
                .append("&num_max=").append(max)
                .append("&index_sync=").append(indexSync)
                .append("&user_index=").append(userIndex)
                .append("&").append(this.publicParameterStr()).toString();
    }

    ////////////////////// Chat //////////////////////
    
    /**
     * 通用广播
     * 
     * @param roomId
     * @return
     */
    public String chatBroadcast(String roomId) {
        // chatBroadcast alone reads Server.SEND_CHAT; the other messaging URLs here use
        // Server.SEND_SESSION.
        return new StringBuilder(String.valueOf(Server.SEND_CHAT.currentServer()))
                .append("broadcast").append("?")
                .append("to=").append(roomId)
                .append("&").append(this.publicParameterStr()).toString();
    }

    /**
     * 单播
     * 
     * @param sessionId
     * @return
     */
    public String chatUnicast(String sessionId) {
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("unicast").append("?")
                .append("to=").append(sessionId)
                .append("&").append(this.publicParameterStr()).toString();
    }

    ////////////////////// RPC //////////////////////

    /**
     * rpc广播
     * 
     * @param roomId
     * @return
     */
    public String rpcBroadcast(String roomId) {
        // Same shape as chatBroadcast but on the session server, so the two differ only in which
        // Server entry they read.
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("broadcast").append("?")
                .append("to=").append(roomId)
                .append("&").append(this.publicParameterStr()).toString();
    }

    /**
     * rpc单播
     * 
     * @param sessionId
     * @return
     */
    public String rpcUnicast(String sessionId) {
        // Returns a string identical to chatUnicast(sessionId).
        return new StringBuilder(String.valueOf(Server.SEND_SESSION.currentServer()))
                .append("unicast").append("?")
                .append("to=").append(sessionId)
                .append("&").append(this.publicParameterStr()).toString();
    }

    ////////////////////// Stream //////////////////////

    /**
     * 媒体id
     * @param streamCount
     * @return
     */
    public String stream(int streamCount) {
        // streamCount is sent as count, so a call with 2 gives
        // "...get/media/id?count=2&version_code=V&sdk=S".
        return new StringBuilder(String.valueOf(Server.STREAM.currentServer()))
                .append("get/media/id").append("?")
                .append("count=").append(streamCount)
                .append("&").append(this.publicParameterStr()).toString();
    }
    
    //////////////////////////////////////////////////

    private String publicParameterStr() {
        // A shared suffix with no leading '&'; each caller adds the '&' itself. The Config values
        // are read at call time.
        return new StringBuilder()
                .append("version_code=").append(Config.getInstance().getVersionCode())
                .append("&").append("sdk=").append(Config.getInstance().getSdk()).toString();
    }  
    
}
