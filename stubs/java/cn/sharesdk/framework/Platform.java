// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform). There is no platform client
// on this machine: a platform holds an account only when it is given one, as the JSON text of the
// user's profile plus "userId" in the system property "sharesdk.<name>" (e.g. -Dsharesdk.QQ=...).
// showUser and share answer the listener on the main thread from that account; without one they
// fail as a device without the client does.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private boolean authorized;

    public String getName() {
        return getClass().getSimpleName();
    }

    /** The exception a device without this platform's client reports. */
    protected abstract Throwable clientNotExist();

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        HashMap<String, Object> account = account();
        return new PlatformDb(account == null ? null : (String) account.get("userId"));
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE);
    }

    private void answer(final int action) {
        final HashMap<String, Object> account = account();
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (account == null) {
                    l.onError(Platform.this, action, clientNotExist());
                } else {
                    authorized = true;
                    l.onComplete(Platform.this, action, action == ACTION_USER_INFOR ? account : new HashMap<String, Object>());
                }
            }
        });
    }

    private HashMap<String, Object> account() {
        String json = System.getProperty("sharesdk." + getName());
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static class ShareParams {
        private String title, text, imageUrl, url, titleUrl, site, siteUrl;
        private int shareType;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setUrl(String url) { this.url = url; }

        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public void setSite(String site) { this.site = site; }

        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
