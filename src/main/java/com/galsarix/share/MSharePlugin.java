/*
 * Connects a Cordova web page to third-party login and sharing through ShareSDK. execute sends
 * "login" calls to a fresh LoginApi, which clears any stored WeChat or QQ authorization and
 * requests the user profile. It sends "share" calls to ShareActivity, passing the raw JSON
 * argument as an intent extra. Profile results are handled on the main looper through a Handler.
 * They reach the page by evaluating window.loginQqData or window.loginWechatData, not through the
 * Cordova callback. initialize has to run before execute, so that ShareSDK and the application
 * context are ready.
 */
package com.galsarix.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galsarix.share.login.OnLoginListener;
import com.galsarix.share.share.ShareActivity;
import com.google.gson.Gson;
import com.gxb.huixiaoke.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSharePlugin extends CordovaPlugin {
    /**
     * Holds the application context rather than an activity, which is why launching ShareActivity
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Lets the inner LoginApi reach this plugin's webView when it delivers profile data to the
     * page.
     */
    public MSharePlugin instance = this;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        ShareSDK.initSDK(cordova.getActivity());
        context = cordova.getActivity().getApplication();
        super.initialize(cordova, webView);
    }

    /**
     * Returns true only for "login" and "share", so Cordova treats any other action as unknown.
     * callbackContext is never completed. A login type other than "wechat" or "qq" does nothing,
     * yet the call still returns true.
     */
    @Override
    public boolean execute(String action,JSONArray args,CallbackContext callbackContext) throws JSONException{

        if(action.equals("login")) {
            Log.e("sharelog","loginargs:" + args.toString());
            // The first argument is itself a JSON string. For example, '{"type":"qq"}' leads to
            // login(QQ.NAME).
            JSONObject jsonObject = new JSONObject(args.getString(0));
            if(jsonObject.getString("type").equals("wechat")){
                login(Wechat.NAME);
            }else if (jsonObject.getString("type").equals("qq")){
                login(QQ.NAME);
            }
        } else if(action.equals("share")) {
            Log.e("sharelog","shareargs:" + args.getString(0));
            // The share payload is forwarded unparsed. ShareActivity reads title, url, text, type
            // and linkUrl from it.
            Intent intent = new Intent(context,ShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sharecontent",args.getString(0));
            context.startActivity(intent);
        }
        return action.equals("login") || action.equals("share");
    }


    /**
     * Each login builds a new LoginApi with its own handler and listener, so no state carries over
     * from one login to the next.
     */
    private void  login(String platform){
        LoginApi api = new LoginApi();
        api.setPlatform(platform);
        api.login(cordova.getActivity());
    }
    /**
     * Runs one platform login and turns the fetched profile into a JavaScript call. It is its own
     * Handler.Callback, so SDK results are processed again on the main looper.
     */
    private class LoginApi implements Handler.Callback {

        /**
         * Codes carried in msg.what from the platform listener to handleMessage.
         */
        private static final int MSG_AUTH_CANCEL = 1;
        private static final int MSG_AUTH_ERROR= 2;
        private static final int MSG_AUTH_COMPLETE = 3;

        private String platform;
        private OnLoginListener loginListener;
        private Handler handler;
        private Context context;

        public LoginApi() {
            handler = new Handler(Looper.getMainLooper(), this);
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setOnLoginListener(OnLoginListener login) {
            this.loginListener = login;
        }

        /**
         * setPlatform must be called first. With a null or unrecognised platform name, nothing
         * happens and no message is ever sent. The application context is kept for the toasts in
         * handleMessage.
         */
        public void login(Context context) {
            this.context = context.getApplicationContext();
            if (platform != null) {
                // 初始化ShareSDK
                ShareSDK.initSDK(context);

                Platform plat = ShareSDK.getPlatform(platform);
                if (plat != null) {
                    // Removing a still-valid authorization means every login goes through
                    // authorization again and returns a fresh profile.
                    if (plat.isAuthValid()) {
                        // 如果已经授权，则先删除授权信息，再重新登录
                        plat.removeAccount(true);
                    }

                    // true不使用SSO授权，false使用SSO授权
                    plat.SSOSetting(false);
                    // 设置用户授权、获取用户信息或多种操作时的回调
                    plat.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onComplete(Platform plat, int action, final HashMap<String, Object> res) {
                            // Only the user-info action is forwarded, because showUser below
                            // starts this flow. The message carries the platform name and the raw
                            // profile map as a two-element array.
                            if (action == plat.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_COMPLETE;
                                msg.arg2 = action;
                                msg.obj = new Object[]{plat.getName(), res};
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(Platform plat, int action, Throwable t) {
                            // Only user-info errors reach handleMessage. The stack trace is
                            // printed for errors of every action.
                            if (action == plat.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_ERROR;
                                msg.arg2 = action;
                                msg.obj = t;
                                handler.sendMessage(msg);
                            }
                            t.printStackTrace();
                        }

                        @Override
                        public void onCancel(Platform plat, int action) {
                            if (action == plat.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_CANCEL;
                                msg.arg2 = action;
                                msg.obj = plat;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    // authorize与showUser单独调用一个即可
                    plat.showUser(null);
                }
            }
        }

        /**
         * Runs on the main looper and always returns false. A cancel is ignored, so the page gets
         * no call when the user backs out.
         */
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_AUTH_CANCEL: {
                }
                break;
                case MSG_AUTH_ERROR: {

                    Throwable t = (Throwable) msg.obj;
                    // The error is classified by its simple class name. The three WeChat client
                    // exceptions share one resource message, and any other error shows "caught
                    // error: " followed by its message.
                    String expName = msg.obj.getClass().getSimpleName();
                    if ("WechatClientNotExistException".equals(expName)
                            || "WechatTimelineNotSupportedException".equals(expName)
                            || "WechatFavoriteNotSupportedException".equals(expName)) {
                        Toast.makeText(context, context.getString(R.string.ssdk_wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                    } else {
                        String text = "caught error: " + t.getMessage();
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        t.printStackTrace();
                    }
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    // objs[0] is the platform name and objs[1] the profile map. The platform is
                    // looked up again so the user id can be read from its stored record.
                    Object[] objs = (Object[]) msg.obj;
                    Platform p = ShareSDK.getPlatform(objs[0].toString());
                    if(objs[0].equals("QQ")) {
                        try {
                            JSONObject jsonObject = new JSONObject((Map) objs[1]);

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("userId", p.getDb().getUserId());
                            map.put("nickName", jsonObject.getString("nickname"));
                            // Maps the QQ gender text to a code: "男" gives "0", "女" gives "1" and
                            // anything else gives "2". If a key such as "figureurl_2" is missing,
                            // the JSONException is caught and the page receives nothing.
                            if(jsonObject.getString("gender").equals("男")) {
                                map.put("gender", "0");
                            } else if (jsonObject.getString("gender").equals("女")) {
                                map.put("gender", "1");
                            } else {
                                map.put("gender", "2");
                            }
                            map.put("icon", jsonObject.getString("figureurl_2"));
                            map.put("type", "QQ");

                            // Gson renders the map as a JSON object literal. For example, the call
                            // becomes window.loginQqData({"userId":..., "type":"QQ", ...}), and
                            // the key order follows the HashMap.
                            instance.webView.sendJavascript("window.loginQqData(" + (new Gson()).toJson(map) + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(objs[0].equals("Wechat")){
                        try {
                            JSONObject jsonObject = new JSONObject((Map) objs[1]);
                            Log.e("sharelog","weichatjiofeifih:"+jsonObject.toString());
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("userId", p.getDb().getUserId());
                            map.put("unionId", jsonObject.getString("unionid"));
                            map.put("nickName", jsonObject.getString("nickname"));
                            // Maps the WeChat sex code to the same codes as QQ: "1" gives "0", "2"
                            // gives "1" and anything else gives "2". The profile must contain
                            // unionid, nickname, sex and headimgurl, or nothing is sent.
                            if(jsonObject.getString("sex").equals("1")) {
                                map.put("gender", "0");
                            } else if (jsonObject.getString("sex").equals("2")) {
                                map.put("gender", "1");
                            } else {
                                map.put("gender", "2");
                            }
                            map.put("icon", jsonObject.getString("headimgurl"));
                            map.put("type", "WECHAT");

                            // Same delivery as for QQ, but through window.loginWechatData with
                            // type "WECHAT".
                            instance.webView.sendJavascript("window.loginWechatData(" + (new Gson()).toJson(map) + ")");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                }
                break;
            }
            return false;
        }
    }
}
