/*
 * Connects an H5 page in a Cordova web view to a native video download queue: execute maps action
 * names sent from JavaScript to handlers that add, pause, resume or delete chapter downloads, or
 * that answer status, count and size queries as JSON. New downloads are parsed into VideoModel
 * objects and turned into DownloadTask objects by AddTasksAsyncTask. Each task is registered in
 * GXBManager.mDownloadTasks under its chapter id, saved to the database and handed to the
 * DownloadQueue singleton. While tasks run, the static runnable reposts itself on the static
 * handler every DELYED milliseconds and pushes progress, speed and sizes into whichever page
 * SPUtils.getRefreshDownloadBypage names; it is cancelled when the queue goes idle after a pause
 * or a finished download, and when storage runs out. The listener, runnable, receiver and static
 * helpers all read the static context and instance fields, which initialize and the constructor
 * fill, so they assume initialize has already run.
 */
package com.galsarix.download;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.galsarix.download.db.DBCommon;
import com.galsarix.download.model.ClassModel;
import com.galsarix.download.model.DownloadCourseNode;
import com.galsarix.download.model.DownloadListener;
import com.galsarix.download.model.DownloadManagerModel;
import com.galsarix.download.model.DownloadQueue;
import com.galsarix.download.model.DownloadTask;
import com.galsarix.download.model.DownloadVideoNode;
import com.galsarix.download.model.UnitModel;
import com.galsarix.download.model.VideoModel;
import com.galsarix.network.NetworkDefine;
import com.galsarix.network.NetworkUtils;
import com.google.gson.Gson;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Cordova creates this plugin; the constructor stores it in the static instance field so that the
 * static listener, runnable and helpers can reach its webView.
 */
public class MDownloadPlugin extends CordovaPlugin {


    /**
     * Set to the Cordova activity in initialize and null before that; the listener and
     * updateDownloadStateInDB test it, while the other static helpers use it directly.
     */
    private static Context context;
    /**
     * The most recently constructed plugin; every sendJavascript call made from static code goes
     * through its webView.
     */
    public static MDownloadPlugin instance = null;
    /**
     * Period in milliseconds of the refresh runnable and delay of the idle check; getNetSpeed also
     * divides by DELYED / 1000, so 3000 gives a 3-second window.
     */
    private static int DELYED = 3000;
    public static String path;
    /**
     * One shared Timer thread that runs the delayed page updates after a download finishes; its
     * tasks run off the main thread.
     */
    public static Timer timer = new Timer();
    /**
     * Separate Timer whose task, scheduled after each finished download, stops the refresh
     * runnable once nothing is downloading or waiting.
     */
    public static Timer idleCheckTimer = new Timer();
    /**
     * Bound to the Looper of the thread that first loads this class; it runs the refresh runnable
     * and posts the low-storage toast.
     */
    public static Handler handler = new Handler();
    /**
     * Scratch list reused by resumeTask: it is cleared on each call, filled with the tasks to
     * restart, then passed to DownloadQueue.addTask.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Both fields are refreshed by the network receiver on each connectivity broadcast.
     */
    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    /**
     * One holder shared by every getNetSpeed call; created in initialize, or lazily if getNetSpeed
     * runs first.
     */
    private static NetSpeed netSpeed = null;
    public MDownloadPlugin() {
        instance = this;
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
    }

    /**
     * Passed to every DownloadTask built in AddTasksAsyncTask; finishDownload is the only callback
     * with a body, so progress, start and error events change nothing here.
     */
    public static DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void updateProcess(DownloadCourseNode courseNode) {

        }

