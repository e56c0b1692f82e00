/*
 * Keeps the signed-in user's identity and the room's user list, and drives login over HTTP. A
 * single shared instance is filled through the setters, then login posts the user block for the
 * current ConnectManager session. The async reply comes back through GB_requestDidSuccess, which
 * merges the returned users into mUserList and the returned streams into MediaManager's list,
 * syncs the server clock and notifies listeners. The onUserIn, onUserOut, onUserChange,
 * onUserNumChange and onDisconnected methods edit the same list and notify every registered
 * UserListener. Being logged in needs both the isLogin flag and a live connection.
 */
package tv.buka.sdk.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Debug;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.entity.block.NumBlock;
import tv.buka.sdk.entity.block.SessionBlock;
import tv.buka.sdk.entity.block.StreamBlock;
import tv.buka.sdk.entity.block.UserBlock;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

public class UserManager extends Manager<UserListener> implements NetWorkListener
{
    private final String TAG = "UserManager";
    /**
     * The JVM builds INSTANCE once, when getInstance first touches this holder class.
     */
    private static final class LazyHolder
    {
        private static final UserManager INSTANCE = new UserManager();
    }

    /**
     * Tags sent with each request and handed back to GB_requestDidSuccess or GB_requestDidFailed,
     * so this one listener can tell the login reply from the user-list reply.
     */
    private final int TAG_REQUEST_LOGIN              = 1;
    private final int TAG_REQUEST_SDK_USER_LIST      = 2;

    private String mUserId;
    private String mLoginId;
    private int mRole;
    private String mUserNickname;
    /**
     * Server time in milliseconds as last set. It is paired with setTimestampTime so that
     * getTimestamp can move it forward by local elapsed time.
     */
    private long mTimestamp;

    /**
     * Users in the room. Each add path below skips a user id that is already present, and
     * onUserOut and onUserChange lock on this list while editing it.
     */
    private ArrayList<User> mUserList;

    /**
     * Set true when a login reply parses, and cleared by logout and onDisconnected.
     */
    private boolean isLogin;

    /**
     * Local clock reading in ms taken when mTimestamp was last set; it is 0 until the first
     * setTimestamp.
     */
    private long setTimestampTime;

    private UserManager(){ mUserList=new ArrayList<>(); isLogin=false;
    setTimestampTime=0;
    }

    public static final UserManager getInstance()
    {
        return LazyHolder.INSTANCE;
    }

    /**
     * 登录
     */
    public boolean login()
    {
        // Returns true only when the request was queued, and the outcome arrives later under
        // TAG_REQUEST_LOGIN. Nothing is sent without a nickname, a connection and a session id.
        boolean sent=false;
        if (check())
        {
            String sessionId = ConnectManager.getInstance().getSessionId();

            if (ConnectManager.getInstance().isConnect() && sessionId!=null)
            {
                // Posts the TLV-encoded user block (session, user id, login id, role, nickname) to
                // the room's login URL, with this manager as the callback.
                HttpUtils.startPostAsyncRequest(Url.getInstance().login(ConnectManager.getInstance().getRoomId(), ConnectManager.getInstance().getSessionId(),BukaSDK.getInstance().getOrganizationCipher()), new UserBlock(ConnectManager.getInstance().getSessionId(), getUserId(), getLoginId(), getRole(), getUserNickname()).tlv(PackageManager.TYPE_USER), TAG_REQUEST_LOGIN, this);
                sent=true;
            }
        }
        return  sent;
    }

    /**
     * 退出登录
     */
    public void logout()
    {
        //清空本地数据
        UserManager.getInstance().clearUserList();
        // Only local state is reset here and no request is sent. Clearing the user list also tells
        // listeners that the count is now 0.
        MediaManager.getInstance().clearStreamList();
        //设置为未登录
        isLogin=false;
    }

    /**
     * 是否登录
     */
    public boolean isLogin()
    {
        return isLogin && ConnectManager.getInstance().isConnect();
    }

