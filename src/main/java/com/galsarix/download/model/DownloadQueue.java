/*
 * Runs course downloads through a process-wide singleton. Tasks wait in a FIFO queue and move to
 * the downloading list when a slot under Constants.MAXCOREPOOLSIZE is free; paused and failed
 * tasks sit in their own lists. Starting a task fetches its chapter detail on a new thread, fills
 * the node with the video URL, names and subtitle link, saves it, starts a subtitle download and
 * hands the task to the fixed pool. When a task ends, completeTask posts START_NEXT_TASK to a
 * Handler, which pulls the next waiting task.
 */
package com.galsarix.download.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrito.u.student.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadQueue {

    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte[] lock = new byte[0];
    private static final int START_NEXT_TASK = 1;

    private DownloadTask mCurrentDownloadTask = null;
    private static DownloadQueue queue;
    private OnDownLoadStatusChangedListener mListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the queue, which is
     * the first getInstance caller. START_NEXT_TASK is handled there, whichever thread called
     * completeTask.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_NEXT_TASK:
                    // Starts at most one waiting task for each completed task, and only into a
                    // free slot, so that no waiting task is taken off the queue and dropped.
                    if (mWaitingTask.size() != 0 && !isQueueFulled()) {
                        mCurrentDownloadTask = mWaitingTask.poll();
                        execute(mCurrentDownloadTask);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private List<DownloadTask> mDownloadingTask = new ArrayList<DownloadTask>();
    private List<DownloadTask> mPausingTask = new ArrayList<DownloadTask>();
    /**
     * A LinkedList, so putTaskToFront can cast it and insert at the head; poll takes from the
     * head.
     */
    private Queue<DownloadTask> mWaitingTask = new LinkedList<DownloadTask>();
    private LinkedList<DownloadTask> mFailedTask = new LinkedList<DownloadTask>();
    /**
     * Sized from MAXCOREPOOLSIZE when startQueue or addTask creates it; a later setMaxDownloadSize
     * changes the slot count but not this pool's thread count.
     */
    private ExecutorService threadPool;

    private DownloadQueue() {
    }

    public static DownloadQueue getInstance() {
        synchronized (lock) {
            if (queue == null) {
                queue = new DownloadQueue();
            }
            return queue;
        }
    }

    /**
     * 初始化线程池
     */
    public void startQueue() {
        try {
            threadPool = Executors.newFixedThreadPool(Constants.MAXCOREPOOLSIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从网络获取视频详情
     *
     * @param task
     */
    private void execute(final DownloadTask task) {
        try {
            // A null task or a full queue returns without queueing anything, so the callers check
            // for a free slot before polling.
            if (task == null || isQueueFulled()) {
                return;
            }
            // The slot is taken here, before the network fetch. addTask's while loop relies on
            // mDownloadingTask growing at this point; otherwise it would keep polling until the
            // waiting queue is empty.
            addDownloadingTask(task);
            // The chapter detail is read on a new thread for each task, so the caller does no
            // network I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean handedToPool = false;
                    // The class id, chapter id and token are read from the node, so they must be
                    // set before the task is added.
                    String httpUrl = "https://api.example/app/class/" + task.getNode().getClassId() + "/chapter/" + task.getNode().getChapterId() + "?refresh=no&access_token=" + task.getNode().getToken();
                    try {
                        final String videoDetailData = OKHttpUtils.loadStringFromUrl(httpUrl);
                        if (!TextUtils.isEmpty(videoDetailData)) {
                            try {
                                JSONObject jsonObj = new JSONObject(videoDetailData);
                                // Each part of the response is optional. A missing questionList or
                                // data leaves those node fields as they were, and the task still
                                // goes to the pool.
                                if (jsonObj.has("questionList")) {
                                    task.getNode().setQuestionData(jsonObj.getString("questionList"));
                                }
                                if (jsonObj.has("data")) {
                                    JSONObject jsondata = new JSONObject(jsonObj.getString("data"));
                                    task.getNode().setVideoName(jsondata.getString("title") + ".mp4");
                                    task.getNode().setTitle(jsondata.getString("title"));
                                    JSONObject videoObj = new JSONObject(jsondata.getString("video"));
                                    task.getNode().setVideoSrt(videoObj.getString("srt"));
                                    String fileurl = videoObj.getString("file");
                                    // Replaces the extension with the 360p transcode suffix:
                                    // "v/abc.flv" becomes "v/abc_trans360p.mp4". A URL with no dot
                                    // makes substring throw, and the task fails as below.
                                    String videoUrl = fileurl.substring(0, fileurl.lastIndexOf(".")) + "_trans360p.mp4";
                                    task.getNode().setDownloadUrl(videoUrl);
                                    // Saved before downloading, so the stored row already holds
                                    // the resolved URL and names.
                                    task.getNode().updateVideoDetailInDB();
                                }
                                // Starts the subtitle fetch without waiting for it; its outcome
                                // does not affect the video task.
                                downloadVideoStr(task);
                                // If no pool has been created yet, this throws, handedToPool stays
                                // false and the task fails below.
                                threadPool.execute(task);
                                handedToPool = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!handedToPool) {
                        // A failed, empty or unusable detail fails the task as a failed download
                        // does, so it gives up its slot and the next waiting task starts.
                        mDownloadingTask.remove(task);
                        addToFailedQueue(task);
                        if (task.getListener() != null) {
                            task.getListener().errorDownload(task.getNode(), "no chapter detail");
                        }
                        completeTask(task);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void downloadVideoStr(final DownloadTask task) {
        // Only an srt value equal to the empty string skips the subtitle.
        if (!"".equals(task.getNode().getVideoSrt())) {
            File file = new File(Constants.VIDEO_SRT_PATH + task.getNode().getTitle() + ".srt");
            // An existing subtitle is not fetched again. A title that resolves outside the
            // subtitle folder, such as one containing ../, is not written.
            if (!file.exists() && isInSrtFolder(file)) {
                RequestParams requestParams = new RequestParams(task.getNode().getVideoSrt());
                requestParams.setSaveFilePath(Constants.VIDEO_SRT_PATH + task.getNode().getTitle() + ".srt");
                // xUtils downloads in the background and saves to the path set above; errors are
                // printed, and success or cancel is ignored.
                x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {

                    }

                    @Override
                    public void onSuccess(File result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }

    }

    private static boolean isInSrtFolder(File file) {
        try {
            String prefix = Constants.VIDEO_SRT_PATH;
            // A prefix that is empty or ends in the separator is itself the folder. Otherwise its
            // last part is taken as a file-name prefix and its parent is the folder.
            File base = (prefix.isEmpty() || prefix.endsWith(File.separator))
                    ? new File(prefix).getAbsoluteFile()
                    : new File(prefix).getAbsoluteFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/srtx from passing the prefix
            // test for /data/srt.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve .. first: with folder /data/srt/, title a gives
            // /data/srt/a.srt, which passes, and ../a gives /data/a.srt, which fails.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * 添加下载到列表
     *
     * @param tasks
     */
    public void addTask(List<DownloadTask> tasks) {

        for (DownloadTask task : tasks) {
            // Clears the cancel flag, so a paused or earlier cancelled task can run again.
            task.reset();
            mWaitingTask.offer(task);
            if (isTaskPausing(task)) {
                mPausingTask.remove(task);
            }
            task.setDownloadQueue(this);
        }
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(Constants.MAXCOREPOOLSIZE);
        }
        // For one task, the head of the waiting queue starts if a slot is free; when others were
        // already waiting, that is an older task rather than the one just added. For several
        // tasks, the loop fills every free slot: with a limit of 3 and 1 running, two start. An
        // empty list starts nothing.
        if (tasks.size() == 1 && mDownloadingTask.size() < Constants.MAXCOREPOOLSIZE) {
            mCurrentDownloadTask = mWaitingTask.poll();
            execute(mCurrentDownloadTask);
        } else {
            while (tasks.size() > 1 && mDownloadingTask.size() < Constants.MAXCOREPOOLSIZE
                    && !mWaitingTask.isEmpty()) {
                mCurrentDownloadTask = mWaitingTask.poll();
                execute(mCurrentDownloadTask);
            }
        }

    }

    /**
     * 暂停下载
     *
     * @param task
     * @return
     */
    public DownloadTask pauseTask(DownloadTask task) {
        // Cancel only sets the task's flag, and no START_NEXT_TASK is posted. A slot freed by
        // pausing is refilled only by the next completeTask or addTask.
        if (task == null) {
            return null;
        }

        if (mDownloadingTask.contains(task)) {
            mDownloadingTask.remove(task);
            mPausingTask.add(task);
            task.cancel();
        } else if (mWaitingTask.contains(task)) {
            mWaitingTask.remove(task);
            mPausingTask.add(task);
            task.cancel();
        } else if (!mPausingTask.contains(task)) {

            // A task in no list is still recorded as paused; an already paused task is left as it
            // is.
            mPausingTask.add(task);
            task.cancel();
        }
        return task;
    }

    /***
     * 查看是否存在对应的任务
     *
     * @param task
     * @return
     */
    public boolean hasTask(DownloadTask task) {
        if (task == null) {
            return false;
        }

        return mWaitingTask.contains(task) || mDownloadingTask.contains(task);
    }

    /************************
     * 任务的状态 下载中，等待中，暂停中，失败，完成
     **********************/

    /**
     * 增加正在下载队列
     *
     * @param task
     */
    public void addDownloadingTask(DownloadTask task) {
        mDownloadingTask.add(task);
        mWaitingTask.remove(task);
    }

    public boolean isTaskDownloading(DownloadTask task) {
        return mDownloadingTask.contains(task);
    }

    public boolean isTaskWaiting(DownloadTask task) {
        return mWaitingTask.contains(task);
    }

    public boolean isTaskPausing(DownloadTask task) {
        return mPausingTask.contains(task);
    }

    public boolean isTaskFailure(DownloadTask task) {
        return mFailedTask.contains(task);
    }

    /**
     * 获取等待队列
     *
     * @return
     */
    public Queue<DownloadTask> getWaitingTasks() {
        return mWaitingTask;
    }

    /**
     * 插队
     *
     * @param task
     */
    @SuppressWarnings("unchecked")
    public void putTaskToFront(DownloadTask task) {
        // Removing and then calling addFirst moves a waiting task to the head. A task that was not
        // waiting is inserted at the head too, and starts next.
        try {
            ((LinkedList<DownloadTask>) mWaitingTask).remove(task);
            ((LinkedList<DownloadTask>) mWaitingTask).addFirst(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取正在下载的任务列表
     *
     * @return
     */
    public List<DownloadTask> getDownloadingTask() {
        try {
            // Returns the live list, which DownloadTask.run changes directly when a task ends.
            return mDownloadingTask;
        } catch (Exception e) {
            e.printStackTrace();
            return  null ;
        }
    }

    /***
     * 将任务加入到失败队列中
     *
     * @param task
     */
    private void addToFailedQueue(DownloadTask task) {
        // Removed first, so each task appears once, now at the tail.
        mFailedTask.remove(task);
        mFailedTask.add(task);
    }

    /**
     * 清空失败队列
     */
    public void clearFailedQueue() {
        mFailedTask.clear();
    }

    /**
     * 获取失败队列
     *
     * @return
     */
    public LinkedList<DownloadTask> getFailedTaskQueue() {
        return mFailedTask;
    }

    /**
     * 设置下载的最大并发个数
     *
     * @param size
     */
    public void setMaxDownloadSize(int size) {
        // Writes the shared constant, so the change reaches isQueueFulled and addTask at once but
        // not the pool already created.
        Constants.MAXCOREPOOLSIZE = size;
    }

    /**
     * 返回并发的最大数
     *
     * @return
     */
    public int getMaxDownloadSize() {
        return Constants.MAXCOREPOOLSIZE;
    }

    /**
     * 判断下载队列是否已满
     *
     * @return
     */
    public boolean isQueueFulled() {
        if (mDownloadingTask.size() >= Constants.MAXCOREPOOLSIZE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除任务
     *
     * @param task
     */
    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        task.cancel();
        // Removes the task from the first list that holds it. The failed list is not touched, and
        // no next task is started.
        boolean hasTask = mDownloadingTask.remove(task);
        if (!hasTask) {
            hasTask = mWaitingTask.remove(task);
        }
        if (!hasTask) {
            mPausingTask.remove(task);
        }
        // The node's local file is deleted even when the task was in no list.
        task.getNode().deleteFileFromLocal();
    }

    /**
     * 开始新任务,将暂停列表中的此任务放入等待列表
     *
     * @param task
     */
    public DownloadTask beginTask(DownloadTask task) {
        // The matching paused task is queued as addTask does it: reset, taken off the paused list
        // and started at once when a slot is free. Returns it, or null when none was paused.
        DownloadTask beginTask = null;
        // Keeps the last paused task equal to the argument, matched by node.
        for (DownloadTask pauseTask : mPausingTask) {
            if (task.equals(pauseTask)) {
                beginTask = pauseTask;
            }
        }
        if (beginTask != null) {
            addTask(Collections.singletonList(beginTask));
        }
        return beginTask;
    }

    public void completeTask(DownloadTask task) {
        // The task argument is not used; the message is handled on the handler's thread after the
        // caller returns.
        handler.sendEmptyMessage(START_NEXT_TASK);
    }

    /**
     * 返回正在下载的任务数
     *
     * @return
     */
    public int getDownloadingTaskCount() {
        return mDownloadingTask.size();
    }

    /**
     * 返回等待中的任务数
     *
     * @return
     */
    public int getWaitingTaskCount() {
        return mWaitingTask.size();
    }

    /**
     * 返回暂停中的任务数
     *
     * @return
     */
    public int getPausingTaskCount() {
        return mPausingTask.size();
    }

    /**
     * 返回下载失败的任务数
     *
     * @return
     */
    public int getFailureTaskCount() {
        return mFailedTask.size();
    }

    /**
     * 关闭队列使用的资源,清空所有的任务队列
     */
    public void closeQueue() {
        // Clearing the singleton makes the next getInstance build a new queue with a new Handler
        // and new lists; this queue's lists are cleared below.
        queue = null;
        mWaitingTask.clear();
        mPausingTask.clear();
        for (DownloadTask downloadingTask : mDownloadingTask) {
            if (downloadingTask != null) {
                downloadingTask.cancel();
            }
        }
        mDownloadingTask.clear();
        mFailedTask.clear();
        // shutdown lets tasks already in the pool finish but refuses new ones.
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.shutdown();
        }
    }


    public void setOnDownLoadStatusChangedListener(OnDownLoadStatusChangedListener mListener) {
        this.mListener = mListener;
    }

    public void onDownLoadChange(DownloadNode downloadNode) {
        if (mListener != null) {
            mListener.onDownLoadChange(downloadNode);
        }
    }

    public interface OnDownLoadStatusChangedListener {
        void onDownLoadChange(DownloadNode downloadNode);
    }
}