        @Override
        public void finishDownload(DownloadCourseNode courseNode) {
            // The node is marked FINISHED (4) before the database write, so the node, the database
            // row and any later status query agree.
            courseNode.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            updateDownloadStateInDB(courseNode);
            //下载结束后更新界面状态
            if (context != null) {
                // Holds at most one entry; when the task is not found the page still gets an empty
                // array, [].
                List<VideoModel> videoModels = new ArrayList<>();
                if (GXBManager.mDownloadTasks != null && GXBManager.mDownloadTasks.get(courseNode.getChapterId()) != null) {
                    VideoModel videoModel = new VideoModel();
                    // The task is looked up by chapterId; it is gone when the chapter was deleted
                    // as its last bytes came. Its progress feeds the model sent to H5, and the
                    // chapter's question data is stored under its chapter id.
                    final DownloadTask task = GXBManager.mDownloadTasks.get(courseNode.getChapterId());
                    videoModel.setChapterId(courseNode.getChapterId());
                    videoModel.setUnitId(courseNode.getUnitId());
                    videoModel.setItemId(courseNode.getItemId());
                    videoModel.setClassId(courseNode.getClassId());
                    videoModel.setDownloadProgress(task.getNode().getDownloadProgress());
                    videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
                    videoModel.setVideoPath(Constants.DOWNLOAD_PATH + courseNode.getVideoName());
                    //保存该章节的题目数据
                    SPUtils.saveQuestionData(task.getNode().getChapterId()+"", courseNode.getQuestionData(), context);
                    videoModels.add(videoModel);
                }
                // Names the page H5 last reported as showing; this file compares it against
                // "downloading", "me", "download" and "course_detail".
                final String page = SPUtils.getRefreshDownloadBypage(context);

                if (page.equals("downloading")) {
                    //H5下载中传递下载进度
                    instance.webView.sendJavascript("window.changeProgress(" + new Gson().toJson(videoModels).toString() + ")");
                }
                // The counts and statuses are read on the Timer thread 800 ms later, so they are
                // taken after this callback has returned.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //更新各个界面的下载状态
                        if (page.equals("me")) { //刷新我的页面的下载数
                            // The count of unfinished tasks is wrapped in brackets to form an
                            // array argument, e.g. two left gives window.updateNum([2]).
                            instance.webView.sendJavascript("window.updateNum([" + getAllTaskNum(null) + "])");
                        }
                        if (page.equals("download")) { //刷新下载管理页面
                            instance.webView.sendJavascript("window.downloadFileSize(" + getDownloadFileSize(null) + ")");
                        }
                        // Sent whatever the page, with the JSON list of tasks not yet finished.
                        instance.webView.sendJavascript("window.downloadFinishDefault(" + getAllTaskStatus(null) + ")");

                    }
                }, 800);

                if (page.equals("download")) {
                    // Passing the finished node's classId filters the result to a list holding
                    // just that class's finished-task count.
                    instance.webView.sendJavascript("window.changeFinishedTasksNum("+getAllClassesAndFinishedTask(null,courseNode.getClassId()) +")");
                }
                if (page.equals("course_detail")) {
                    instance.webView.sendJavascript("window.stateUpdate(" + new Gson().toJson(videoModels).toString() + ")");
                }
            }

            // Three seconds after a finish, if no task is downloading or waiting, the pending
            // refresh is removed so the periodic updates stop; otherwise the runnable keeps
            // rescheduling itself.
            idleCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (DownloadQueue.getInstance().getDownloadingTaskCount() <= 0
                            && DownloadQueue.getInstance().getWaitingTaskCount() <= 0) {
                        handler.removeCallbacks(runnable);
                    }
                }
            }, DELYED);

        }

        @Override
        public void preDownload(DownloadCourseNode courseNode) {

        }

        @Override
        public void errorDownload(DownloadCourseNode courseNode, final String errString) {

        }
    };

    /**
     * Self-rescheduling page refresh. resumeTask, deleteByChapterIdTask and AddTasksAsyncTask
     * start it. pauseTask, the idle check and getAvailMemory stop it with removeCallbacks. Each
     * start removes any pending copy first, so only one chain runs.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // May be null when building the list throws; Gson then serializes it as null, and the
            // page receives that.
            List<VideoModel> videoModels = refreshH5Download();
            final String page = SPUtils.getRefreshDownloadBypage(context);
            if (page.equals("download")) {
                //传递下载管理网速给H5
                instance.webView.sendJavascript("window.updateNetworkSpeed(" + new Gson().toJson(getNetSpeed()).toString() + ")");
                // getDownloadFileSize also runs getAvailMemory, so the free-space check, and the
                // pause-all on a full disk, happens on each tick while the download page is shown.
                instance.webView.sendJavascript("window.downloadFileSize(" + getDownloadFileSize(null) + ")");
            }
            if (page.equals("downloading")) {
               //H5实时传递所有实时的任务进度给H5
                instance.webView.sendJavascript("window.changeProgress(" + new Gson().toJson(videoModels).toString() + ")");
            }
            if (page.equals("course_detail")) {
                //更新本地存储视频的状态
                instance.webView.sendJavascript("window.stateUpdate("+new Gson().toJson(videoModels).toString()+")");
            }
            // Snapshot of the bytes downloaded by active tasks, used as the baseline for the next
            // tick's speed.
            currentFileSize = MDownloadPlugin.getCurrentDownloadingFileSize(null);
            handler.postDelayed(this, DELYED);
        }

    };


    /**
     * Initializes xUtils and GXBManager with the activity before any action can run.
     * CONNECTIVITY_ACTION is a sticky broadcast, so the receiver usually fires once with the
     * current network state right after registration, which can resume or pause tasks at startup.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        context = cordova.getActivity();
        x.Ext.init(cordova.getActivity().getApplication());
        GXBManager.initialize(context);
        if (netSpeed==null){
            netSpeed = new NetSpeed();
        }

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mNetworkReceiver,mFilter);
        Constants.isReceiver =true;
        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy() {
        // The receiver goes with the activity that registered it.
        cordova.getActivity().unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    private static String netSpeedValue = "0 k/s";
    private static int currentFileSize = 0;

    /**
     * Returns true for every action handled here and leaves unknown actions to CordovaPlugin.
     * Replies come from the helpers; "resume" never replies, and "start" does not reply when there
     * is no network, when mobile data is not allowed, or when every chapter is already known.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("DownloadLog", "action:" + action);

        if (action.equals("start")) {
            Log.e("DownloadLog", "start:" + args.toString());
            //开始多任务下载
            final List<VideoModel> videoModels = getTasksDate(args);
            // No network: a toast only. Mobile network: tasks are added only when H5 has stored
            // the allow flag as "true". Wi-Fi: tasks are added directly.
            NetworkDefine.NetworkStatus status = NetworkUtils.getNetWorkStatus(context);
            if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_NONE) {
                Toast.makeText(context, context.getString(R.string.no_network_check_label).toString(), Toast.LENGTH_SHORT).show();
            } else if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
            //如果网络类型是移动网络2G3G4G
               if (SPUtils.getIsAllowByH5(context).equals("true")){
                   // The callback is set before execute because onPostExecute calls it
                   // unconditionally whenever new tasks were created.
                   final AddTasksAsyncTask addTask = new AddTasksAsyncTask(callbackContext,videoModels);
                   addTask.setAsyncTaskCallBack(new AddTasksAsyncTask.AsyncTaskCallBack() {
                       @Override
                       public void callBackSuccess(Object asyncTaskResult) {
                           callbackContext.success(asyncTaskResult.toString());
                       }
                   });
                   addTask.execute();
                   // The mobile-data toast is shown as soon as the task starts, not when the
                   // downloads begin.
                   Toast.makeText(context, context.getString(R.string.network_allow_tip).toString(), Toast.LENGTH_SHORT).show();

               }else {
                   Toast.makeText(context, context.getString(R.string.download_noAllow_mobileNet), Toast.LENGTH_LONG).show();
               }
            } else if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_WIFI) {

                final AddTasksAsyncTask addTask = new AddTasksAsyncTask(callbackContext,videoModels);
                addTask.setAsyncTaskCallBack(new AddTasksAsyncTask.AsyncTaskCallBack() {
                    @Override
                    public void callBackSuccess(Object asyncTaskResult) {
                        callbackContext.success(asyncTaskResult.toString());
                    }
                });
                addTask.execute();
            }

        } else if (action.equals("pause")) {

            Log.e("DownloadLog", "pause:" + args.toString());
            //暂停下载
            List<DownloadCourseNode>list = new ArrayList<>();
            // An empty argument array means pause everything. Otherwise only the first element is
            // read, and its chapterId is optional here, so without it the node keeps the chapter
            // id DownloadVideoNode starts with.
            if (!args.toString().equals("[]")){
                DownloadCourseNode node = new DownloadVideoNode(context);
                JSONObject jsonObj = new JSONObject(args.getString(0));
                if (jsonObj.has("chapterId")) {
                    node.setChapterId(Integer.parseInt(jsonObj.getString("chapterId")));
                }
                list.add(node);
            }
            pauseTask(list,callbackContext);

        } else if (action.equals("resume")) {

            //继续下载
            List<DownloadCourseNode>list = new ArrayList<>();
            if (!args.toString().equals("[]")){
                // Unlike pause, chapterId is required: a missing key throws JSONException out of
                // execute.
                JSONObject jsonObj = new JSONObject(args.getString(0));
                DownloadCourseNode node = new DownloadVideoNode(context);
                node.setChapterId(Integer.parseInt(jsonObj.getString("chapterId")));
                list.add(node);
            }
            // No reply is sent to the callback for resume.
            resumeTask(list);
        } else if (action.equals("deleteByChapterId")) {
            //传入ChapterIds删除多个任务
            List<DownloadCourseNode>list = new ArrayList<>();
            // Each argument is read as a string and parsed as a JSON object carrying a chapterId;
            // one node per argument is passed on.
            for (int i=0;i<args.length();i++){
                DownloadCourseNode node = new DownloadVideoNode(context);
                JSONObject jsonObject = new JSONObject(args.getString(i));
                node.setChapterId(Integer.parseInt(jsonObject.getString("chapterId")));
                list.add(node);
            }
            deleteByChapterIdTask(callbackContext,list);

        } else if (action.equals("deleteByClassId")) {
            //传入ClassIds删除多门课程
            List<DownloadCourseNode>list = new ArrayList<>();
            // Each argument supplies a classId; deleteByClassIdTask then removes only that class's
            // finished downloads.
            for (int i=0;i<args.length();i++){
                DownloadCourseNode node = new DownloadVideoNode(context);
                JSONObject jsonObject = new JSONObject(args.getString(i));
                node.setClassId(jsonObject.getString("classId"));
                list.add(node);
            }
            deleteByClassIdTask(callbackContext,list);

        } else if (action.equals("getStatusByClassIdAndUnitId")) {
            //根据ClassId和UnitId获取对应的任务状态
            JSONObject jsonObj = new JSONObject(args.getString(0));
            String unitId = jsonObj.getString("unitId");
            String classId = jsonObj.getString("classId");
            getStatusByClassIdAndUnitId(callbackContext, classId, unitId);

        } else if (action.equals("getTaskNumByClassId")) {
            //根据ClassId获取课程对应的任务数
            JSONObject jsonObj = new JSONObject(args.getString(0));
            String classId = jsonObj.getString("classId");
            getTaskNumByClassId(callbackContext, classId);


        } else if (action.equals("getAllTaskNum")) {
            //获取H5下载界面所有任务数
            getAllTaskNum(callbackContext);

        } else if (action.equals("getAllClassesAndFinishedTask")) {
            // 获取所有课程及所有课程对应结束任务数
            getAllClassesAndFinishedTask(callbackContext,"");

        }else if (action.equals("getTotalDownloadingFileSize")) {
            //下载视频文件的大小
            getTotalDownloadingFileSize(callbackContext);

        }else if (action.equals("getCurrentDownloadingFileSize")) {
            //当前正在下载的视频文件大小
            getCurrentDownloadingFileSize(callbackContext);

        }else if (action.equals("getTaskDetailByClassId")) {
            //根据ClassId获取单门课程对应的详细信息：所有视频
            JSONObject jsonObj = new JSONObject(args.getString(0));
            String classId = jsonObj.getString("classId");
            // uid becomes the prefix of the key under which offline learn states are read.
            String uid = jsonObj.getString("uid");
            getTaskDetailByClassId(callbackContext, classId,uid);

        }else if (action.equals("getAllTaskStatus")) {
            //获取当前所有的下载的任务
            getAllTaskStatus(callbackContext);
        }else if (action.equals("getAllFinishedFileSize")) {
            //完工文件的大小
            getAllFinishedFileSize(callbackContext);
        }else if (action.equals("getAvailableMemorySize")) {
            getAvailMemory(callbackContext);

        }else if (action.equals("getDownloadFileSize")) {
            getDownloadFileSize(callbackContext);

        }else {
            return super.execute(action, args, callbackContext);
        }

        return true;
    }

    /**
     * 解析H5传入的下载任务
     */
    private List<VideoModel> getTasksDate(JSONArray json) {
        List<VideoModel> videoModels = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            VideoModel videoModel = new VideoModel();
            try {
                JSONObject jsonObj = json.getJSONObject(i);
                videoModel.setUid(Integer.parseInt(jsonObj.getString("uid")));
                videoModel.setToken(jsonObj.getString("token"));
                videoModel.setClassId(jsonObj.getString("classId"));
                videoModel.setClassName(jsonObj.getString("className"));
                videoModel.setUnitId(jsonObj.getString("unitId"));
                videoModel.setUnitName(jsonObj.getString("unitName"));
                videoModel.setUnitIndex(jsonObj.getInt("unitIndex"));
                videoModel.setItemId(jsonObj.getString("itemId"));
                videoModel.setItemName(jsonObj.getString("itemName"));
                videoModel.setChapterId(Integer.parseInt(jsonObj.getString("chapterId")));
                videoModel.setChapterName(jsonObj.getString("chapterName"));
                videoModel.setChapterIndex(jsonObj.getInt("chapterIndex"));
                videoModel.setType(jsonObj.getString("type"));
                videoModels.add(videoModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoModels;
    }

    /**
     * 暂停传入的任务，列表为空时暂停所有任务
     */
    public static void pauseTask(List<DownloadCourseNode> courseNodeList,CallbackContext callbackContext) {
        List<DownloadCourseNode> downloadListData;
        if (courseNodeList.size()>0){
            downloadListData = courseNodeList;
            for (DownloadCourseNode node:downloadListData){
                SPUtils.saveIsManualPause(""+node.getChapterId(),true,context);
            }
        }else {
            downloadListData = GXBManager.getInstance().getListData();
            Constants.isAllTasksPause = true;
            // The sizes are saved before any task is paused: getTotalDownloadingFileSize only
            // counts tasks still downloading, so afterwards it would be zero. getDownloadFileSize
            // reports this saved total while everything is paused.
            SPUtils.saveCurrentDownloadingFileSize(getCurrentDownloadingFileSize(null),context);
            SPUtils.saveTotalDownloadingFileSize(getTotalDownloadingFileSize(null),context);
        }

        if (downloadListData != null && downloadListData.size() != 0) {
            for (DownloadCourseNode node : downloadListData) {
                final int chapterId = node.getChapterId();
                // A chapter with no registered task is skipped without error.
                if (GXBManager.mDownloadTasks != null) {
                    final DownloadTask task = GXBManager.mDownloadTasks.get(chapterId);
                    if (task != null && task.getNode().getState() != downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                        DownloadQueue.getInstance().pauseTask(task);
                    }
                }
               }
        }
        // Internal callers such as the network receiver and getAvailMemory pass null and get no
        // reply.
        if (callbackContext!=null){
            callbackContext.success("[1]");
        }

        if (DownloadQueue.getInstance().getWaitingTaskCount() == 0
                && DownloadQueue.getInstance().getDownloadingTaskCount() == 0) {
            handler.removeCallbacks(runnable);
        }

    }

    /**
     * 继续下载传入的任务，列表为空时继续所有任务
     */
    public void resumeTask(List<DownloadCourseNode> courseNodeList) {

        List<DownloadCourseNode> downloadListData;
        if (courseNodeList.size()>0){
            downloadListData = courseNodeList;
            for (DownloadCourseNode node:downloadListData){
                SPUtils.saveIsManualPause(""+node.getChapterId(),false,context);
            }
        }else {
            downloadListData = GXBManager.getInstance().getListData();
            Constants.isAllTasksPause = false;
        }
        // Nothing known to resume returns before the network check, so no toast appears.
        if (downloadListData == null || downloadListData.size() == 0) {

            return;
        }

        final DownloadQueue downloadQueue = DownloadQueue.getInstance();
        tasks.clear();
        for (DownloadCourseNode node : downloadListData) {

            if (GXBManager.mDownloadTasks != null) {

                final DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                if (task != null && task.getNode().getState() != downloadStatus.DOWNLOAD_STATUS_FINISHED.value()
                        && !downloadQueue.isTaskDownloading(task)) {
                    // The outer test already rules out downloading tasks. An idle task (no queue
                    // state) is added. A pausing task is added as it is. The remaining case is a
                    // waiting task, which is paused first and then added back.
                    if ((!downloadQueue.isTaskDownloading(task) && !downloadQueue.isTaskWaiting(task) && !downloadQueue.isTaskPausing(task))){
                        tasks.add(task);
                    } else if (downloadQueue.isTaskPausing(task)) {
                        tasks.add(task);
                    } else {
                       downloadQueue.pauseTask(task);
                        tasks.add(task);
                    }
                }
            }

        }
        // When every selected task is finished, downloading or unknown, nothing is queued and no
        // toast is shown.
        if (tasks.size()<=0){
            return;
        }

        NetworkDefine.NetworkStatus status = NetworkUtils.getNetWorkStatus(context);
        if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_NONE) {
            Toast.makeText(context, context.getString(R.string.no_network_check_label).toString(), Toast.LENGTH_SHORT).show();
        } else if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
            // On mobile data the tasks are queued only when H5 has stored the allow flag as
            // "true"; otherwise the user is told and nothing restarts.
            if (SPUtils.getIsAllowByH5(context).equals("true")){
                //把线程加到线程池里
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, DELYED);
                downloadQueue.addTask(tasks);
                Toast.makeText(context, context.getString(R.string.network_allow_tip).toString(), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, context.getString(R.string.download_noAllow_mobileNet), Toast.LENGTH_LONG).show();
            }
        }else if (status == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_WIFI){
            //把线程加到线程池里
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DELYED);
            downloadQueue.addTask(tasks);

        }
    }


    /**
     * 根据ChapterId删除视频及相应记录
     */
    private void deleteByChapterIdTask(CallbackContext callbackContext , List<DownloadCourseNode>downloadNodeList) {
        List<DownloadCourseNode>downloadListData = GXBManager.getInstance().getListData();
        // With no known tasks at all, only a log line is written and the callback never gets a
        // reply.
        if (downloadListData.size() > 0) {
            DownloadTask changeTasks = null;

            for (DownloadCourseNode node : downloadListData) {
                for (DownloadCourseNode downloadNode:downloadNodeList){
                    if (downloadNode.getChapterId() == node.getChapterId()){
                        DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                        if (DownloadQueue.getInstance().isTaskDownloading(task)) {
                            // Only the last matched task that was downloading is remembered; after
                            // the deletions it is passed to completeTask if fewer than
                            // Constants.MAXCOREPOOLSIZE tasks are still downloading.
                            changeTasks = task;
                        }
                        DownloadQueue.getInstance().deleteTask(GXBManager.mDownloadTasks.get(node.getChapterId()));
                        GXBManager.mDownloadTasks.remove(node.getChapterId());
                        SPUtils.removeQuestionData(node.getChapterId()+"", context);
                    }
                }
            }
            if (changeTasks != null && DownloadQueue.getInstance().getDownloadingTaskCount() < Constants.MAXCOREPOOLSIZE){
                DownloadQueue.getInstance().completeTask(changeTasks);

            }
            // The refresh is restarted only while tasks are both downloading and waiting.
            if (DownloadQueue.getInstance().getDownloadingTaskCount() > 0
                    && DownloadQueue.getInstance().getWaitingTaskCount() > 0) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, DELYED);
            }
            callbackContext.success("[1]");
        } else {
            Log.e("DownloadLog","no task delete");
        }
    }

    /**
     * 根据ClassId删除课程
     */
    private void deleteByClassIdTask(CallbackContext callbackContext, List<DownloadCourseNode> classIdList) {
        List<DownloadCourseNode>downloadListData = GXBManager.getInstance().getListData();
        if (downloadListData.size() > 0 && classIdList.size()>0) {
            for (DownloadCourseNode classNode:classIdList){
              for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                  DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                  if (task.getNode() != null && node.getClassId().equals(classNode.getClassId())) {
                      if (task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                          DownloadQueue.getInstance().deleteTask(GXBManager.mDownloadTasks.get(node.getChapterId()));
                          GXBManager.mDownloadTasks.remove(node.getChapterId());
                          SPUtils.removeQuestionData("" + node.getChapterId(), context);
                      }
                  }
              }
          }
          callbackContext.success("[1]");
        } else {
            Log.e("DownloadLog","no task delete");
        }
    }



    /**
     * 根据ClassId和UnitId获取对应的任务状态
     */
    private void getStatusByClassIdAndUnitId(CallbackContext callbackContext, String classId, String unitId) {
        if (GXBManager.getInstance().getListData().size() > 0) {
            List<VideoModel> videoModels = new ArrayList<>();
            for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                if (node.getClassId().equals(classId) && node.getUnitId().equals(unitId)) {
                    DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                    VideoModel videoModel = new VideoModel();
                    videoModel.setUid(node.getUid());
                    videoModel.setClassId(node.getClassId());
                    videoModel.setClassName(node.getClassName());
                    videoModel.setUnitId(node.getUnitId());
                    videoModel.setUnitName(node.getUnitName());
                    videoModel.setItemId(node.getItemId());
                    videoModel.setItemName(node.getItemName());
                    videoModel.setChapterId(node.getChapterId());
                    videoModel.setChapterName(node.getChapterName());
                    videoModel.setDownloadProgress(task.getNode().getDownloadProgress());
                    videoModel.setVideoPath(Constants.DOWNLOAD_PATH + node.getVideoName());
                    videoModel.setVideoSize(task.getNode().getFileSize());
                    setDownloadState(videoModel, task);
                    videoModels.add(videoModel);
                }
            }
            Log.e("DownloadLog", "getStatusByClassIdAndUnitId" + new Gson().toJson(videoModels).toString());
            callbackContext.success(new Gson().toJson(videoModels).toString());

        }
    }

    /**
     * 根据ClassId获取课程对应的任务数
     */
    private void getTaskNumByClassId(CallbackContext callbackContext, String classId) {
        int[] downloadTaskTemp = new int[GXBManager.getInstance().getListData().size()];
        int[] downloadOverTemp = new int[GXBManager.getInstance().getListData().size()];

        for (int i = 0; i < GXBManager.getInstance().getListData().size(); i++) {
            if (GXBManager.getInstance().getListData().get(i).getClassId().equals(classId)) {
                downloadTaskTemp[i] = Integer.parseInt(GXBManager.getInstance().getListData().get(i).getUnitId());
                DownloadTask task = GXBManager.mDownloadTasks.get(GXBManager.getInstance().getListData().get(i).getChapterId());
                if (task.getNode() != null && task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                    downloadOverTemp[i] = Integer.parseInt(GXBManager.getInstance().getListData().get(i).getUnitId());
                }
            }
        }

        ClassModel classModel = new ClassModel();
        classModel.setClassId(classId);

        List<UnitModel> unitModels = new ArrayList<>();
        //把获取的同一个ClassId下的UnitId分类统计个数
        List<UnitModel> AllTasksNumModels = sortedArray(downloadTaskTemp, 1);
        List<UnitModel> FinishTasksNumModels = sortedArray(downloadOverTemp, 2);

        for (UnitModel allTask : AllTasksNumModels) {
            // Zero marks a slot from another class, so the group with unit id 0 is dropped. A unit
            // without finished tasks never has its finished count set here.
            if (allTask.getUnitId() != 0) {
                UnitModel unitModel = new UnitModel();
                unitModel.setUnitId(allTask.getUnitId());
                unitModel.setAllTasksNum(allTask.getAllTasksNum());
                for (UnitModel finishTask : FinishTasksNumModels) {
                    if (allTask.getUnitId() == finishTask.getUnitId()) {
                        unitModel.setFinishTasksNum(finishTask.getFinishTasksNum());
                    }
                }
                unitModels.add(unitModel);
            }
        }
        classModel.setUnitModel(unitModels);
        callbackContext.success(new Gson().toJson(classModel).toString());
    }

    /**
     * Counts how often each distinct value occurs, keeping the order of first appearance:
     * [5,5,7,0] gives (5,2), (7,1), (0,1). Tag 1 stores the count as all tasks, tag 2 as finished
     * tasks, and any other tag stores only the unit id. The nested scans take quadratic time in
     * the array length.
     */
    private List<UnitModel> sortedArray(int[] temp, int tag) {
        List<UnitModel> unitModels = new ArrayList<>();
        for (int i = 0; i < temp.length; i++) {
            int h = temp[i];
            boolean repeated = false;
            for (int j = 0; j < i; j++) {
                if (temp[j] == h) {
                    repeated = true;
                    break;
                }
            }

            UnitModel unitModel = new UnitModel();
            int hNum = 0;
            if (!repeated) {
                // 获取temp中与h相等的数的个数
                for (int j = 0; j < temp.length; j++) {
                    if (h == temp[j]) {
                        hNum++;
                    }
                }
                unitModel.setUnitId(h);
                if (tag == 1) {
                    unitModel.setAllTasksNum(hNum);
                } else if (tag == 2) {
                    unitModel.setFinishTasksNum(hNum);
                }
                unitModels.add(unitModel);
            }
        }
        return unitModels;
    }

    /**
     * 获取H5下载界面所有任务数
     */
    private static int getAllTaskNum(CallbackContext callbackContext) {
        int taskCount = 0;
        if (GXBManager.getInstance().getListData().size() > 0) {
             for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                 DownloadTask task = null;
                 if (GXBManager.mDownloadTasks != null){
                     task = GXBManager.mDownloadTasks.get(node.getChapterId());
                 }else {
                     continue;
                 }
                 if (task.getNode().getState() != downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                     taskCount++;
                 }
            }
        }
        if (callbackContext!=null){
            callbackContext.success("[" + taskCount + "]");
        }
        return taskCount;
    }

    /**
     * 传给H5下载管理信息的json：已完成大小、总大小、任务数、剩余空间、网速
     */
    public static String getDownloadFileSize(CallbackContext callbackContext) {
        String json ;
       long totalFilesize = SPUtils.getTotalDownloadingFileSize(context);
        DownloadManagerModel model = new DownloadManagerModel();
        model.setFinishedFileSize(getAllFinishedFileSize(null));
        if (Constants.isAllTasksPause){
            model.setTotalFileSize(totalFilesize);
        }else {
            model.setTotalFileSize(getTotalDownloadingFileSize(null));
        }
        model.setAllTaskNum(getAllTaskNum(null));
        model.setAvailableSize(getAvailMemory(null));
        model.setNetSpeed(getNetSpeed().getNetSpeed());
        json = new Gson().toJson(model).toString();
        if (callbackContext!=null){
            callbackContext.success(json);
        }
        return json;
    }

    /**
     * 获取所有课程及所有课程对应结束任务数
     */
    public static String getAllClassesAndFinishedTask(CallbackContext callbackContext,String classId) {
        List<ClassModel> classModels = new ArrayList<>();
        Map<String, Integer> nodeMap = new HashMap<>();
          for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
            DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
            int count = 0;
            if (nodeMap.containsKey(node.getClassId())){
                count = nodeMap.get(node.getClassId());
            }
            if (task != null && task.getNode()!=null && task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                count++;
                nodeMap.put(node.getClassId(), count);
            }else {
                nodeMap.put(node.getClassId(), count);
            }
        }

        List listKey = new ArrayList();
        List listValue = new ArrayList();
        Iterator it = nodeMap.keySet().iterator();
        while(it.hasNext()){
            String key = it.next().toString();
            listKey.add(key);
            listValue.add(nodeMap.get(key));
        }

        // An empty classId returns every class. Otherwise only the matching entry is added, so the
        // list has one element or none.
        if (TextUtils.isEmpty(classId)){
            for (int i = 0; i < listKey.size(); i++) {
                ClassModel classModel = new ClassModel();
                classModel.setClassId("" + listKey.get(i));
                classModel.setFinishedTasksNum(Integer.parseInt("" + listValue.get(i)));
                classModels.add(classModel);
            }
        }else {
            for (int i = 0; i < listKey.size(); i++) {
                ClassModel classModel = new ClassModel();
                if (classId.equals(""+listKey.get(i))){
                    classModel.setClassId("" + listKey.get(i));
                    classModel.setFinishedTasksNum(Integer.parseInt("" + listValue.get(i)));
                    classModels.add(classModel);
                }

            }
        }

        if (callbackContext!=null) {
            callbackContext.success(new Gson().toJson(classModels).toString());
        }
        return new Gson().toJson(classModels).toString();
    }

    /**
     * 获取正在下载任务的文件总大小
     */
    private static int getTotalDownloadingFileSize(CallbackContext callbackContext){
        int totalDownloadingFilesize = 0;
        List<DownloadTask> downloadingTasks = DownloadQueue.getInstance().getDownloadingTask();
        for (DownloadTask task:downloadingTasks){
            totalDownloadingFilesize += task.getNode().fileSize;
        }
        if (callbackContext!=null){
            callbackContext.success(totalDownloadingFilesize);
        }
        return totalDownloadingFilesize;
    }

    /**
     * 获取正在下载任务已下载的大小
     */
    public static int getCurrentDownloadingFileSize(CallbackContext callbackContext){
        int currentDownloadingFilesize = 0;
        List<DownloadTask> downloadingTasks = DownloadQueue.getInstance().getDownloadingTask();
        if (downloadingTasks.size()>0){
            for (DownloadTask task:downloadingTasks){
                if (task.getNode()!=null){
                    currentDownloadingFilesize  += task.getNode().downloadSize;
                }
            }
        }
        if (callbackContext!=null) {
            callbackContext.success(currentDownloadingFilesize);
        }
        return currentDownloadingFilesize;
    }

    /**
     * 根据ClassId获取已下载完成的视频详情
     */
    private void getTaskDetailByClassId(CallbackContext callbackContext, String classId,String uid) {
        int[] downloadTaskTemp = new int[GXBManager.getInstance().getListData().size()];
        for (int i = 0; i < GXBManager.getInstance().getListData().size(); i++) {
            if (GXBManager.getInstance().getListData().get(i).getClassId().equals(classId)) {
                downloadTaskTemp[i] = Integer.parseInt(GXBManager.getInstance().getListData().get(i).getUnitId());
            }
        }

        //把获取的同一个ClassId下的UnitId分类统计个数
        List<UnitModel> AllTasksNumModels = sortedArray(downloadTaskTemp, 1);
        List<UnitModel> unitModels = new ArrayList<>();
        for (UnitModel allTask : AllTasksNumModels) {
            if (allTask.getUnitId() != 0) {
                UnitModel unitModel = new UnitModel();
                List<VideoModel> videoModels = new ArrayList<>();
                for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                    DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                    if (task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()
                            && node.getClassId().equals(classId) && node.getUnitId().equals(allTask.getUnitId() + "")) {
                        unitModel.setUnitId(Integer.parseInt(node.getUnitId()));
                        unitModel.setUnitIndex(node.getUnitIndex());
                        unitModel.setUnitName(node.getUnitName());
                        unitModel.setAllTasksNum(allTask.getAllTasksNum());
                        VideoModel videoModel = new VideoModel();
                        videoModel.setChapterId(node.getChapterId());
                        videoModel.setChapterIndex(node.getChapterIndex());
                        videoModel.setChapterName(node.getChapterName());
                        videoModel.setVideoPath(Constants.DOWNLOAD_PATH + node.getVideoName());
                        //H5的uid + chapterId组成getOfflineLearnState的key
                        int learnState = com.valrito.u.student.SPUtils.getOfflineLearnState(uid+node.getChapterId(), context);
                        videoModel.setLearnState(learnState);
                        videoModels.add(videoModel);

                    }
                }

                if (videoModels.size()>0) {
                    unitModel.setVideoModels(videoModels);
                    unitModels.add(unitModel);
                }
            }
        }
        Log.e("DownloadLog", "getTaskDetailByClassId:" + new Gson().toJson(unitModels).toString());
        callbackContext.success(new Gson().toJson(unitModels).toString());

    }

    /**
     * 获取所有未下载完任务的视频名及状态
     */
    private static String getAllTaskStatus(CallbackContext callbackContext) {
        List<VideoModel> videoModels = new ArrayList<>();
        if (GXBManager.getInstance().getListData().size() > 0) {
            for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                VideoModel videoModel = new VideoModel();
                if (GXBManager.mDownloadTasks != null) {
                    DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                    if (task != null && task.getNode()!=null && task.getNode().getState() != downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                        videoModel.setUid(node.getUid());
                        videoModel.setClassId(node.getClassId());
                        videoModel.setClassName(node.getClassName());
                        videoModel.setUnitId(node.getUnitId());
                        videoModel.setUnitName(node.getUnitName());
                        videoModel.setUnitIndex(node.getUnitIndex());
                        videoModel.setItemId(node.getItemId());
                        videoModel.setItemName(node.getItemName());
                        videoModel.setChapterId(node.getChapterId());
                        videoModel.setChapterName(node.getChapterName());
                        videoModel.setChapterIndex(node.getChapterIndex());
                        videoModel.setVideoPath(Constants.DOWNLOAD_PATH + node.getVideoName());
                        videoModel.setDownloadProgress(task.getNode().getDownloadProgress());
                        videoModel.setVideoUrl(task.getNode().getDownloadUrl());
                        videoModel.setVideoSize(task.getNode().getFileSize());
                        setDownloadState(videoModel, task);
                        videoModels.add(videoModel);
                    }
                }
            }
        }
        if (callbackContext!=null){
            callbackContext.success(new Gson().toJson(videoModels).toString());
        }
        return new Gson().toJson(videoModels).toString();
    }

    /**
     * 完工文件的大小
     */
    private static long getAllFinishedFileSize(CallbackContext callbackContext){
        long finishedFileSize = 0;
        for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
            DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
            if (task != null && task.getNode()!=null && task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                finishedFileSize += task.getNode().getFileSize();
            }
        }
        if (callbackContext!=null){
            callbackContext.success(""+finishedFileSize);
        }
        return finishedFileSize;
    }

    /**
     * sd卡可用空间
     */
    private static String getAvailMemory(CallbackContext callbackContext) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availSize = availableBlocks * blockSize;
        if (availSize==0){
            //当可用空间为0时，暂停所有任务并修改文案提示
            pauseTask( new ArrayList<DownloadCourseNode>(),null);
            final String page = SPUtils.getRefreshDownloadBypage(context);
            List<VideoModel> videoModels = refreshH5Download();
            if (page.equals("downloading")) {
                instance.webView.sendJavascript("window.changeProgress(" + new Gson().toJson(videoModels).toString() + ")");
            }
            if (page.equals("course_detail")) {
                instance.webView.sendJavascript("window.stateUpdate("+new Gson().toJson(videoModels).toString()+")");
            }
            handler.removeCallbacks(runnable);
            // shown on the main thread: finishDownload's Timer thread comes here too
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.download_Avail_null).toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Formatter.formatFileSize turns the byte count into a human-readable string whose exact
        // format depends on the device locale.
        String avaiMen = Formatter.formatFileSize(context, availSize);
        if (callbackContext!=null){
            callbackContext.success(avaiMen);
        }
        return avaiMen;
    }

    /**
     * 更新数据库下载状态
     */
    public static void updateDownloadStateInDB(DownloadCourseNode videoNode) {
        if (context != null){
            ContentResolver cr = context.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("state", videoNode.getState());
            cr.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, value, "chapterId=" + videoNode.getChapterId(), null);
        }


    }

    /**
     * doInBackground builds a node and a task for each chapter id not yet in the task map, saves
     * the node to the database and publishes the task. onProgressUpdate registers each task in the
     * map on the main thread. onPostExecute queues the batch, starts the refresh and reports the
     * unfinished new tasks as JSON.
     */
    static class AddTasksAsyncTask extends AsyncTask<Void, DownloadTask, List<DownloadTask>> {
        private List<VideoModel> videoModels;
        private CallbackContext callback;
        public AddTasksAsyncTask(CallbackContext callbackContext, List<VideoModel> videoModels){
            this.videoModels = videoModels;
            this.callback = callbackContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DownloadTask> doInBackground(Void... voids) {
            List<DownloadTask> tasks = new ArrayList<>();
            for (VideoModel videoModel : videoModels) {
                //跳过已存在的任务
                if ( GXBManager.mDownloadTasks != null && !GXBManager.mDownloadTasks.containsKey(videoModel.getChapterId())) {

                    DownloadCourseNode node  = new DownloadVideoNode(context);
                    node.setUid(videoModel.getUid());
                    node.setClassId(videoModel.getClassId());
                    node.setClassName(videoModel.getClassName());
                    node.setUnitId(videoModel.getUnitId());
                    node.setUnitName(videoModel.getUnitName());
                    node.setItemId(videoModel.getItemId());
                    node.setItemName(videoModel.getItemName());
                    node.setChapterId(videoModel.getChapterId());
                    node.setChapterName(videoModel.getChapterName());
                    node.setTotalChaptersNum(videoModel.getTotalChaptersNum());
                    node.setChapterIndex(videoModel.getChapterIndex());
                    node.setUnitIndex(videoModel.getUnitIndex());
                    node.setToken(videoModel.getToken());
                    node.fileSize = videoModel.getVideoSize();
                    node.downloadUrl = videoModel.getVideoUrl();
                    node.filename =  videoModel.getVideoName();
                    DownloadTask task = new DownloadTask(node, downloadListener);
                    // The map insertion is done in onProgressUpdate on the main thread rather than
                    // here on the worker thread.
                    publishProgress(task);
                    tasks.add(task);
                    node.saveVideoNodeToDB();
                }

            }
            return tasks;
        }

        @Override
        protected void onProgressUpdate(DownloadTask... values) {
            super.onProgressUpdate(values);
            //只为存储DownloadTask 不做界面进度相关的更新
            if (values.length>0) {
                DownloadTask task = values[0];
                if (task.getNode()!=null) {
                    GXBManager.mDownloadTasks.put(task.getNode().getChapterId(), task);
                }
            }
        }

        @Override
        protected void onPostExecute(List<DownloadTask> downloadTasks) {
            super.onPostExecute(downloadTasks);
            // Progress messages are posted to the main thread before the result, so every task
            // here is already in the map when it is looked up below. An empty batch only logs, and
            // the callback is never called.
            if (downloadTasks != null && downloadTasks.size() != 0) {
                //把线程加到线程池里
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, DELYED);
                DownloadQueue.getInstance().addTask(downloadTasks);
                List<VideoModel> videoModels = new ArrayList<>();
                for (DownloadTask addedTask:downloadTasks){
                    VideoModel videoModel = new VideoModel();
                    DownloadTask task = GXBManager.mDownloadTasks.get(addedTask.getNode().getChapterId());
                    if (!task.getNode().isDownloadOver()) {
                        videoModel.setUid(addedTask.getNode().getUid());
                        videoModel.setClassId(addedTask.getNode().getClassId());
                        videoModel.setClassName(addedTask.getNode().getClassName());
                        videoModel.setUnitId(addedTask.getNode().getUnitId());
                        videoModel.setUnitName(addedTask.getNode().getUnitName());
                        videoModel.setUnitIndex(addedTask.getNode().getUnitIndex());
                        videoModel.setItemId(addedTask.getNode().getItemId());
                        videoModel.setItemName(addedTask.getNode().getItemName());
                        videoModel.setChapterId(addedTask.getNode().getChapterId());
                        videoModel.setChapterName(addedTask.getNode().getChapterName());
                        videoModel.setChapterIndex(addedTask.getNode().getChapterIndex());
                        videoModel.setVideoPath(Constants.DOWNLOAD_PATH + addedTask.getNode().getVideoName());
                        videoModel.setDownloadProgress(task.getNode().getDownloadProgress());
                        videoModel.setVideoUrl(task.getNode().getDownloadUrl());
                        videoModel.setVideoSize(task.getNode().getFileSize());
                        videoModels.add(videoModel);
                    }
                }
                String videoJson = new Gson().toJson(videoModels).toString();
                // Must be set before execute; execute sets it on both of its paths.
                asyncTaskCallBack.callBackSuccess(videoJson);
            }
            else {
                Log.e("DownloadLog","addTasks result null");
            }
        }
        AsyncTaskCallBack asyncTaskCallBack;
        public void setAsyncTaskCallBack(AsyncTaskCallBack asyncTaskCallBack){
            this.asyncTaskCallBack = asyncTaskCallBack;

        }

        public interface AsyncTaskCallBack{
            void callBackSuccess(Object asyncTaskResult);
        }
    }


    /**
     * Speed is the byte growth since the last runnable tick divided by 3 seconds and by 1024.
     * Example: 1,536,000 new bytes give 1,536,000 / 3 / 1024 = 500, shown as "500k/s". At 3500 or
     * more, integer division gives whole megabytes, e.g. 3500 / 1024 = "3M/s". A value of exactly
     * 0 matches no branch, so the previous text is kept; a negative value shows "0k/s".
     */
    private static NetSpeed getNetSpeed() {
        if (netSpeed == null) {
            netSpeed = new NetSpeed();
        }
        int value = (getCurrentDownloadingFileSize(null) - currentFileSize) / (DELYED / 1000) / 1024;
        if (value < 1024 && value > 0) {
            netSpeedValue = value + "k/s";
        } else if (value >= 1024) {
            netSpeedValue = value / 1024 + "M/s";
        } else if (value < 0) {
            netSpeedValue = "0k/s";
        }
        netSpeed.setNetSpeed(netSpeedValue);
        return netSpeed;
    }


    /**
     * Holds only the speed text. The runnable sends the whole object, serialized by Gson under the
     * field name netSpeed, while getDownloadFileSize copies just the string.
     */
    static
    class NetSpeed{
        private String netSpeed;

        public String getNetSpeed() {
            return netSpeed;
        }

        public void setNetSpeed(String netSpeed) {
            this.netSpeed = netSpeed;
        }
    }

    /**
     * Builds light entries (ids, progress and state) for unfinished tasks, used by the runnable
     * and the pause paths to update the page. Any exception during the scan makes it return null
     * instead of a partial list.
     */
    private static List<VideoModel> refreshH5Download() {
        List<VideoModel> videoModels = null;
        try {
            videoModels = new ArrayList<>();
            for (DownloadCourseNode node : GXBManager.getInstance().getListData()) {
                if (GXBManager.mDownloadTasks != null) {
                    VideoModel videoModel = new VideoModel();
                    DownloadTask task = GXBManager.mDownloadTasks.get(node.getChapterId());
                        if (task.getNode().getState() != downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                            videoModel.setChapterId(node.getChapterId());
                            videoModel.setUnitId(node.getUnitId());
                            videoModel.setItemId(node.getItemId());
                            videoModel.setClassId(node.getClassId());
                            videoModel.setDownloadProgress(task.getNode().getDownloadProgress());
                            setDownloadState(videoModel, task);
                            videoModels.add(videoModel);
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoModels = null;
        }
        return videoModels;
    }



    /**
     * Chooses the state to report in this order: downloading, pausing, waiting, failure. A task
     * that is pausing, waiting or failed but has a progress of exactly 1.0 is reported as
     * finished. A task in none of these queue states is finished if its node says so or its
     * progress is 1.0; otherwise it is reported as waiting.
     */
    private static void setDownloadState(VideoModel videoModel, DownloadTask task) {

        if (DownloadQueue.getInstance().isTaskDownloading(task)) {
            videoModel.setState(downloadStatus.DOWNLOAD_STATUS_DOWNLOADING.value());
        } else if (DownloadQueue.getInstance().isTaskPausing(task)) {
            //判断如果停止时恰好下载完成
            if (videoModel.getDownloadProgress() == 1.0){
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            }else {
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_PAUSE.value());
            }
        } else if (DownloadQueue.getInstance().isTaskWaiting(task)) {
            //判断如果停止时恰好下载完成
            if (videoModel.getDownloadProgress() == 1.0){
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            }else {
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_WAITING.value());
            }
        } else if (DownloadQueue.getInstance().isTaskFailure(task)) {
            //判断如果停止时恰好下载完成
            if (videoModel.getDownloadProgress() == 1.0){
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            }else {
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FAILURE.value());
            }
        } else {
            //finished
            if (task.getNode().getState() == downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            }else if (videoModel.getDownloadProgress() == 1.0){
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_FINISHED.value());
            } else {
                videoModel.setState(downloadStatus.DOWNLOAD_STATUS_WAITING.value());
            }
        }
    }

    /**
     * The numeric values are what H5 receives in model states and what the database stores in the
     * state column.
     */
    public enum downloadStatus{
        DOWNLOAD_STATUS_WAITING(0),  //等待
        DOWNLOAD_STATUS_DOWNLOADING(1),  // 下载
        DOWNLOAD_STATUS_PAUSE(2),
        DOWNLOAD_STATUS_FAILURE(3),
        DOWNLOAD_STATUS_FINISHED(4),
        DOWNLOAD_STATUS_NONE(5);

        int status;

        private downloadStatus(int valueStatus){
            this.status = valueStatus;
        }
        public int value(){
            return status;
        }
    }

    /**
     * Acts on each connectivity change. Wi-Fi resumes every task. Ethernet does nothing. Mobile
     * data resumes everything when H5 allowed it, and otherwise pauses everything. Any other
     * network type, or no network, pauses everything, pushes the new states to the page and shows
     * the no-network toast.
     */
    public BroadcastReceiver mNetworkReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                mConnectivityManager = (ConnectivityManager)context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                List<DownloadCourseNode>list = new ArrayList<>();
                if (netInfo != null && netInfo.isAvailable()) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // An empty list makes resumeTask take every known task; it checks the
                        // network again itself before queueing.
                        resumeTask(list);
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
                        //以太网不做处理
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        if (SPUtils.getIsAllowByH5(context).equals("true")){
                            resumeTask(list);
                            Toast.makeText(context, context.getString(R.string.network_allow_tip).toString(), Toast.LENGTH_SHORT).show();
                        }else {
                            //是否有任务在下载中
                            if (GXBManager.mDownloadTasks.size() !=0 && DownloadQueue.getInstance().getDownloadingTaskCount()>0){
                                // Only when tasks are known and something is downloading: the
                                // downloads pause, and the user is told, so a switch to mobile data
                                // with idle tasks stays silent.
                                pauseTask(list,null);
                                Toast.makeText(context, context.getString(R.string.download_noAllow_mobileNet), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Other network types are handled like a lost connection, so downloads run
                        // only on Wi-Fi, or on mobile data when H5 allowed it.
                        pauseTask(list,null);
                        final String page = SPUtils.getRefreshDownloadBypage(context);
                        List<VideoModel> videoModels = refreshH5Download();
                        if (page.equals("downloading")) {
                            instance.webView.sendJavascript("window.changeProgress(" + new Gson().toJson(videoModels).toString() + ")");
                        }
                        if (page.equals("course_detail")) {
                            instance.webView.sendJavascript("window.stateUpdate("+new Gson().toJson(videoModels).toString()+")");
                        }
                        Toast.makeText(context, context.getString(R.string.no_network_check_label).toString(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    pauseTask(list,null);
                    final String page = SPUtils.getRefreshDownloadBypage(context);
                    List<VideoModel> videoModels = refreshH5Download();
                    if (page.equals("downloading")) {
                        instance.webView.sendJavascript("window.changeProgress(" + new Gson().toJson(videoModels).toString() + ")");
                    }
                    if (page.equals("course_detail")) {
                        instance.webView.sendJavascript("window.stateUpdate("+new Gson().toJson(videoModels).toString()+")");
                    }
                    Toast.makeText(context, context.getString(R.string.no_network_check_label).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
