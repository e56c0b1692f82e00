/*
 * Forwards every AsyncTask callback to one AsyncTaskSteps object, so the work can be supplied
 * without subclassing. doInBackground runs on the worker thread and the other steps on the main
 * thread, as AsyncTask schedules them. The map returned by doInBackground reaches onPostExecute
 * unchanged. steps must be non-null, because each callback calls it without a check.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 把AsyncTask的各个阶段交给AsyncTaskSteps
 */
public class NetWorkAsyncTask extends AsyncTask<String, Integer, HashMap<String, Object>> {
	
	public interface AsyncTaskSteps {
		void onPreExecute();
		HashMap<String, Object> doInBackground(String... args);
		void onProgressUpdate(Integer... progress);
		void onPostExecute(HashMap<String, Object> result);
		void onCancelled();
	}
	
	private AsyncTaskSteps mSteps;
	
	public NetWorkAsyncTask(AsyncTaskSteps steps) {
		this.mSteps = steps;
	}
	
	@Override
	protected void onPreExecute() {
		mSteps.onPreExecute();
	}
	
	@Override
	protected HashMap<String, Object> doInBackground(String... args) {
		return mSteps.doInBackground(args);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		mSteps.onProgressUpdate(progress);
	}
	
	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		mSteps.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		mSteps.onCancelled();
	}
	
}
