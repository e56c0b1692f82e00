/*
 * Wraps one course node as a Runnable for the queue's thread pool. It calls preDownload, lets the
 * node download, then chooses finishDownload or errorDownload from the node's byte counts. With a
 * queue attached, it also moves itself off the downloading list, onto the failed list on error,
 * and posts completeTask so the next waiting task can start.
 */
package com.galsarix.download.model;

import android.util.Log;

public class DownloadTask implements Runnable {
    private DownloadCourseNode node;
    private DownloadListener listener;
    /**
     * Only a flag: cancel and reset change it, and nothing in run reads it.
     */
    private boolean isCanceled = false;
    private DownloadQueue queue;

    public DownloadTask(DownloadCourseNode node, DownloadListener l) {
        this.node = node;
        this.listener = l;
    }

    public DownloadTask(DownloadCourseNode node) {
        this(node, null);
    }

    public void setDownloadQueue(DownloadQueue queue){
        this.queue = queue;
    }

    public void setListener(DownloadListener l) {
        this.listener = l;
    }

    public DownloadListener getListener(){
        return listener ;
    }

    public void setNode(DownloadCourseNode node) {
        this.node = node;
    }

    public DownloadCourseNode getNode() {
        return node;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.preDownload(node);
        }
        // The queue is set by addTask; a task run by execute() has none and touches no list.
        if (queue != null) {
            queue.onDownLoadChange(node);
        }
        // Stays empty when download returns without throwing, so an unfinished file reports an
        // error with an empty message.
        String result = "";
        try {
            node.download(DownloadTask.this);
        } catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        // The list moves below happen only when a listener and a queue are set.
        if (listener != null) {
            // Success is judged only by the node's byte counts, whether or not download threw.
            if (node.isDownloadOver()) {
                Log.e("DownloadTask", "success");
                if (queue != null) {
                    queue.getDownloadingTask().remove(this);
                    queue.getWaitingTasks().remove(this);
                }
                listener.finishDownload(node);
            } else {
                Log.e("DownloadTask", "error");
                if (queue != null) {
                    queue.getDownloadingTask().remove(this);
                    queue.getFailedTaskQueue().add(this);
                }
                listener.errorDownload(node, result);
            }
        }
        if (queue != null) {
            queue.completeTask(this);
        }
    }


    /**
     * The progress value is not passed on; the listener reads progress from the node.
     */
    public void onTaskProgressUpdate(Integer progress) {
        if (listener != null) {
            listener.updateProcess(node);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask dt = (DownloadTask) o;
        // Tasks are equal when their nodes are equal, which lets the queue's contains and remove
        // calls find a task by its node.
        if (dt.node.equals(node)) {
            return true;
        } else {
            return super.equals(o);
        }
    }

    /**
     * 设置任务的取消状态
     */
    public void cancel() {
        isCanceled = true;
    }

    /**
     * 重置任务为初始状态
     */
    public void reset() {
        isCanceled = false;
    }

    /**
     * 直接执行任务，与queue分离
     */
    public void execute() {
        run();
    }

    /***
     * 返回任务状态 true:被取消 false:正常状态
     *
     * @return
     */
    public boolean isCancelled() {
        return isCanceled;
    }
}