    /**
     * 检查是否为空
     */
    private boolean check()
    {
        // Login goes ahead only with a non-null nickname; an empty string still passes.
        boolean hasNickname = getUserNickname()!=null;

        if (!hasNickname)
        {
            setUserNickname(null);
        }
        return  hasNickname;
    }

    /***
     * 获取用户列表
     */
    public List<User> getUserList()
    {
        return mUserList;
    }

    /**
     * 刷新用户列表
     */
    private void refreshUserList()
    {
        // The request is sent only while Debug.debugUserLogin is on, and otherwise this does
        // nothing. The reply is handled under TAG_REQUEST_SDK_USER_LIST.
        if (Debug.debugUserLogin)
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("room_sdk_id", ConnectManager.getInstance().getRoomId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserList(),jsonObject.toString(),TAG_REQUEST_SDK_USER_LIST,this);
        }
    }



    /**
     * 清空本地用户列表
     */
    private void clearUserList()
    {
        // Listeners first get onUserChanged for the emptied list, then onUserNumChanged(0).
        mUserList.clear();
        for (int i=0;i<mListenerList.size();i++)
        {
            mListenerList.get(i).onUserChanged();
        }
        for (int i=0;i<mListenerList.size();i++)
        {
            mListenerList.get(i).onUserNumChanged(0);
        }
    }

    /***
     *断开连接
     */
    public void onDisconnected()
    {
        // The flag is cleared before the list, so listeners reacting to the change already see
        // isLogin() as false.
        isLogin=false;
        clearUserList();
    }




    /***
     * 有用户下线
     */
    public void onUserOut(SessionBlock sessionBlock)
    {
        // Removes the first user whose session id matches. If none matches, removedUser stays null
        // and listeners still get onUserOut(null) and then onUserChanged.
        synchronized (mUserList)
        {
            User removedUser=null;

            for (int i=0;i<mUserList.size();i++)
            {
                User user = mUserList.get(i);

                if (user.getSessionId().equals(sessionBlock.getSessionId()))
                {
                    removedUser=mUserList.remove(i);
                    break;
                }
            }

            for (int i=0;i<mListenerList.size();i++)
            {
                mListenerList.get(i).onUserOut(removedUser);
                mListenerList.get(i).onUserChanged();
            }
        }

        // If the departing session is this client's own, the connection is dropped after listeners
        // have been told.
        if (sessionBlock.getSessionId().equals(ConnectManager.getInstance().getSessionId()))
        {
            ConnectManager.getInstance().disconnect();
        }
    }

    /***
     * 有用户上线
     */
    public void onUserIn(UserBlock userBlock)
    {
        // The same user id arriving under a different session id is treated as this account being
        // replaced. Listeners get onUserOff, this client disconnects, and the newcomer is not
        // added.
        if (userBlock.getUserId().equals(getUserId()) && !userBlock.getSessionId().equals(ConnectManager.getInstance().getSessionId()))
        {
            for (int i=0;i<mListenerList.size();i++)
            {
                mListenerList.get(i).onUserOff();
            }
            ConnectManager.getInstance().disconnect();
        }
        else
        {
            // Users are keyed by user id, so a second arrival with a known id is ignored and fires
            // no callbacks.
            boolean isExist=false;

            for (User user:mUserList)
            {
                if (user.getUserId().equals(userBlock.getUserId()))
                {
                    isExist=true;
                    break;
                }
            }
            if (!isExist)
            {
                User user = userBlock.bean();
                mUserList.add(user);

                for (int i=0;i<mListenerList.size();i++)
                {
                    mListenerList.get(i).onUserIn(user);
                    mListenerList.get(i).onUserChanged();
                }
            }
        }
    }

    /***
     * 用户有改变
     */
    public void onUserChange(UserBlock userBlock)
    {

        synchronized (mUserList)
        {
            for (int i=0;i<mUserList.size();i++)
            {
                User user = mUserList.get(i);
                if (user.getUserId().equals(userBlock.getUserId()))
                {
                    // Inserting the new bean at i and then removing i+1 swaps the entry in place
                    // and keeps the order. For example, [A,B,C] with B changed becomes [A,B',B,C]
                    // and then [A,B',C]. An unknown user id changes nothing, but listeners still
                    // get onUserChanged.
                    mUserList.add(i, userBlock.bean());
                    mUserList.remove(i+1);
                    break;
                }
            }

            for (int i=0;i<mListenerList.size();i++)
            {
                mListenerList.get(i).onUserChanged();
            }
        }
    }

    public void onUserNumChange(NumBlock numBlock)
    {
        for (int i=0;i<mListenerList.size();i++)
        {
            // The count comes from the block, not from mUserList.
            mListenerList.get(i).onUserNumChanged(numBlock.getNumUser());
        }
    }

    public void onUserLoginError()
    {
        // Any login failure ends the connection before listeners hear of it.
        ConnectManager.getInstance().disconnect();

        for (int i=0;i<mListenerList.size();i++)
        {
            mListenerList.get(i).onUserLoginError();
        }
    }

    public void onUserLoginSuccess()
    {
        for (int i=0;i<mListenerList.size();i++)
        {
            mListenerList.get(i).onUserLoginSuccess();
        }
    }


    @Override
    public void GB_requestDidFailed(int tag)
    {
        if (Debug.debugUserLoginError){Log.e("buka", "UserManager-requestDidFailed:"+tag);}

        // Only a failed login reaches listeners; a failed user-list request is only logged, and
        // only when debugging is on.
        if (tag == TAG_REQUEST_LOGIN)
        {
            onUserLoginError();
        }
    }

    @Override
    public void GB_requestDidSuccess(String json, int tag)
    {
        // A null or error-coded body skips all parsing and drops to the error path at the end,
        // which for the login tag means onUserLoginError.
        if (ResponseUtils.isSuccessStr(json))
        {
            if (tag == TAG_REQUEST_LOGIN)
            {
                // Marked as logged in before parsing. The success callback is reached only through
                // the return at the end of this block.
                isLogin=true;
                JSONObject dataObj = ResponseUtils.getJSONObjectData(json);
                try
                {
                    // JSONObject.NULL prints as "null", so this test skips an explicit JSON null
                    // as well as a missing key.
                    if (dataObj.has("user_list") && dataObj.get("user_list")!=null && !dataObj.get("user_list").toString().equals("null"))
                    {
                        JSONArray usersObj = dataObj.getJSONArray("user_list");
                        boolean isChange=false;
                        for (int i=0;i<usersObj.length();i++)
                        {
                            // Each entry is a serialized user string decoded by UserBlock. Empty
                            // strings are skipped, and known user ids are not added again.
                            String sessionStr = usersObj.getString(i);

                            if (sessionStr.length()!=0)
                            {
                                UserBlock userBlock = new UserBlock(sessionStr);
                                boolean isExist=false;

                                for (User user:mUserList)
                                {
                                    if (user.getUserId().equals(userBlock.getUserId()))
                                    {
                                        isExist=true;
                                        break;
                                    }
                                }

                                if (!isExist)
                                {
                                    mUserList.add(userBlock.bean());
                                    isChange=true;
                                }
                            }
                        }

                        // Listeners get a single onUserChanged for the whole batch, and only if
                        // something was added.
                        if (isChange)
                        {
                            for (int i=0;i<mListenerList.size();i++)
                            {
                                mListenerList.get(i).onUserChanged();
                            }
                        }
                    }

                    // Follows the login list with a separate user-list request, sent only in debug
                    // user-login mode, whose reply merges by user id in the same way.
                    refreshUserList();//刷新一次

                    if (dataObj.has("stream_list") && dataObj.get("stream_list")!=null && !dataObj.get("stream_list").toString().equals("null"))
                    {
                        JSONArray streamsObj = dataObj.getJSONArray("stream_list");
                        boolean isChange=false;
                        for (int i=0;i<streamsObj.length();i++)
                        {
                            String streamStr = streamsObj.getString(i);

                            if (streamStr.length()!=0)
                            {
                                StreamBlock streamBlock = new StreamBlock(streamStr);
                                boolean isExist=false;

                                // Duplicates are judged by MediaManager.isSameStream. New streams
                                // go straight into MediaManager's own list, followed by a single
                                // onStreamChanged.
                                for (Stream stream:MediaManager.getInstance().getStreamList())
                                {
                                    if (MediaManager.getInstance().isSameStream(stream, streamBlock.bean()))
                                    {
                                        isExist=true;
                                        break;
                                    }
                                }

                                if (!isExist)
                                {
                                    MediaManager.getInstance().getStreamList().add(streamBlock.bean());
                                    isChange=true;
                                }
                            }
                        }

                        if (isChange)
                        {
                            MediaManager.getInstance().onStreamChanged();
                        }
                    }

                    if (dataObj.has("timestamp"))
                    {
                        String timestampStr = dataObj.getString("timestamp");

                        // An empty timestamp falls back to the local clock.
                        if (timestampStr == null || timestampStr.length()==0)
                        {
                            setTimestamp(System.currentTimeMillis());
                        }
                        else
                        {
                            // Server timestamps are made 13 digits (milliseconds) long. Longer
                            // values are cut, so 12345678901234567 becomes 1234567890123, and
                            // shorter ones are padded with zeros, so 1234567890 becomes
                            // 1234567890000.
                            if (timestampStr.length()>13)
                            {
                                setTimestamp(Long.valueOf(timestampStr.substring(0, 13)));
                            }
                            else
                            {
                                //小于13位的时间戳,需要在尾部增加0
                                while (timestampStr.length()<13)
                                {
                                    timestampStr = timestampStr + "0";
                                }
                                setTimestamp(Long.valueOf(timestampStr.substring(0, 13)));
                            }
                        }
                    }

                    // Returning here keeps a parsed login from reaching onUserLoginError below,
                    // while a JSONException drops through to it.
                    onUserLoginSuccess();
                    return;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if (tag == TAG_REQUEST_SDK_USER_LIST)
            {
                // This reply is a bare JSON array of user strings, which getCode counts as success
                // because it starts with '['. A bad entry is logged and skipped without stopping
                // the rest.
                JSONArray jsonArray = ResponseUtils.getJSONArray(json);
                boolean isChange=false;
                for (int i=0;i<jsonArray.length();i++)
                {
                    try
                    {
                        String userStr = jsonArray.getString(i);
                        if (userStr.length()!=0)
                        {
                            UserBlock userBlock = new UserBlock(userStr);
                            boolean isExist=false;

                            for (User user:mUserList)
                            {
                                if (user.getUserId().equals(userBlock.getUserId()))
                                {
                                    isExist=true;
                                    break;
                                }
                            }

                            if (!isExist)
                            {
                                mUserList.add(userBlock.bean());
                                isChange=true;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (isChange)
                {
                    for (int i=0;i<mListenerList.size();i++)
                    {
                        mListenerList.get(i).onUserChanged();
                    }
                }
            }
        }

        if (Debug.debugUserLoginError){Log.e("buka", "UserManager-requestDidSuccess:"+tag+":::"+json);}

        // Reached for an unsuccessful body, for a login reply whose parsing threw, and after every
        // user-list reply; only the login tag triggers onUserLoginError.
        if (tag == TAG_REQUEST_LOGIN)
        {
            onUserLoginError();
        }
    }

    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(String userId)
    {
        this.mUserId = userId;
    }

    public String getLoginId() { return mLoginId; }

    public void setLoginId(String loginId) {
        mLoginId = loginId;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getUserNickname() {
        return mUserNickname;
    }

    public void setUserNickname(String userNickname) {
        mUserNickname = userNickname;
    }

    /**
     * 获取当前时间戳
     */
    public long getTimestamp()
    {
        // Returns server time moved forward by local time since setTimestamp. For example, if it
        // was set to 5000 at local time 100000, a call at local time 100250 returns 5250.
        return mTimestamp + System.currentTimeMillis() - setTimestampTime;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
        // Records when the server value was taken, so getTimestamp can add the time elapsed since
        // then.
        setTimestampTime=System.currentTimeMillis();
    }
}
