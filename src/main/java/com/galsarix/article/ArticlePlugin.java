/*
 * Cordova plugin that handles the "articleDetail" action. It reads an article id and an optional
 * access token from the first argument object, builds a guest or user request URL, and fetches the
 * article through HttpXUtils3Manager. The JSON reply is turned into an ArticleModel by
 * articleModel, and ArticleDetailActivity is started with the article and token as extras. A
 * failed request or an unparsable reply shows a toast instead. The articleId, accessToken and url
 * fields persist between calls on the same plugin instance.
 */
package com.galsarix.article;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ArticlePlugin extends CordovaPlugin {
    private Context context;
    /**
     * This is not cleared between calls, so a call without "articleId" reuses the id from the
     * previous call, or null on the first one.
     */
    private String articleId ;
    private String accessToken = "";
    private String url;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The activity context is used for the HTTP call, for starting the detail activity and for
        // the toast.
        context = cordova.getActivity();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("appdebug", "articleJson:" + args.toString());
        if (action.equals("articleDetail")){
            JSONObject jsonObject = args.getJSONObject(0);
            if (jsonObject.has("articleId")){
                articleId = jsonObject.get("articleId").toString();
            }
            // Unlike articleId, the token is reset to empty when absent, so a call without a token
            // always falls back to the guest URL.
            if (jsonObject.has("accessToken")){
                accessToken = jsonObject.get("accessToken").toString();
            }else {
                accessToken = "";
            }
            // An empty token selects the guest URL. Otherwise the token is appended as the
            // access_token query parameter.
            if (accessToken == null || accessToken.equals("")){
                // 访客态获取文章详情
                url = "https://content.example/hxk-app/charging/article/" + articleId + "/api";
            }else {
                // 用户态获取文章详情
                url = "https://content.example/hxk-app/charging/article/" + articleId + "/api?access_token=" + accessToken;

            }
            RequestParams params = new RequestParams(url);
            // The token this call was made with goes to the activity, whatever a later call sets.
            final String token = accessToken;
            HttpXUtils3Manager.getHttpRequest(context, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("appdebug", "articleDetail:" + result);
                    ArticleModel article = articleModel(result);
                    // A reply that cannot be parsed goes through the same toast path as a network
                    // error.
                    if (article == null) {
                        onError(null, null);
                        return;
                    }
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article", article);
                    intent.putExtra("token", token);
                    context.startActivity(intent);
                }

                @Override
                public void onError(Throwable ex, String message) {
                    Toast.makeText(context, "获取文章失败，稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() { }
            });
        }
        // Returns false for any other action, which Cordova treats as an unknown action. The
        // callbackContext is never answered.
        return action.equals("articleDetail");
    }
    /**
     * Null when a field is missing or a number is bad, so no partly filled article is shown.
     */
    private ArticleModel articleModel(String resultJson) {
        ArticleModel articleModel = new ArticleModel();
        try {
            JSONObject json = new JSONObject(resultJson);
            // The "data" value is serialised and parsed again, so it works either as a nested
            // object or as a string holding object text.
            JSONObject jsonObject = new JSONObject(json.get("data").toString());
            articleModel.setArticleId(jsonObject.get("articleId").toString());
            articleModel.setTitle(jsonObject.get("title").toString());
            articleModel.setDesc(jsonObject.get("desc").toString());
            articleModel.setAuthor(jsonObject.get("author").toString());
            // getLong throws if createdAt cannot be read as a number. The exception is caught
            // below and the method returns null.
            articleModel.setCreatedAt(jsonObject.getLong("createdAt"));
            articleModel.setContent(jsonObject.get("content").toString());
            articleModel.setCover(jsonObject.get("cover").toString());
            articleModel.setUserId(jsonObject.get("userId").toString());
            // voteCount and hasVote must be integer text: "3" parses, but "3.0" throws
            // NumberFormatException and the method returns null.
            articleModel.setVoteCount(Integer.parseInt(jsonObject.get("voteCount").toString()));
            articleModel.setHasVote(Integer.parseInt(jsonObject.get("hasVote").toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return articleModel;
    }


}
