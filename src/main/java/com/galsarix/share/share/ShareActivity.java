/*
 * Shows a share panel for content handed over by the web plugin and posts it to Weibo, WeChat,
 * WeChat Moments, QQ or QZone through ShareSDK. onCreate parses the "sharecontent" extra into five
 * fields, applying defaults for any missing keys. onClick maps each button to a platform and a
 * numeric share type, and share builds that platform's ShareParams from the parsed fields. The
 * activity is its own PlatformActionListener, and each result is re-posted through UIHandler to
 * handleMessage. handleMessage shows a toast and, on success, closes the panel.
 */
package com.galsarix.share.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener,Handler.Callback,PlatformActionListener {
    private LinearLayout qq_share;
    private LinearLayout qzone_share;
    private LinearLayout wechat_share;
    private LinearLayout wechat_moments_share;
    private LinearLayout weibo_share;
    private LinearLayout cancel;
    private View view;

    /**
     * The activity itself, used for the resource lookups and toasts in the message handlers.
     */
    private Context context;
    private String sharetitle;
    private String sharetext;
    private String shareurl;
    private String sharetype;
    /**
     * The target link used by WeChat, Moments, QQ and QZone when the type is "live" or "article".
     * For other types those platforms link to shareurl instead.
     */
    private String sharelink = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.share_layout);

        ShareSDK.initSDK(this);


        // Each missing key falls back to a default: the fixed title, the download URL, the fixed
        // text, "web" and the download URL. If the extra is absent or is not valid JSON, every
        // field keeps its initial value.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            if (bundle.containsKey("sharecontent")){
                String sharejson = bundle.getString("sharecontent");
                try {
                    JSONObject jsonObject = new JSONObject(sharejson);
                    if(jsonObject.has("title")){
                        sharetitle = jsonObject.getString("title");
                    }else {
                        sharetitle = "示例课堂";
                    }
                    if (jsonObject.has("url")){
                        shareurl = jsonObject.getString("url");
                    } else {
                        shareurl = Constants.GXB_DOWNLOAD_URL;
                    }
                    if (jsonObject.has("text")){
                        sharetext = jsonObject.getString("text");
                    } else {
                        sharetext = "用你，爱你，欣赏你，看你变完美";
                    }
                    if (jsonObject.has("type")){
                        sharetype = jsonObject.getString("type");
                    } else {
                        sharetype = "web";
                    }
                    if(jsonObject.has("linkUrl")){
                        sharelink = jsonObject.getString("linkUrl");
                    } else {
                        sharelink = Constants.GXB_DOWNLOAD_URL;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        qq_share = (LinearLayout) findViewById(R.id.qq_share);
        qzone_share = (LinearLayout) findViewById(R.id.qzone_share);
        wechat_share = (LinearLayout) findViewById(R.id.wechat_share);
        wechat_moments_share = (LinearLayout) findViewById(R.id.wechat_moments_share);
        weibo_share = (LinearLayout) findViewById(R.id.weibo_share);
        cancel = (LinearLayout) findViewById(R.id.cancel_share);
        // The "nullclick" view is the area outside the buttons. Tapping it closes the panel just
        // like cancel does.
        view = findViewById(R.id.nullclick);

        qq_share.setOnClickListener(this);
        qzone_share.setOnClickListener(this);
        wechat_share.setOnClickListener(this);
        wechat_moments_share.setOnClickListener(this);
        weibo_share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    /**
     * Each platform button calls share with type 2 when sharetype is "image" and 4 otherwise. For
     * example, sharetype "article" on the WeChat button gives share(this, Wechat.NAME, 4).
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nullclick:
                // Tapping the empty area and tapping cancel behave the same. Both finish with RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel_share:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.weibo_share:
                if(sharetype.equals("image")){
                    share(this, SinaWeibo.NAME, 2);
                } else {
                    share(this,SinaWeibo.NAME,4);
                }
                break;
            case R.id.wechat_moments_share:
                if(sharetype.equals("image")){
                    share(this, WechatMoments.NAME, 2);
                } else {
                    share(this,WechatMoments.NAME,4);
                }
                break;
            case R.id.wechat_share:
                if(sharetype.equals("image")){
                    share(this, Wechat.NAME, 2);
                } else {
                    share(this,Wechat.NAME,4);
                }
                break;
            case R.id.qq_share:
                if(sharetype.equals("image")){
                    share(this, QQ.NAME, 2);
                } else {
                    share(this,QQ.NAME,4);
                }
                break;
            case R.id.qzone_share:
                if(sharetype.equals("image")){
                    share(this, QZone.NAME, 2);
                } else {
                    share(this,QZone.NAME,4);
                }
                break;
        }
    }

    /**
     * The platform name selects one ShareParams branch, and an unknown name does nothing. The
     * activity is set as listener before each share so that the result comes back to onComplete,
     * onError or onCancel.
     */
    public void share(Context context,String platform,int spsharetype){
        if(platform.equals(SinaWeibo.NAME)){
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.setTitle(sharetitle);
            // Weibo text comes from a formatted resource holding the title, and sharetext is not
            // used. The link is always shareurl. The image is shareurl for type 2 and the app icon
            // otherwise, and "live" and "article" get no special handling.
            sp.setText(context.getResources().getString(R.string.share_weibo_context,sharetitle));
            if(spsharetype == 2){
                sp.setImageUrl(shareurl);
            } else {
                sp.setImageUrl(Constants.GXB_ICON_URL);
            }
            sp.setUrl(shareurl);
            sp.setShareType(spsharetype);

            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(this);
            weibo.share(sp);
        } else if(platform.equals(Wechat.NAME)){
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setTitle(sharetitle);
            sp.setText(sharetext);
            // In type 2, shareurl serves as both image and link. For example, sharetype "live"
            // with type 4 uses shareurl as the image and sharelink as the URL, while "web" uses
            // the app icon as the image and shareurl as the URL.
            if(spsharetype == 2){
                sp.setImageUrl(shareurl);
                sp.setUrl(shareurl);
            } else if(sharetype.equals("live")) {
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else if(sharetype.equals("article")) {
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else {
                sp.setImageUrl(Constants.GXB_ICON_URL);
                sp.setUrl(shareurl);
            }
            sp.setShareType(spsharetype);

            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(this);
            wechat.share(sp);
        } else if(platform.equals(WechatMoments.NAME)){
            // Moments follows exactly the same branch rules as WeChat.
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(sharetitle);
            sp.setText(sharetext);
            if(spsharetype == 2){
                sp.setImageUrl(shareurl);
                sp.setUrl(shareurl);
            } else if(sharetype.equals("live")) {
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else if(sharetype.equals("article")) {
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else {
                sp.setImageUrl(Constants.GXB_ICON_URL);
                sp.setUrl(shareurl);
            }
            sp.setShareType(spsharetype);

            Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatmoments.setPlatformActionListener(this);
            wechatmoments.share(sp);
        } else if(platform.equals(QQ.NAME)){
            QQ.ShareParams sp = new QQ.ShareParams();
            // QQ type 2 sets only the image and URL, leaving title, title URL and text unset. For
            // "live" or "article", both the title URL and the URL point to sharelink.
            if(spsharetype == 2){
                sp.setImageUrl(shareurl);
                sp.setUrl(shareurl);
            } else if(sharetype.equals("live") || sharetype.equals("article")){
                sp.setTitle(sharetitle);
                sp.setTitleUrl(sharelink);
                sp.setText(sharetext);
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else {
                sp.setTitle(sharetitle);
                sp.setTitleUrl(shareurl);
                sp.setText(sharetext);
                sp.setImageUrl(Constants.GXB_ICON_URL);
                sp.setUrl(shareurl);
            }
            // The site name and site URL are set for every QQ share type, and the site URL is
            // always shareurl.
            sp.setSite("示例课堂");
            sp.setSiteUrl(shareurl);
            sp.setShareType(spsharetype);

            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(this);
            qq.share(sp);
        } else if(platform.equals(QZone.NAME)){
            // QZone uses the same branch rules as QQ.
            QZone.ShareParams sp = new QZone.ShareParams();
            if(spsharetype == 2){
                sp.setImageUrl(shareurl);
                sp.setUrl(shareurl);
            } else if(sharetype.equals("live") || sharetype.equals("article")){
                sp.setTitle(sharetitle);
                sp.setTitleUrl(sharelink);
                sp.setText(sharetext);
                sp.setImageUrl(shareurl);
                sp.setUrl(sharelink);
            } else {
                sp.setTitle(sharetitle);
                sp.setTitleUrl(shareurl);
                sp.setText(sharetext);
                sp.setImageUrl(Constants.GXB_ICON_URL);
                sp.setUrl(shareurl);
            }
            sp.setSite("示例课堂");
            sp.setSiteUrl(shareurl);
            sp.setShareType(spsharetype);

            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(this);
            qzone.share(sp);
        }
    }


    /**
     * arg1 codes the outcome for handleMessage: 1 is success, 2 is error and 3 is cancel. The
     * platform's result map is not used.
     */
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(4,platform);
    }

    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(5,platform);
    }

    /**
     * Runs as the UIHandler callback and always returns false. Only the success path can call
     * finish, so after an error or a cancel the panel stays open for another try.
     */
    public final boolean handleMessage(Message msg) {
        switch(msg.arg1) {
            case 1: {   // 成功
                int resId = com.mob.tools.utils.R.getStringRes(this.context, "ssdk_oks_share_completed");
                // The panel closes only when the "ssdk_oks_share_completed" resource exists. A
                // toast appears only when the platform object's simple class name equals the
                // Moments, QZone or Weibo name, so other platforms close without one. A
                // "careerTest" share also records an analytics event.
                if(resId > 0) {
                    if(msg.obj.getClass().getSimpleName().equals(WechatMoments.NAME) || msg.obj.getClass().getSimpleName().equals(QZone.NAME) || msg.obj.getClass().getSimpleName().equals(SinaWeibo.NAME)){
                        if(sharetype.equals("careerTest")) {
                            MobclickAgent.onEvent(this, "careerTestShare");
                        }
                        toast(context.getString(resId));
                    }
                    finish();
                }
                break;
            }
            case 2: {  // 失败
                // The exception's simple class name chooses which resource name is passed to
                // toast. Any unrecognised exception falls through to the generic failure message.
                String expName = msg.obj.getClass().getSimpleName();
                Log.e("sharelog","expName:"+expName);
                if("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName) || "WechatFavoriteNotSupportedException".equals(expName)) {
                    this.toast("ssdk_wechat_client_inavailable");
                } else if("QQClientNotExistException".equals(expName)) {
                    this.toast("ssdk_qq_client_inavailable");
                } else {
                    this.toast("ssdk_oks_share_failed");
                }
                break;
            }
            case 3: {  // 取消
                this.toast("ssdk_oks_share_canceled");
                break;
            }
        }

        return false;
    }

    /**
     * Accepts either a string resource name or literal text. The name is resolved when the message
     * runs, and if no resource matches, the argument itself is shown. The success path passes text
     * that is already resolved, which is shown as is unless a resource happens to share that name.
     */
    private void toast(final String resOrName) {
        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                int resId = com.mob.tools.utils.R.getStringRes(ShareActivity.this.context, resOrName);
                if(resId > 0) {
                    Toast.makeText(ShareActivity.this.context, resId, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareActivity.this.context, resOrName, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });
    }
}
