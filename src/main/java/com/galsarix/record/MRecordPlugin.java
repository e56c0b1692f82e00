/*
 * Records MP3 audio for the page, uploads each file to an OSS bucket and reports back through
 * injected JavaScript; it also plays and stops sounds. startRecord reads JSON options into a
 * RecordModel and starts an MP3Recorder on a uniquely named file. mStopRecord reports the path and
 * stops the recorder, then a Handler starts the upload 300 ms later on a new thread. On success
 * "bigbang" recordings call window.soundCallback, while others are posted to the server through
 * commitAudio. The recorder, file, record and times are shared across calls, and one MediaPlayer
 * field serves playSound and pauseSound.
 */
package com.galsarix.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.czt.mp3recorder.MP3Recorder;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.valrito.u.student.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MRecordPlugin extends CordovaPlugin {

	private MP3Recorder mRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Static and set in the constructor, so upload and playback callbacks reach the web view of
	 * the most recently constructed plugin.
	 */
	private static MRecordPlugin instance;

	private File file;
	private Context context;
	private RecordModel record;

	private String endpoint = Constants.ALIYUN_ENDPOINT;
	private OSSCredentialProvider credentialProvider;
	private OSS oss;

	/**
	 * Epoch milliseconds; durations are sent as (stoptime - starttime) / 1000 with integer
	 * division, so 12500 ms becomes 12 seconds.
	 */
	private long starttime, stoptime;// 录音开始、结束时间

	/**
	 * Two-digit month and day, e.g. March gives "03", used in the upload key.
	 */
	private SimpleDateFormat monthsdf = new SimpleDateFormat("MM");// 获取月份
	private SimpleDateFormat daysdf = new SimpleDateFormat("dd");// 获取日期

	private String random;

	public MRecordPlugin() {
		instance = this;
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.context = cordova.getActivity().getApplicationContext();
		// xUtils is initialised with the Application before any request through
		// HttpXUtils3Manager.
		x.Ext.init(cordova.getActivity().getApplication());
		// Must follow the context assignment, because the OSS client is built with that context.
		initAliyun();
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		if (action.equals("startRecord")) {
			// args[0] is a JSON options string; a missing argument throws JSONException out of
			// execute.
			startRecord(args.getString(0));
		}
		if (action.equals("mStopRecord")) {
			stopRecord();
		}

		if (action.equals("playSound")) {
			playSound(args.getString(0));
		}

		if (action.equals("pauseSound")) {
			pauseSound();
		}

		// Returns true only for the four known actions; callbackContext is never used, so results
		// reach the page only as injected JavaScript.
		return action.equals("startRecord") || action.equals("mStopRecord")
				|| action.equals("playSound") || action.equals("pauseSound");
	}

	private void startRecord(String json) {
		Log.e("devlog", "startRecord");
		// A new RecordModel for each recording, so a pending upload keeps the one it was queued
		// with.
		record = new RecordModel();
		try {
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj.has("topicId"))
				record.setTopicId(jsonObj.getString("topicId"));
			if (jsonObj.has("accessToken"))
				record.setToken(jsonObj.getString("accessToken"));
			// Missing "from" defaults to "discuss" and missing "lid" to "0"; topicId and token
			// stay unset.
			if (jsonObj.has("from"))
				record.setFrom(jsonObj.getString("from"));
			else
				record.setFrom("discuss");
			if (jsonObj.has("lid"))
				record.setLid(jsonObj.getString("lid"));
			else
				record.setLid("0");

			// Only "bigbang" records into AUDIOSOUND_PATH; the same test later picks the "sound/"
			// or "audio/" upload prefix and the callback path.
			if (record.getFrom().equals("bigbang")) {
				startRecordFrom(Constants.AUDIOSOUND_PATH);
			} else {
				startRecordFrom(Constants.AUDIORECORD_PATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * start recording to the file
	 * 
	 */
	private void startRecordFrom(String filepath) {
		file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}
		random = getRandomString(10);
		// Names look like "<millis>-aB3xY9kLm2.mp3"; the random suffix keeps two recordings in the
		// same millisecond apart.
		file = new File(filepath, System.currentTimeMillis() + "-" + random
				+ ".mp3");

		try {
			// Taken before the recorder starts, so the duration includes recorder startup.
			starttime = System.currentTimeMillis();
			// 上一次录音还没停，先停掉
			if (mRecorder != null) {
				// Stops a still-running recorder so only one writes at a time; its file is not
				// uploaded.
				mRecorder.stop();
			}
			mRecorder = new MP3Recorder(file);

			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must follow startRecord, because file and mRecorder are dereferenced. The path goes to the
	 * page before the recorder stops, and the upload runs 300 ms later through handler, with this
	 * recording's record, file and times, which a next startRecord replaces.
	 */
	private void stopRecord() {
		String name = file.getAbsoluteFile().toString();
		instance.webView.sendJavascript("window.stopRecord('" + name + "')");
		mRecorder.stop();
		stoptime = System.currentTimeMillis();
		// The array order must match the casts in handleMessage: record, file, then the two boxed
		// Long times.
		handler.sendMessageDelayed(handler.obtainMessage(0, new Object[]{record, file, starttime, stoptime}), 300);
	}

	// submit recorder file to the server
	private void submitRecord(String topicid, long second, String token,
			File file) {
		String url = "https://app.example/hxk-app/cdn/post/uploadVoice?topicId="
				+ Uri.encode(topicid) + "&seconds=" + second + "&access_token="
				+ Uri.encode(token);
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("file", file);
		HttpXUtils3Manager.postHttpRequest(context, params,
				new XUtils3Callback() {

					@Override
					public void onSuccess(String result) {
						Log.e("devlog", "上传录音到服务器sucess********" + result);
					}

					@Override
					public void onError(Throwable ex, String message) {
						Log.e("devlog", "上传接口error********" + message);
					}

					@Override
					public void onFinished() {

					}

				});

	}

	/**
	 * 
	 * length用户要求产生字符串的长度
	 */
	public String getRandomString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// The alphabet holds 26 + 26 + 10 = 62 characters, and nextInt(62) yields 0 to 61, so
			// every index is valid; length 0 returns "".
			int number = random.nextInt(62);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}

	private void initAliyun() {
		credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				Constants.ALIYUN_ACCESS_KEY_ID,
				Constants.ALIYUN_SECRET_ACCESS_KEY);

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

		oss = new OSSClient(context, endpoint, credentialProvider, conf);
	}

	private void uploadAliyun(final RecordModel record, final File file, final long starttime, final long stoptime) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// substring(2) keeps the last two digits of a four-digit year, and parseInt drops a
		// leading zero, so a year ending in 07 gives 7.
		int shortYear = Integer.parseInt(String.valueOf(year).substring(2));
		Date date = Calendar.getInstance().getTime();
		String month = monthsdf.format(date);
		String day = daysdf.format(date);

		String filePath;
		if (record.getFrom().equals("bigbang")) {
			filePath = "sound/" + shortYear + "/" + month + "/" + day + "/"
					+ file.getName();
		} else {
			filePath = "audio/" + shortYear + "/" + month + "/" + day + "/"
					+ file.getName();
		}

		PutObjectRequest put = new PutObjectRequest(
				Constants.ALIYUN_DEFAULT_BUCKET, filePath,
				file.getAbsolutePath());

		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				Log.d("devlog", "currentSize: " + currentSize + " totalSize: "
						+ totalSize);
			}
		});
		// Copied to a final local so the anonymous callbacks below can capture it.
		final String uploadPath = filePath;
		// Returns at once; the callback below runs when the upload ends.
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.e("devlog", "UploadSuccess");
						if (record.getFrom().equals("bigbang")) {
							// The page gets status '200', the duration in seconds and the key
							// without a leading slash. commitAudio below gets the key with a slash
							// prepended.
							instance.webView.sendJavascript("window.soundCallback('200','"
									+ (stoptime - starttime) / 1000
									+ "','"
									+ uploadPath + "')");
						} else {
							// Other recordings become a post of type "Audio" with an empty
							// message.
							commitAudio(record.getTopicId(), "",
									record.getToken(), "Audio", (stoptime - starttime) / 1000,
									"/" + uploadPath);
						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// 请求异常
						Log.e("devlog", "onFailure:" + request.getUploadFilePath());
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常，Toast 须在主线程弹出
							final String rawMessage = serviceException.getRawMessage();
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, rawMessage, Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Only "bigbang" recordings tell the page about a failure, with status
						// '500'; others only log or toast.
						if (record.getFrom().equals("bigbang")) {
							instance.webView.sendJavascript("window.soundCallback('500','"
									+ (stoptime - starttime) / 1000
									+ "','"
									+ uploadPath + "')");
						}
					}
				});

	}

	private void commitAudio(String topicid, String message, String token,
			String type, long second, String path) {

		// topicId and token are URL-encoded; the post itself goes as a JSON body.
		String url = "https://app.example/hxk-app/post/" + Uri.encode(topicid)
				+ "/submitPost/api?access_token=" + Uri.encode(token);
		RequestParams params = new RequestParams(url);
		params.setAsJsonContent(true);
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("message", message);
			json.put("second", second);
			json.put("mediaId", path);
			params.setBodyContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpXUtils3Manager.postHttpRequest(context, params,
				new XUtils3Callback() {

					@Override
					public void onSuccess(String result) {
						Log.e("devlog", "sucess********" + result);
					}

					@Override
					public void onError(Throwable ex, String message) {
						Log.e("devlog", "error********" + message);
					}

					@Override
					public void onFinished() {

					}
				});
	}

	private void playSound(String soundname) {
		try {
			// An existing player is reset, so the new sound is played from its start.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}
			// prepare below runs synchronously, so a bad path or unreachable source throws
			// IOException there, which is only logged.
			mediaPlayer.setDataSource(soundname);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							instance.webView
									.sendJavascript("window.soundEnd()");
							// Releasing and clearing the field makes the next playSound build a
							// new player.
							mp.release();
							mediaPlayer = null;
						}
					});

			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void pauseSound() {
		// Does nothing when no sound is playing; otherwise playback ends and the player is
		// released.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Delays each upload 300 ms after the recorder stops, then runs it on its own thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			final Object[] upload = (Object[]) msg.obj;
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadAliyun((RecordModel) upload[0], (File) upload[1], (Long) upload[2], (Long) upload[3]);
				}
			}).start();

		};

	};
}
