package com.galsarix.imagecache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3DownloadCallBack;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MimageCachePlugin extends CordovaPlugin {
    private Context context;
    private String path;
    private String imageName;
    private int taskNum = 0;
    /**
     * A file-name entry exists only while its download is in flight; both onSuccess and onError
     * remove it.
     */
    private HashMap<String, HashMap<CallbackContext, String>> callBackMap = new HashMap<>();
    /**
     * Maps an image URL to its target file path while the download runs; the download call takes
     * its destination from here.
     */
    private HashMap<String, String> tasks = new HashMap<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity().getApplicationContext();
        // The directory is created only when external storage is mounted; if mkdirs fails, the
        // only effect is a toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath() + "/galsarix/cache/image/";
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Toast.makeText(context, "创建文件夹失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args are [imageUrl, index]; true is returned for every action, though only cache does
        // any work.
        if (action.equals("cache")) {
            cache(args.getString(0), args.getString(1), callbackContext);
        }
        return true;
    }

    private void cache(String imageUrl, String index, CallbackContext callBackContext) {
        // Naming the file by the URL's MD5 maps one URL to one file, so two images with the same
        // src share one download and one file.
        String name = Md5Utils.md5(imageUrl);
        File localImage = new File(path + name);
        if (localImage.exists()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("index", index);
            hashMap.put("cache", "file://" + path + name);
            callBackContext.success(new Gson().toJson(hashMap));
        } else {
            // Callbacks wait under the file name, each with its index. A request for the same URL
            // before its download ends waits for that download, and all are answered when it ends.
            if (callBackMap.containsKey(name)) {
                callBackMap.get(name).put(callBackContext, index);
                return;
            }
            callBackMap.put(name, new HashMap<CallbackContext, String>());
            callBackMap.get(name).put(callBackContext, index);
            // This map starts out as the error payload; its cache value is rewritten to the local
            // path only in onSuccess.
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("index", index);
            hashMap.put("cache", imageUrl);
            tasks.put(imageUrl, path + name);
            XUtils3DownloadCallBack<File> callBack = new XUtils3DownloadCallBack<File>(hashMap) {
                @Override
                public void onSuccess(File result) {
                    super.onSuccess(result);
                    HashMap<String, String> hashMap = (HashMap<String, String>) userTag;
                    // Recomputes the file name from the URL kept in userTag, which matches the
                    // callBackMap key.
                    String name = Md5Utils.md5(hashMap.get("cache"));
                    hashMap.put("cache", "file://" + path + name);
                    Log.e("ImageCache",new Gson().toJson(hashMap));
                    tasks.remove(imageUrl);
                    // remove returns the waiting callbacks and clears the entry in one step, so a
                    // later request for this URL finds the file on disk instead of joining a
                    // finished download.
                    for (Map.Entry<CallbackContext, String> caller : callBackMap.remove(name).entrySet()) {
                        // One map is reused for every caller, with only index swapped before each
                        // JSON string is built.
                        hashMap.put("index", caller.getValue());
                        caller.getKey().success(new Gson().toJson(hashMap));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // userTag still holds the original URL under "cache".
                    HashMap<String, String> hashMap = (HashMap<String, String>) userTag;
                    tasks.remove(imageUrl);
                    for (Map.Entry<CallbackContext, String> caller : callBackMap.remove(name).entrySet()) {
                        hashMap.put("index", caller.getValue());
                        caller.getKey().error(new Gson().toJson(hashMap));
                    }
                }
            };

            HttpXUtils3Manager.downLoadFile(imageUrl,  tasks.get(imageUrl), callBack);
        }

    }

}
