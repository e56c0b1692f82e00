/*
 * Singleton created by initialize(context) that restores download tasks from a content provider at
 * startup. It creates the download directory and reads every stored row into DownloadCourseNode
 * objects. Each node is wrapped in a DownloadTask wired to MDownloadPlugin's listener and recorded
 * in the static mDownloadTasks map by chapter id. On WiFi, unfinished tasks are queued before
 * DownloadQueue is started. MDownloadPlugin.instance must exist before initialize runs, and
 * destroy tears this state down so that a later initialize builds it again.
 */
package com.galsarix.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galsarix.download.db.DBCommon;
import com.galsarix.download.model.DownloadCourseNode;
import com.galsarix.download.model.DownloadQueue;
import com.galsarix.download.model.DownloadTask;
import com.galsarix.download.model.DownloadVideoNode;
import com.galsarix.network.NetworkDefine;
import com.galsarix.network.NetworkUtils;
import com.valrito.u.student.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GXBManager {

	private static GXBManager manager;
	private static Context context;
	/**
	 * Keyed by chapterId, so when two stored rows share a chapter id only the task of the later
	 * row stays in the map.
	 */
	public static Map<Integer, DownloadTask> mDownloadTasks = new HashMap<>(); //表示所有下载的任务的Map
	/**
	 * Filled only during construction. It holds just the tasks handed to DownloadQueue at startup.
	 */
	private List<DownloadTask> tasks = new ArrayList<>();

	private GXBManager(Context context) {
		GXBManager.context = context;
		// destroyRunning sets the map to null, so this recreates it when initialize runs again
		// after destroy.
		if (mDownloadTasks == null) {
			mDownloadTasks = new HashMap<>();
		}
		init();
	}

	/**
	 * Returns null before initialize has run and after destroy.
	 */
	public static GXBManager getInstance() {
		return manager;
	}

	/**
	 * Later calls are ignored while an instance exists, so the context from the first call is
	 * kept.
	 */
	public static void initialize(Context context) {
		if (manager == null)
			manager = new GXBManager(context);
	}

	/**
	 * Tasks are added before startQueue, so the queue starts with the restored work already
	 * present.
	 */
	private void init() {
		initVideoPath();
		initData();
		DownloadQueue.getInstance().startQueue();
	}

	private void initVideoPath() {
		File file = new File(Constants.DOWNLOAD_PATH);
		if (file != null && !file.exists())
			file.mkdirs();
	}

	private void initData() {
		initDownloadTask(context);
	}

	private void initDownloadTask(Context context) {

		List<DownloadCourseNode> nodes = getListData();

		for (DownloadCourseNode node : nodes) {
			DownloadTask task = new DownloadTask(node);
			// Reads MDownloadPlugin.instance, so the plugin must be created before the manager.
			task.setListener(MDownloadPlugin.instance.downloadListener);
			// 仅在 WiFi 下自动加入未完成（状态 4 为已完成）的任务
			if (NetworkUtils.currentNetwork(context) == NetworkDefine.NetworkStatus.MC_NETWORK_STATUS_WIFI && node.getState() != MDownloadPlugin.downloadStatus.DOWNLOAD_STATUS_FINISHED.value()) {
				tasks.add(task);
			}
			mDownloadTasks.put(node.getChapterId(), task);
		}
		if (tasks.size() != 0) {
			DownloadQueue.getInstance().addTask(tasks);
		}
	}

	/**
	 * Looks up one stored row by chapter id. moveToLast takes the last matching row, and only
	 * state and videoName are filled. The result is null when no row matches or the query fails.
	 */
	public DownloadCourseNode getNode(Context context, String chapterId) {
		Cursor mCursor = null;
		DownloadCourseNode node = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// 要查询的条件
			String where = "chapterId = ?";
			mCursor = cr.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, DBCommon.DownloadColumns.projects, where, new String[]{chapterId}, null);
			if (mCursor.moveToLast()){
				node = new DownloadVideoNode(context);
				node.setState(mCursor.getInt(mCursor.getColumnIndex("state")));
				node.setVideoName(mCursor.getString(mCursor.getColumnIndex("videoName")));
				Log.e("appdebug", "************"+node.getVideoName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return node;
	}
	// 获取本地数据库中已有的任务
	public static List<DownloadCourseNode> getListData() {
		Cursor mCursor = null;
		List<DownloadCourseNode> nodeTasks = new ArrayList<>();
		try {
			ContentResolver cr = context.getContentResolver();
			mCursor = cr.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, DBCommon.DownloadColumns.projects, null, null, null);
			while (mCursor.moveToNext()) {
				DownloadCourseNode node = new DownloadVideoNode(context);
				node.setUid(mCursor.getInt(mCursor.getColumnIndex("uId")));
				node.setClassId(mCursor.getString(mCursor.getColumnIndex("classId")));
				node.setClassName(mCursor.getString(mCursor.getColumnIndex("className")));
				node.setUnitId(mCursor.getString(mCursor.getColumnIndex("unitId")));
				node.setUnitName(mCursor.getString(mCursor.getColumnIndex("unitName")));
				node.setItemId(mCursor.getString(mCursor.getColumnIndex("itemId")));
				node.setItemName(mCursor.getString(mCursor.getColumnIndex("itemName")));
				node.setChapterId(mCursor.getInt(mCursor.getColumnIndex("chapterId")));
				node.setChapterName(mCursor.getString(mCursor.getColumnIndex("chapterName")));
				node.setUnitIndex(mCursor.getInt(mCursor.getColumnIndex("unitIndex")));
				node.setChapterIndex(mCursor.getInt(mCursor.getColumnIndex("chapterIndex")));
				node.setType(mCursor.getString(mCursor.getColumnIndex("filetype")));
				node.setState(mCursor.getInt(mCursor.getColumnIndex("state")));
				node.setDownloadProgress(mCursor.getFloat(mCursor.getColumnIndex("progress")));
				// fileSize and downloadSize are assigned as fields directly rather than through
				// setters.
				node.fileSize = mCursor.getLong(mCursor.getColumnIndex("fileSize"));
				node.downloadSize = mCursor.getLong(mCursor.getColumnIndex("downloadSize"));
				node.setDownloadUrl(mCursor.getString(mCursor.getColumnIndex("downloadUrl")));
				node.setVideoName(mCursor.getString(mCursor.getColumnIndex("videoName")));
				node.setVideoSrt(mCursor.getString(mCursor.getColumnIndex("videosrt")));
				node.setToken(mCursor.getString(mCursor.getColumnIndex("token")));
				nodeTasks.add(node);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return nodeTasks;
	}

	/**
	 * 关闭下载队列并释放相关资源
	 */
	public static void destroy() {
		if (null != manager) {
			manager.destroyRunning();
		}
	}

	/**
	 * The queue is closed first, then the plugin's pending runnable is removed, so no scheduled
	 * update runs against the cleared task map.
	 */
	private void destroyRunning() {
		DownloadQueue.getInstance().closeQueue();//关闭下载队列
		MDownloadPlugin.handler.removeCallbacks(MDownloadPlugin.runnable);
		mDownloadTasks.clear();
		// The receiver is unregistered only when one was registered, and Constants.isReceiver is
		// reset so that a later setup can register it again.
		if (MDownloadPlugin.instance.mNetworkReceiver != null) {
			context.unregisterReceiver(MDownloadPlugin.instance.mNetworkReceiver);
			Constants.isReceiver = false;
		}
		// Clearing both statics makes getInstance return null and lets the next initialize build a
		// fresh map.
		manager = null;
		mDownloadTasks = null;
	}
}
