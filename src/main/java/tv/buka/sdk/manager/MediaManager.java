/*
 * Wraps the native AVEngine for one app-wide media session: publishing a local or IP camera,
 * playing remote streams, keeping the room's stream list, and sending PCM to an Android
 * AudioTrack. Publishing and playing start with an async GET that returns a [vid, aid] pair. The
 * code then tries each server in SpeedJNI.servers until the engine's start call does not return
 * -1, sets up send or receive, and records the result in maps keyed by Stream. The stop, switch
 * and lifecycle methods later find their engine ids in those same maps and remove them. Engine
 * callbacks come in through mListener: disconnects are forwarded to the registered MediaListeners,
 * and RTSP PCM goes straight into PlayAudio.
 */
package tv.buka.sdk.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.SurfaceView;

import com.avengine.AVEngine;
import com.avengine.IAveObserver;
import com.avengine.StreamStatus;
import com.avengine.VideoCodecInst;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.block.StreamBlock;
import tv.buka.sdk.entity.setting.CameraConfig;
import tv.buka.sdk.entity.setting.IPCameraConfig;
import tv.buka.sdk.entity.setting.MediaConfig;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.jni.speed.SpeedJNI;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.StreamListener;
import tv.buka.sdk.options.AudioCodecType;
import tv.buka.sdk.options.VideoCodecType;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * Listeners registered through the Manager base class (mListenerList) receive stream-list and
 * disconnect events. The class is also its own NetWorkListener, so the replies to its create and
 * delete POSTs arrive in GB_requestDidSuccess and GB_requestDidFailed below.
 */
public class MediaManager extends Manager<MediaListener> implements NetWorkListener {
	private final String TAG = "MediaManager";
	/**
	 * These tags are passed with the create and delete POSTs, but neither callback in this class
	 * reads the tag.
	 */
	private final int TAG_REQUEST_CREATE = 1;
	private final int TAG_REQUEST_DESTROYED = 2;

	/**
	 * Streams announced through onStreamCreated, matched by aid and vid via isSameStream;
	 * getStreamList hands out this list object itself, so callers see later additions and
	 * removals.
	 */
	private ArrayList<Stream> mStreamList = new ArrayList<Stream>();
	/**
	 * The three publish maps are filled together when a publish succeeds and emptied together in
	 * stopPublish; an entry in mPublishStreamSurface is what isPublish treats as publishing.
	 */
	private Map<Stream, SurfaceView> mPublishStreamSurface = new HashMap<Stream, SurfaceView>();
	private Map<Stream, StreamStatus> mPublishStreamStatus = new HashMap<Stream, StreamStatus>();
	private Map<Stream, StreamBlock> mPublishStreamBlock = new HashMap<Stream, StreamBlock>();
	/**
	 * Values are either the SurfaceView used for playback or a Null marker when playback started
	 * without one; isPlay() and setInputMuted walk this map, so a stream missing here is invisible
	 * to them.
	 */
	private Map<Stream, Object> mPlayStreamSurface = new HashMap<Stream, Object>();
	/**
	 * play_video_type in each status records which parts are playing: 1 audio, 2 video, 3 both,
	 * and is changed by startPlay merges and partial stopPlay calls.
	 */
	private Map<Stream, StreamStatus> mPlayStreamStatus = new HashMap<Stream, StreamStatus>();
	/**
	 * This observer is passed into every AveStartPublishStream and AveStartPlayStream call;
	 * setAveObserverListener replaces the field, so only streams started afterwards get the
	 * replacement.
	 */
	private IAveObserver mListener = new IAveObserver() {
		@Override
		public void OutAveLocalPcm(byte[] pcm, int nLen) {
			
		}

		@Override
		public void OnTimeOut() {
			
		}

		@Override
		public void OnRTSPPCM(byte[] pcm, int nLen) {
			// PCM from the RTSP path is written straight to the AudioTrack on the callback thread;
			// PlayAudio's buffered-sample result is discarded.
			PlayAudio(pcm, nLen); // play
		}

		@Override
		public void OnAveRTSPDisconnetEvent(int iRtspStreamID, int nError) {

		}

		@Override
		public void OnAvePublishDisconnetEvent(int nMediaType,
				long nVdeioStreamId, long nAudioStreamId) {
			// The engine reports the ids as longs, video first; onPublishDisconnet takes them in
			// the same (vid, aid) order.
			onPublishDisconnet(nVdeioStreamId, nAudioStreamId);
		}

		@Override
		public void OnAvePlayDisconnetEvent(int nMediaType, long nVdeioStreamId,
				long nAudioStreamId) {
			onPlayDisconnet(nVdeioStreamId, nAudioStreamId);
		}
	};

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches LazyHolder, and JVM class
	 * initialisation runs that only once.
	 */
	private static class LazyHolder {
		private static final MediaManager INSTANCE = new MediaManager();
	}

	/**
	 * The context is registered before AveCreate, and the user id is read from UserManager once,
	 * here. The speakerphone is then forced on and the AudioTrack used by PlayAudio is built.
	 */
	public MediaManager() {
		AVEngine.getInstance().register(BukaSDK.getInstance().getContext());
		AVEngine.getInstance().AveCreate();

		AVEngine.getInstance().AveSetUserId(UserManager.getInstance().getUserId() + "");

		// play
		AudioManager mAudioManager = (AudioManager) BukaSDK.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setSpeakerphoneOn(true);
		// 8000 Hz, mono, 16-bit selects the mono 16-bit branch of AveAudioPlay.
		AveAudioPlay(8000,1,16);
	}

	public static final MediaManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	public boolean isPublish() {
		return mPublishStreamSurface.size() > 0;
	}

	public boolean isPublish(Stream stream) {
		return mPublishStreamSurface.containsKey(stream);
	}

	/**
	 * Only the checks and the dispatch of the GET run under the lock; the response handler runs
	 * later and is not inside this synchronized block. Results reach the caller only through
	 * streamListener.
	 */
	public void startPublishWithIPCamera(SurfaceView surfaceView, IPCameraConfig liveCameraConfig, IPCameraConfig previewCameraConfig, MediaConfig mediaConfig, int contentType, StreamListener streamListener) {
		synchronized(this) {
			if(liveCameraConfig == null || !liveCameraConfig.check()) {
				Log.e("MediaManager", "摄像头参数错误");
				return;
			}

			if(previewCameraConfig == null || !previewCameraConfig.check()) {
				Log.e("MediaManager", "摄像头参数错误");
				return;
			}

			if(mediaConfig == null) {
				// A null config becomes the default MediaConfig, so the null test on the next
				// check is always true.
				mediaConfig = new MediaConfig();
			}

			if(mediaConfig != null) {
				if(!mediaConfig.check()) {
					Log.e("MediaManager", "媒体配置错误");
					return;
				}
			}

			// This path refuses a second publish; the local-camera path only logs the same message
			// and carries on.
			if(isPublish()) {
				Log.e("MediaManager", "已经在发布");
				return;
			}

			final MediaConfig _mediaConfig = mediaConfig;

			NetWorkListener netWorkListener = new NetWorkListener() {
				@Override
				public void GB_requestDidSuccess(String res, int tag) {
					// If the array has fewer than two items, the getLong calls throw and the
					// handler returns without calling streamListener, so the caller gets neither
					// success nor error.
					long vid = 0;
					long aid = 0;

					if(ResponseUtils.isSuccessStr(res)) {
						JSONArray arr = ResponseUtils.getJSONArrayData(res);
						try {
							vid = arr.getLong(0);
							aid = arr.getLong(1);
						} catch (JSONException e) {
							Log.e("MediaManager", e.getMessage());
							return;
						}

						// The length test runs after both reads. An array like [vid, aid, x]
						// parses but fails here, and the caller gets onStreamPublishError.
						if(arr.length() == 2) {
							// Servers are tried in list order and the first one the engine accepts
							// is used; an empty list falls through to onStreamPublishError.
							for(int i = 0; i < SpeedJNI.servers.size(); i++) {
								Server server = SpeedJNI.servers.get(i);

								// A fresh StreamBlock is built for each server tried, because it
								// records that server's IP and is later sent in the create and
								// delete POSTs.
								StreamBlock streamBlock = new StreamBlock(
										ConnectManager.getInstance().getSessionId(),
										UserManager.getInstance().getUserId(),
										UserManager.getInstance().getLoginId(),
										UserManager.getInstance().getRole(),
										UserManager.getInstance().getUserNickname(),
										aid, vid,
										_mediaConfig.getWidth(), _mediaConfig.getHeight(),
										_mediaConfig.getStartBitrate(), _mediaConfig.getMaxBitrate(), _mediaConfig.getMinBitrate(), _mediaConfig.getTargetBitrate(), _mediaConfig.getMaxFramerate(),
										_mediaConfig.getAudioCodecType().getFlag(), _mediaConfig.getVideoCodecType().getFlag(),
										contentType, 3, server.getIp(), System.currentTimeMillis());

								StreamStatus streamStatus = AVEngine.getInstance().AveStartPublishStream(
										3,
										vid,
										aid,
										2,
										_mediaConfig.getVideoCodecType().getCode(), _mediaConfig.getAudioCodecType().getCode(),
										_mediaConfig.getMaxBitrate(), _mediaConfig.getWidth(), _mediaConfig.getHeight(),
										server.getIp(),
										server.getPublishPort(),
										mListener);
								// Set before the failure check so the status is complete;
								// stopPublish reads it to choose between releasing the fake camera
								// and stopping a real capture.
								streamStatus.isIpCamera = true;
								// A return_value of -1 means the engine did not start the stream;
								// it is stopped to release what was allocated, and the loop moves
								// on to the next server.
								if(streamStatus.return_value == -1) {
									AVEngine.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, 3, vid, aid);
									continue;
								}

								// This bean is the key in all three publish maps, so later calls
								// must pass this instance or one equal to it under Stream.equals.
								Stream stream = streamBlock.bean();

								// An IP camera feeds a fake camera of the configured size, which
								// must be connected to the publish stream before the preview and
								// send calls that use capture_id.
								streamStatus.capture_id = AVEngine.getInstance().AveAllocateFakeCamera(_mediaConfig.getWidth(), _mediaConfig.getHeight());
								AVEngine.getInstance().AveConnectFakeCamere(streamStatus.capture_id, streamStatus.publish_stream_id);

								AVEngine.getInstance().AveYUVResolution(streamStatus.publish_stream_id, _mediaConfig.getWidth(), _mediaConfig.getHeight());
								AVEngine.getInstance().AveSetVideoSendCodec(streamStatus.publish_stream_id, _mediaConfig.getVideoCodecType().getCode(), streamToVideoCodecInst(stream));
								AVEngine.getInstance().AveSetAudioSendCodec(streamStatus.publish_stream_id, _mediaConfig.getAudioCodecType().getCode());

								AVEngine.getInstance().AveStartPreviewFakeVideo(streamStatus.publish_stream_id, streamStatus.capture_id, surfaceView);

								AVEngine.getInstance().AveStartAudioSend(streamStatus.publish_stream_id);
								AVEngine.getInstance().AveStartVideoSend(streamStatus.publish_stream_id);
								AVEngine.getInstance().AveStartFakeAudio(streamStatus.publish_stream_id, true);

								// RTSP capture starts only after sending is enabled. The URL from
								// previewCameraConfig comes before the one from liveCameraConfig,
								// and the flag and name come from liveCameraConfig.
								AVEngine.getInstance().AveStartRTSPCapture(
										streamStatus.publish_stream_id,
										liveCameraConfig.getFlag(),
										liveCameraConfig.getFlagName(),
										previewCameraConfig.getUrl(),
										liveCameraConfig.getUrl(),
										0);
								// aid and vid are narrowed to int here, so ids above
								// Integer.MAX_VALUE would wrap.
								AVEngine.getInstance().AveStartUDPLive(3, (int)aid, (int)vid);

								// The reply goes to this
								// manager's own GB_requestDidSuccess, which ignores it, so a
								// failed registration does not undo the local publish.
								HttpUtils.startPostAsyncRequest(Url.getInstance().createStream(
										ConnectManager.getInstance().getRoomId(),
										ConnectManager.getInstance().getSessionId(),
										getStreamId(aid, vid)), streamBlock.tlv(PackageManager.TYPE_STREAM), TAG_REQUEST_CREATE, MediaManager.this);

								// The maps are filled only after engine setup, so
								// isPublish(stream) stays false until just before
								// onStreamPublishSuccess fires.
								mPublishStreamSurface.put(stream, surfaceView);
								mPublishStreamStatus.put(stream, streamStatus);
								mPublishStreamBlock.put(stream, streamBlock);

								streamListener.onStreamPublishSuccess(stream, surfaceView);
								return;
							}
						}
					}
					// Reached when the reply is not a success, the array length is not 2, or no
					// server accepted the stream.
					streamListener.onStreamPublishError(surfaceView);
				}
				@Override
				public void GB_requestDidFailed(int tag) {
					streamListener.onStreamPublishError(surfaceView);
				}
			};

			// Tag 0 is not read by the listener above; the same stream(2) request is used by the
			// other publish path and by startPlay.
			HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
		}
	}

	public void startPublishWithLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig, int contentType, StreamListener streamListener) {
		// Uses the default MediaConfig and autofocus 0.
		startPublishWithLocalCamera(surfaceView, cameraConfig, null, contentType, 0, streamListener);
	}

	public void startPublishWithLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig, MediaConfig mediaConfig, int contentType, StreamListener streamListener) {
		startPublishWithLocalCamera(surfaceView, cameraConfig, mediaConfig, contentType, 0, streamListener);
	}

	/**
	 * Besides validating the config, this path rejects a device id at or above the engine's device
	 * count: with 2 devices, ids 0 and 1 pass and 2 is refused.
	 */
	public void startPublishWithLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig, MediaConfig mediaConfig, int contentType, int autofocus, StreamListener streamListener) {
		synchronized(this) {
			Log.e("MediaManager", "autofocus:" + autofocus);
			if(cameraConfig == null || !cameraConfig.check()) {
				Log.e("MediaManager", "摄像头参数错误");
				return;
			}
			if(AVEngine.getInstance().AveNumberOfCaptureDevices() <= cameraConfig.getDeviceId()) {
				Log.e("MediaManager", "摄像头参数错误");
				return;
			}
			if(mediaConfig == null) {
				mediaConfig = new MediaConfig();
			}
			if(mediaConfig != null) {
				if(!mediaConfig.check()) {
					Log.e("MediaManager", "媒体配置错误");
					return;
				}
			}
			// Publishing continues anyway. With two publish entries, stopPublish() and
			// changeLocalCamera(surface, config) do nothing, because they act only when there is
			// exactly one.
			if(isPublish()) {
				Log.e("MediaManager", "已经在发布");
			}

			final MediaConfig _mediaConfig = mediaConfig;

			NetWorkListener netWorkListener = new NetWorkListener() {
				@Override
				public void GB_requestDidSuccess(String res, int tag) {
					long vid = 0;
					long aid = 0;

					if(ResponseUtils.isSuccessStr(res)) {
						JSONArray arr = ResponseUtils.getJSONArrayData(res);

						try {
							vid = arr.getLong(0);
							aid = arr.getLong(1);
						} catch (JSONException e) {
							Log.e("MediaManager", e.getMessage());
							return;
						}

						if (arr.length() == 2) {
							for(int i = 0; i < SpeedJNI.servers.size(); i++) {
								Server server = SpeedJNI.servers.get(i);

								StreamBlock streamBlock = new StreamBlock(
										ConnectManager.getInstance().getSessionId(),
										UserManager.getInstance().getUserId(),
										UserManager.getInstance().getLoginId(),
										UserManager.getInstance().getRole(),
										UserManager.getInstance().getUserNickname(),
										aid, vid,
										_mediaConfig.getWidth(), _mediaConfig.getHeight(),
										_mediaConfig.getStartBitrate(), _mediaConfig.getMaxBitrate(), _mediaConfig.getMinBitrate(), _mediaConfig.getTargetBitrate(), _mediaConfig.getMaxFramerate(),
										_mediaConfig.getAudioCodecType().getFlag(), _mediaConfig.getVideoCodecType().getFlag(),
										contentType, 3, server.getIp(), System.currentTimeMillis());

								StreamStatus streamStatus = AVEngine.getInstance().AveStartPublishStream(
										3,
										vid,
										aid,
										2,
										_mediaConfig.getVideoCodecType().getCode(), _mediaConfig.getAudioCodecType().getCode(),
										_mediaConfig.getMaxBitrate(), _mediaConfig.getWidth(), _mediaConfig.getHeight(),
										server.getIp(),
										server.getPublishPort(),
										mListener);
								// Device id and autofocus are stored so that startCapture can
								// reopen the same camera later without the config.
								streamStatus.auto_focus = autofocus;
								streamStatus.device_id = cameraConfig.getDeviceId();
								if(streamStatus.return_value == -1) {
									AVEngine.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, 3, vid, aid);
									continue;
								}

								Stream stream = streamBlock.bean();

								int capture_id;

								// The recording device is set before the video codec and capture
								// are configured; the same two-step video-then-audio setup
								// follows.
								AVEngine.getInstance().AveSetRecordingDevice(0, 2);
								AVEngine.getInstance().AveSetVideoSendCodec(streamStatus.publish_stream_id, _mediaConfig.getVideoCodecType().getCode(), streamToVideoCodecInst(stream));
								// The returned capture id is what AveStopVideoCapture and the
								// preview calls need later, so it is kept in streamStatus.
								capture_id = AVEngine.getInstance().AveStartVideoCapture(streamStatus.publish_stream_id, cameraConfig.getDeviceId(), surfaceView, autofocus);

								streamStatus.capture_id = capture_id;

								AVEngine.getInstance().AveStartVideoSend(streamStatus.publish_stream_id);

								AVEngine.getInstance().AveSetAudioSendCodec(streamStatus.publish_stream_id, _mediaConfig.getAudioCodecType().getCode());
								AVEngine.getInstance().AveStartAudioSend(streamStatus.publish_stream_id);
								AVEngine.getInstance().AveStartUDPLive(3, (int) aid, (int) vid);

								HttpUtils.startPostAsyncRequest(Url.getInstance().createStream(
										ConnectManager.getInstance().getRoomId(),
										ConnectManager.getInstance().getSessionId(),
										getStreamId(aid, vid)), streamBlock.tlv(PackageManager.TYPE_STREAM), TAG_REQUEST_CREATE, MediaManager.this);

								mPublishStreamSurface.put(stream, surfaceView);
								mPublishStreamStatus.put(stream, streamStatus);
								mPublishStreamBlock.put(stream, streamBlock);

								streamListener.onStreamPublishSuccess(stream, surfaceView);
								return;
							}
						}
					}
					streamListener.onStreamPublishError(surfaceView);
				}

				@Override
				public void GB_requestDidFailed(int tag) {
					streamListener.onStreamPublishError(surfaceView);
				}
			};

			HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
		}
	}

	/**
	 * Acts only when exactly one stream is publishing; with zero or several it returns null and
	 * stops nothing.
	 */
	public SurfaceView stopPublish() {
		SurfaceView surfaceView = null;

		if(mPublishStreamSurface.size() == 1) {
			Iterator<Entry<Stream, SurfaceView>> iter = mPublishStreamSurface.entrySet().iterator();

			if (iter.hasNext()) {
				Entry<Stream, SurfaceView> entry = iter.next();

				surfaceView = stopPublish(entry.getKey());
			}
		}

		return surfaceView;
	}

	/**
	 * Removes the three map entries first, then tears down in order: sending, capture, the engine
	 * stream, UDP live, and finally the delete POST. It returns the surface the stream was using,
	 * or null if the stream was not publishing.
	 */
	public SurfaceView stopPublish(Stream stream) {
		synchronized(this) {
			SurfaceView surfaceView = null;

			if(isPublish(stream)) {
				surfaceView = mPublishStreamSurface.remove(stream);
				StreamStatus streamStatus = mPublishStreamStatus.remove(stream);
				StreamBlock streamBlock = mPublishStreamBlock.remove(stream);

				AVEngine.getInstance().AveStopVideoSend(streamStatus.publish_stream_id);
				AVEngine.getInstance().AveStopAudioSend(streamStatus.publish_stream_id);
				if(streamStatus.isIpCamera) {
					AVEngine.getInstance().AveReleaseFakeCamera(streamStatus.capture_id);
				} else {
					AVEngine.getInstance().AveStopVideoCapture(streamStatus.publish_stream_id, streamStatus.capture_id);
				}
				// Teardown uses the stream's own video type, vid and aid, taken from the
				// StreamBlock bean, not the literal 3 passed at start.
				AVEngine.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, stream.getVideoType(), stream.getVid(), stream.getAid());
				AVEngine.getInstance().AveStopUDPLive(stream.getVideoType(), (int)stream.getAid(), (int)stream.getVid());

				HttpUtils.startPostAsyncRequest(Url.getInstance().deleteStream(
						ConnectManager.getInstance().getRoomId(),
						ConnectManager.getInstance().getSessionId(),
						getStreamId(stream.getAid(), stream.getVid())),  streamBlock.tlv(PackageManager.TYPE_STREAM), TAG_REQUEST_DESTROYED, this);
			}

			return surfaceView;
		}
	}

	/**
	 * Like stopPublish(), this needs exactly one publishing stream and otherwise returns null.
	 * Unlike stopPublish it takes no lock.
	 */
	public SurfaceView changeLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig) {
		SurfaceView _surfaceView = null;

			if(mPublishStreamSurface.size() == 1) {
				Iterator<Entry<Stream, SurfaceView>> iter = mPublishStreamSurface.entrySet().iterator();
	
				if (iter.hasNext()) {
					Entry<Stream, SurfaceView> entry = iter.next();

					_surfaceView = changeLocalCamera(surfaceView, cameraConfig, entry.getKey());
				}
			}

		return _surfaceView;
	}

	public SurfaceView changeLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig, Stream stream) {
		return changeLocalCamera(surfaceView, cameraConfig, stream, 0);
	}

	/**
	 * Stops the current capture, stores the new surface, and restarts capture on the new device
	 * with the same publish id. The previous surface is returned; if the stream is not publishing,
	 * nothing changes and null is returned.
	 */
	public SurfaceView changeLocalCamera(SurfaceView surfaceView, CameraConfig cameraConfig, Stream stream, int autofocus) {
		SurfaceView _surfaceView = null;

		if(isPublish(stream)) {
			StreamStatus ss = mPublishStreamStatus.get(stream);
			AVEngine.getInstance().AveStopVideoCapture(ss.publish_stream_id, ss.capture_id);

			_surfaceView = mPublishStreamSurface.get(stream);
			mPublishStreamSurface.put(stream, surfaceView);

			int capture_id = AVEngine.getInstance().AveStartVideoCapture(ss.publish_stream_id, cameraConfig.getDeviceId(), surfaceView, autofocus);
			ss.capture_id = capture_id;
			ss.device_id = cameraConfig.getDeviceId();
			ss.auto_focus = autofocus;
		}

		return _surfaceView;
	}

	public SurfaceView createSurfaceView(Context context) {
		return new SurfaceView(context);
	}

	public boolean isPlay() {
		return mPlayStreamSurface.size() > 0;
	}

	// 播放类型: 1 音频, 2 视频, 3 音视频
	public boolean isPlay(Stream stream) {
		// True only when the recorded parts cover this stream's type. For example, a status at 2
		// (video only) with a stream of type 1 gives false, so startPlay can add the audio; a
		// status at 3 gives true for any type.
		boolean isPlay = false;

		if(mPlayStreamStatus.containsKey(stream)) {
			StreamStatus streamStatus = mPlayStreamStatus.get(stream);

			if(streamStatus.play_video_type == 3) {
				isPlay = true;
			} else if(streamStatus.play_video_type == 2) {
				if(stream.getVideoType() == 2 || stream.getVideoType() == 3) {
					isPlay = true;
				}
			} else if(streamStatus.play_video_type == 1) {
				if(stream.getVideoType() == 1 || stream.getVideoType() == 3) {
					isPlay = true;
				}
			}
		}

		return isPlay;
	}

	/**
	 * A stream already playing in full gets onStreamPlayError synchronously. Otherwise the
	 * AudioTrack is started when nothing is playing yet, and a GET fetches the local [vid, aid]
	 * pair.
	 */
	public void startPlay(final SurfaceView surfaceView, final Stream stream, final StreamListener streamListener) {
		if(isPlay(stream)) {
			streamListener.onStreamPlayError(surfaceView);
			return;
		}

		if(mPlayStreamStatus.size() == 0) {
			AveAudioStartPlay();
		}

		NetWorkListener netWorkListener = new NetWorkListener() {
			@Override
			public void GB_requestDidSuccess(String res, int tag) {
				// Ids are read as ints here, while the publish paths read them as longs.
				int vid = 0;
				int aid = 0;

				if(ResponseUtils.isSuccessStr(res)) {
					JSONArray arr = ResponseUtils.getJSONArrayData(res);

					try {
						vid = arr.getInt(0);
						aid = arr.getInt(1);
					} catch (JSONException e) {
						Log.e("MediaManager", e.getMessage());
						return;
					}

					// As in publish, a short array returns silently from the catch, and a longer
					// one ends in onStreamPlayError.
					if(arr.length() == 2) {
						for(int i = 0; i < SpeedJNI.servers.size(); i++) {
							Server server = SpeedJNI.servers.get(i);

							// An existing status means part of this stream key is already playing,
							// so only the missing id is filled in and the type becomes 3;
							// otherwise a new engine play stream is started for the stream's type.
							StreamStatus streamStatus = mPlayStreamStatus.get(stream);
							if(streamStatus == null) {
								if(stream.getVideoType() == 3) {
									// Type 3 passes both local and remote ids. Type 2 below zeroes
									// the audio arguments, and type 1 zeroes the video ones.
									streamStatus = AVEngine.getInstance().AveStartPlayStream(stream.getVideoType(), vid, aid,
											stream.getVid(), stream.getAid(),
											2,
											VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(), stream.getMaxBitrate(), stream.getWidth(), stream.getHeight(),
											AudioCodecType.getTypeByFlag(stream.getAudioCodecCode()).getCode(),
											server.getIp(),
											server.getPlayPort(),
											mListener);
									streamStatus.play_aid = aid;
									streamStatus.play_vid = vid;
								}
								if(stream.getVideoType() == 2) {
									streamStatus = AVEngine.getInstance().AveStartPlayStream(stream.getVideoType(), vid, 0,
											stream.getVid(), 0,
											2,
											VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(), stream.getMaxBitrate(), stream.getWidth(), stream.getHeight(),
											0,
											server.getIp(),
											server.getPlayPort(),
											mListener);
									streamStatus.play_aid = 0;
									streamStatus.play_vid = vid;
								}
								if(stream.getVideoType() == 1) {
									streamStatus = AVEngine.getInstance().AveStartPlayStream(stream.getVideoType(), 0, aid,
											0, stream.getAid(),
											2,
											0, 0, 0, 0,
											AudioCodecType.getTypeByFlag(stream.getAudioCodecCode()).getCode(),
											server.getIp(),
											server.getPlayPort(),
											mListener);
									streamStatus.play_vid = 0;
									streamStatus.play_aid = aid;
								}
								// The stream's video type must be 1, 2 or 3; no other value
								// creates a status here.
								streamStatus.play_video_type = stream.getVideoType();
							} else {
								if(stream.getVideoType() == 1) {
									streamStatus.play_aid = aid;
								}
								if(stream.getVideoType() == 2) {
									streamStatus.play_vid = vid;
								}

								streamStatus.play_video_type = 3;
							}
							// On failure the play stream is stopped with the fetched ids, and the
							// next server is tried.
							if(streamStatus.return_value == -1) {
								AVEngine.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(), vid, aid);
								continue;
							}

							// Video needs the receive codec set and a renderer attached before
							// receiving starts.
							if(stream.getVideoType() == 2 || stream.getVideoType() == 3) {
								AVEngine.getInstance().AveSetVideoReceiveCodec(streamStatus.play_stream_id, VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(), streamToVideoCodecInst(stream));
								AVEngine.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, surfaceView);
								AVEngine.getInstance().AveStartVideoReceive(streamStatus.play_stream_id);
							}
							if(stream.getVideoType() == 1 || stream.getVideoType() == 3) {
								// Audio
								AVEngine.getInstance().AveSetPlayoutDevice(0);
								AVEngine.getInstance().AveStartAudioReceive(streamStatus.play_stream_id);
								AVEngine.getInstance().AveStartAudioPlayout(streamStatus.play_stream_id);
							}

							// A null surface is stored as the Null marker; getPlaySurfaceView
							// turns it back into null.
							mPlayStreamSurface.put(stream, surfaceView == null ? new Null() : surfaceView);
							mPlayStreamStatus.put(stream, streamStatus);

							streamListener.onStreamPlaySuccess(stream, surfaceView);
							return;
						}
					}
				}
				// Reached when the reply is not a success, the array length is not 2, or every
				// server failed.
				streamListener.onStreamPlayError(surfaceView);
			}
			// A failed GET produces no callback to streamListener.
			@Override
			public void GB_requestDidFailed(int tag) {
			}
		};

		HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
	}

	public void changePublishSurfaceView(Stream stream, SurfaceView surfaceView) {
		changePublishSurfaceView(stream, surfaceView, 0);
	}

	/**
	 * The status is read before the publish check, but it is used only when the stream is
	 * publishing. Preview restarts on the new surface with the same capture id.
	 */
	public void changePublishSurfaceView(Stream stream, SurfaceView surfaceView, int autofocus) {
		StreamStatus streamStatus = mPublishStreamStatus.get(stream);
		if(isPublish(stream)) {
			AVEngine.getInstance().AveStopPreviewVideo(streamStatus.publish_stream_id, streamStatus.capture_id);
			AVEngine.getInstance().AveStartPreviewVideo(streamStatus.publish_stream_id, streamStatus.capture_id, surfaceView, autofocus);
			mPublishStreamSurface.put(stream, surfaceView);
		}
	}

	/**
	 * Only a stream whose stored value is a real SurfaceView is switched; one started with a null
	 * surface keeps its Null marker and nothing happens. Video receive is restarted after the
	 * renderer moves.
	 */
	public void changePlaySurfaceView(SurfaceView newSurfaceView, Stream stream) {
		if(isPlay(stream)) {
			StreamStatus streamStatus = mPlayStreamStatus.get(stream);
			Object oldPlayObject = mPlayStreamSurface.get(stream);
			if(oldPlayObject instanceof SurfaceView) {
				SurfaceView oldSurfaceView = (SurfaceView)oldPlayObject;
				AVEngine.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, oldSurfaceView);
				AVEngine.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, newSurfaceView);
				AVEngine.getInstance().AveStartVideoReceive(streamStatus.play_stream_id);
				mPlayStreamSurface.put(stream, newSurfaceView);
			}
		}
	}
	
	/**
	 * Pairs with startCapture. The old capture id and surface entry stay in place, and the stream
	 * must be publishing or the status lookup yields null.
	 */
	public void stopCapture(Stream stream) {
		Log.e("MediaManager", "stopCapture");
		StreamStatus streamStatus = mPublishStreamStatus.get(stream);
		AVEngine.getInstance().AveStopVideoCapture(streamStatus.publish_stream_id, streamStatus.capture_id);
	}

	/**
	 * Reopens the camera using the device id and autofocus saved at publish time, then records the
	 * new capture id and surface.
	 */
	public void startCapture(Stream stream, SurfaceView surfaceView) {
		Log.e("MediaManager", "startCapture");
		StreamStatus streamStatus = mPublishStreamStatus.get(stream);
		int capture_id = AVEngine.getInstance().AveStartVideoCapture(streamStatus.publish_stream_id, streamStatus.device_id, surfaceView, streamStatus.auto_focus);
		streamStatus.capture_id = capture_id;
		mPublishStreamSurface.put(stream, surfaceView);
	}

	/**
	 * Releases only the part matching the stream's type. The engine stream is stopped and the
	 * status removed only when nothing else is still playing on it.
	 */
	public SurfaceView stopPlay(Stream stream) {
		SurfaceView _surfaceView = null;

		synchronized(this) {
			if(isPlay(stream)) {
				StreamStatus streamStatus = mPlayStreamStatus.get(stream);

				// Audio-only stop: the engine play stream and its entries are released only when
				// audio was the only part playing. If both were playing, the status drops to video
				// (2) and the surface entry is kept.
				if(stream.getVideoType() == 1) {
					AVEngine.getInstance().AveStopAudioReceive(streamStatus.play_stream_id);
					AVEngine.getInstance().AveStopAudioPlayout(streamStatus.play_stream_id);

					if(streamStatus.play_video_type == 1) {
						AVEngine.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(), streamStatus.play_vid, streamStatus.play_aid);
						mPlayStreamStatus.remove(stream);
						mPlayStreamSurface.remove(stream);
					} else if(streamStatus.play_video_type == 3){
						streamStatus.play_video_type = 2;
					}
					return null;
				}
				
				// The surface entry is removed even if audio is still playing. The status then
				// drops from 3 to 1, and the stream stays in mPlayStreamStatus but no longer in
				// mPlayStreamSurface.
				if(stream.getVideoType() == 2) {
					Object o = mPlayStreamSurface.remove(stream);

					// A Null marker is passed to the engine as a null surface, and null is
					// returned for it.
					AVEngine.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, (SurfaceView)(o instanceof Null ? null : o));
					AVEngine.getInstance().AveStopVideoReceive(streamStatus.play_stream_id);

					if(streamStatus.play_video_type == 2) {
						AVEngine.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(), streamStatus.play_vid, streamStatus.play_aid);
						mPlayStreamStatus.remove(stream);
					} else if(streamStatus.play_video_type == 3){
						streamStatus.play_video_type = 1;
					}

					return o instanceof SurfaceView ? (SurfaceView)o : null;
				}

				// Type 3 tears down both audio and video and the engine stream, whatever
				// play_video_type says.
				if(stream.getVideoType() == 3) {

					AVEngine.getInstance().AveStopAudioReceive(streamStatus.play_stream_id);
					AVEngine.getInstance().AveStopAudioPlayout(streamStatus.play_stream_id);

					Object o = mPlayStreamSurface.remove(stream);

					AVEngine.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, (SurfaceView)(o instanceof Null ? null : o));
					AVEngine.getInstance().AveStopVideoReceive(streamStatus.play_stream_id);

					AVEngine.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(), streamStatus.play_vid, streamStatus.play_aid);
					mPlayStreamStatus.remove(stream);

					return o instanceof SurfaceView ? (SurfaceView)o : null;
				}
			}

		}

		// Reached only when the stream was not playing, or its type is not 1, 2 or 3; the result
		// is then null.
		return _surfaceView;
	}
	/**
	 * Acts only when exactly one stream is in mPlayStreamSurface; otherwise it returns null.
	 */
	public SurfaceView stopPlay() {
		SurfaceView _surfaceView = null;

		if(mPlayStreamSurface.size() == 1) {
			Iterator<Entry<Stream, Object>> iter = mPlayStreamSurface.entrySet().iterator();

			if (iter.hasNext()) {
				Entry<Stream, Object> entry = iter.next();

				_surfaceView = stopPlay(entry.getKey());
			}
		}

		return _surfaceView;
	}

	public void onStreamCreated(StreamBlock streamBlock) {
		// 列表中已有相同的流则复用，否则加入列表
		boolean isExist = false;

		// When a match exists, listeners get the instance already in the list, not the new bean.
		// onStreamChanged fires before onStreamCreated, even when nothing was added.
		Stream stream = null;
		int i;
		for(i = 0; i < mStreamList.size(); i++) {
			if(isSameStream(streamBlock.bean(), mStreamList.get(i))) {
				isExist = true;
				stream = mStreamList.get(i);
				break;
			}
		}

		if(!isExist) {
			stream = streamBlock.bean();
			mStreamList.add(stream);
		}

		for(i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onStreamChanged();
		}
		for(i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onStreamCreated(stream);
		}
	}

	public void onStreamDestroyed(StreamBlock streamBlock) {

		// Only the first match is removed. onStreamChanged fires only if something was removed,
		// but onStreamDestroyed always fires, with null when no stream matched.
		boolean change = false;
		Stream stream = null;
		int i;
		for(i = 0; i < mStreamList.size(); i++) {
			if(isSameStream(streamBlock.bean(), mStreamList.get(i))) {
				stream = mStreamList.remove(i);
				change = true;
				break;
			}
		}

		if(change) {
			for(i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onStreamChanged();
			}
		}

		for(i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onStreamDestroyed(stream);
		}
	}

	/**
	 * Linear search on both aid and vid. Listeners are called even when nothing matches, and then
	 * receive null.
	 */
	public void onPlayDisconnet(long vid, long aid) {
		Stream stream = null;

		int i;
		for(i = 0; i < mStreamList.size(); i++) {
			if(mStreamList.get(i).getAid() == aid && mStreamList.get(i).getVid() == vid) {
				stream = mStreamList.get(i);
				break;
			}
		}

		for(i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onPlayDisconnet(stream);
		}
	}
	
	public void onPublishDisconnet(long vid, long aid) {
		Stream stream = null;
		
		int i;
		for(i = 0; i < mStreamList.size(); i++) {
			if(mStreamList.get(i).getAid() == aid && mStreamList.get(i).getVid() == vid) {
				stream = mStreamList.get(i);
				break;
			}
		}

		for(i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onPublishDisconnet(stream);
		}
	}

	/**
	 * The live list is returned, not a copy.
	 */
	public List<Stream> getStreamList() {
		return mStreamList;
	}

	public void onStreamChanged() {
		for(int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onStreamChanged();
		}
	}

	/**
	 * Only the list is cleared; publishing and playing streams are left running.
	 */
	public void clearStreamList() {
		mStreamList.clear();
		for(int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onStreamChanged();
		}
	}


	public int numberOfCaptureDevices(){
		return AVEngine.getInstance().AveNumberOfCaptureDevices();
	}

	/**
	 * The mute is applied through the play stream id of each stream in mPlayStreamSurface; a
	 * stream whose video was stopped while audio continues is not in that map and is skipped.
	 */
	public void setInputMuted(boolean isMute) {
		if(isPlay()) {
			Iterator<Entry<Stream, Object>> iter = mPlayStreamSurface.entrySet().iterator();

			while(iter.hasNext()) {
				Entry<Stream, Object> entry = iter.next();

				AVEngine.getInstance().AveSetInputMute(mPlayStreamStatus.get(entry.getKey()).play_stream_id, isMute);
			}
		}
	}

	
	//Set whether the output goes to the loudspeaker
	public void setLoudspeakerStatus(boolean isLoudspeaker, Context context){
		// The context argument is not used.
		AVEngine.getInstance().AveSetLoudspeakerStatus(isLoudspeaker);
	}
        
    //Set the volume output
    public void setSpeakerVolume(int volume, Context context){   	
    	AVEngine.getInstance().AveSetSpeakerVolume(volume);
    }
	//Switch video mixing
	public void enableYUVToMix(Stream stream, boolean enable, Context context){
		// The stream must be publishing; otherwise the lookup yields null.
		StreamStatus streamStatus = mPublishStreamStatus.get(stream);
		int publish_stream_id = streamStatus.publish_stream_id;
		AVEngine.getInstance().AveEnableYUVToMix(publish_stream_id, enable);
	}
	
	private class Null {} // SurfaceView 为null的 替代类

	/**
	 * Streams are compared by aid and vid only; two nulls count as the same, one null as
	 * different. For example, aid 5 with vid 7 matches any other stream with aid 5 and vid 7.
	 */
	public boolean isSameStream(Stream stream1, Stream stream2) {
		boolean isSame = true;

		if(stream1 == null && stream2 == null) {
			isSame = true;
		} else if(stream1 == null || stream2 == null) {
			isSame = false;
		} else {
			isSame = stream1.getAid() == stream2.getAid() && stream1.getVid() == stream2.getVid();
		}

		return isSame;
	}

	/**
	 * Both a Null marker and a missing entry give null.
	 */
	public SurfaceView getPlaySurfaceView(Stream stream) {
		Object object = mPlayStreamSurface.get(stream);

		return (SurfaceView)(object instanceof Null ? null : object);
	}

	/**
	 * Builds the engine codec settings from the stream's size, bitrates and frame rate. The codec
	 * name comes from the stream's video codec flag; publishing passes its own bean and playing
	 * passes the remote stream.
	 */
	private VideoCodecInst streamToVideoCodecInst(Stream stream) {
		VideoCodecInst vci = new VideoCodecInst();
		vci.width = stream.getWidth();
		vci.height = stream.getHeight();
		vci.maxBitrate = stream.getMaxBitrate();
		vci.minBitrate = stream.getMinBitrate();
		vci.targetBitrate = stream.getTargetBitrate();
		vci.startBitrate = stream.getStartBitrate();
		vci.plName = VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getName();
		vci.maxFramerate = stream.getMaxFramerate();

		return vci;
	}

	private String getStreamId(long aid, long vid) {
		// For example, aid 12 and vid 34 give "12_34", which is used in both the create and delete
		// URLs.
		return aid + "_" + vid;
	}

	/**
	 * Receives the replies to this class's create and delete POSTs; neither outcome changes any
	 * state.
	 */
	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		if(ResponseUtils.isSuccessStr(res)) {

		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {

	}

	/**
	 * Detaches rendering from the real surfaces of video streams but keeps receiving and the map
	 * entries, so applicationDidBecomeActive can attach new surfaces; audio-only streams and Null
	 * markers are left alone.
	 */
	public void applicationWillResignActive() {
		if(isPlay()) {

			for(Stream needStopStream : mPlayStreamSurface.keySet()) {
				Object stopSurfaceView = mPlayStreamSurface.get(needStopStream);
				// A null value can only come from changePlaySurfaceView being given null; it is
				// treated like the Null marker.
				if(stopSurfaceView == null) {
					stopSurfaceView = new Null();
				}
				StreamStatus streamStatus = mPlayStreamStatus.get(needStopStream);
				if(stopSurfaceView instanceof SurfaceView) {
					if(needStopStream.getVideoType() == 2 || needStopStream.getVideoType() == 3) {
						// 停止视频渲染
						AVEngine.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, (SurfaceView) stopSurfaceView);
					} else {
						// 音频流保持原样
					}
				}
			}
		}
	}

	/**
	 * Each video stream that had a real surface gets a new SurfaceView, reported through
	 * listener.onStreamPlaySuccess, and rendering is attached to it.
	 */
	public void applicationDidBecomeActive(StreamListener listener) {
		if(isPlay()) {

			for(Stream stream : mPlayStreamSurface.keySet()) {
				Object surfaceView = mPlayStreamSurface.get(stream);
				if(surfaceView == null) {
					surfaceView = new Null();
				}
				StreamStatus streamStatus = mPlayStreamStatus.get(stream);
				if(surfaceView instanceof SurfaceView) {
					if(stream.getVideoType() == 2 || stream.getVideoType() == 3) {
						SurfaceView sv = createSurfaceView(BukaSDK.getInstance().getContext());
						listener.onStreamPlaySuccess(stream, sv);
						// Replacing the value for an existing key is not a structural change to
						// the HashMap, so doing it while iterating keySet does not throw
						// ConcurrentModificationException.
						mPlayStreamSurface.put(stream, sv);
						AVEngine.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, sv);
					} else {
						// 音频流保持原样
					}
				}
			}
		} 
	}

	/**
	 * Affects only streams started after this call, since the observer is handed to the engine at
	 * start time.
	 */
	public void setAveObserverListener(IAveObserver mListener) {
		this.mListener = mListener;
	}

	/**
	 * Format values recorded by AveAudioPlay.
	 */
	private int _samplesPerSec;
	private int _channels;
	private int _bitsPerSample;
	private int _minbufsize;
	private int _mPlayOffset;
	private boolean m_run;

	/**
	 * Sets up the AudioTrack that PlayAudio writes to. For mono 16-bit, a voice-call track is
	 * built at samplesPerSec, then released for a music track fixed at 8000 Hz, so the track
	 * kept plays at 8000 Hz whatever rate is passed, while _minbufsize keeps the size from the
	 * first track. Channel counts other than 1 or 2 leave _trackplayer null, and PlayAudio then
	 * returns -2.
	 */
	public void AveAudioPlay(int samplesPerSec, int channels, int bitsPerSample) {
		_samplesPerSec = samplesPerSec;
		_channels = channels;
		_bitsPerSample = bitsPerSample;
		// Reset here so that a bit depth other than 8 or 16 leaves _data with zero length and
		// _trackplayer unchanged.
		_minbufsize = 0;
		_mPlayOffset = 0;
		m_run = true;
		if (channels == 1) {
			if (bitsPerSample == 8) {
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);

				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, _bufsize,
						AudioTrack.MODE_STREAM);

				_minbufsize = _bufsize;
			} else if (bitsPerSample == 16) {
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, _bufsize,
						AudioTrack.MODE_STREAM);

				_minbufsize = _bufsize;

				_trackplayer.release();
				_bufsize = AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				_trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC,
						8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, _bufsize,
						AudioTrack.MODE_STREAM);

			}

			// For mono 16-bit, _data is sized from the first, voice-call track's minimum buffer,
			// not from the 8000 Hz track that is kept.
			_data = new byte[_minbufsize];

		} else if (channels == 2) {

			if (bitsPerSample == 8) {
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT,
						_bufsize, AudioTrack.MODE_STREAM);
				_minbufsize = _bufsize;

			} else if (bitsPerSample == 16) {
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
						_bufsize, AudioTrack.MODE_STREAM);

				_minbufsize = _bufsize;

			}

			_data = new byte[_minbufsize];

		}
		// Queue of up to 5000 chunks with fair ordering, drained by the AudioPlay thread; it is
		// rebuilt on every call, even when no track was created.
		streamDatain = new ArrayBlockingQueue<byte[]>(5000, true);

	}

	/**
	 * Writes nLen bytes and tracks how many samples are still queued in the track; res >> 1
	 * converts bytes to 16-bit samples. For example, a write of 320 bytes adds 160 samples; if the
	 * head moved from 1000 to 1100, 100 are subtracted, leaving 60.
	 */
	public int PlayAudio(byte[] pcm, int nLen) {
		int ret = 0;
		if (_trackplayer == null)
			ret = -2; // Not even been initialised
		else {
			// Only the thread of the first call has its priority raised, and any exception from
			// setThreadPriority is ignored.
			if (_doPlayInit) {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				} catch (Exception e) {
				}
				_doPlayInit = false;
			}

			_tempBufPlay = pcm;
			int res = _trackplayer.write(_tempBufPlay, 0, nLen);
			_bufferedPlaySamples += (res >> 1);
			int playpos = _trackplayer.getPlaybackHeadPosition();
			// The head position went backwards, so it is measured from 0 again. For example, a
			// last position of 5000 and a current one of 200 counts 200 samples as played.
			if (playpos < _playPosition) // wrap
				_playPosition = 0;
			_bufferedPlaySamples -= (playpos - _playPosition);
			_playPosition = playpos;
			// A short write or a negative error code from write gives -1; otherwise the count of
			// samples still buffered is returned.
			ret = res != nLen ? -1 : _bufferedPlaySamples;
		}
		return ret;
	}

	public void AveAudioStartPlay() {
		if (_trackplayer != null) {
			_trackplayer.play();

		}
	}

	public void AveAudioPausePlay() {

		if (_trackplayer != null) {
			_trackplayer.pause();
		}
	}

	public void AveAudioWrite(byte[] data, int len) {

		if (_trackplayer != null) {
			_trackplayer.write(data, 0, len);
		}
	}

	public void AveAudioStopPlay() {
		if (_trackplayer != null) {
			_trackplayer.stop();
		}
	}

	/**
	 * After release the track is set to null, so PlayAudio returns -2 and the wrappers do nothing
	 * until AveAudioPlay runs again.
	 */
	public void AveAudioDestroy() {
		if (_trackplayer != null) {
			_trackplayer.release();
			_trackplayer = null;
		}
	}

	/**
	 * Starts a consumer thread that drains streamDatain into the track for as long as m_run is
	 * true. It polls the queue size on every pass without waiting while playback has not started,
	 * logs the size each time, and stops the track when the loop ends.
	 */
	public void AudioPlay() {
		Thread av_decode = new Thread(new Runnable() {

			@Override
			public void run() {
				AveAudioStartPlay();
				int m_size = 0;
				boolean start_play = false; 
				while (m_run) {
					try {
						m_size = streamDatain.size();

						// 队列超过3000块后开始播放，队列为空时暂停
						if(streamDatain.size()>3000)
							start_play = true;
						if(streamDatain.size()<1)
							start_play = false;
						if(start_play)
						{
						// Reached only when the queue held at least one chunk, so with this single
						// consumer take returns without waiting; empty chunks are skipped.
						byte[] subData = streamDatain.take();
						if (subData.length > 0) {

							_trackplayer.write(subData, 0, subData.length);
						}
						}
						String ff = "11111111111111" + Integer.toString(m_size);
						Log.v("qh", ff);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				AveAudioStopPlay();

			}
		});

		av_decode.start();

	}

	private boolean _doPlayInit = true; // used to raise the play thread priority once
	/**
	 * Running totals kept by PlayAudio: samples written but not yet played, and the last playback
	 * head position seen.
	 */
	private int _bufferedPlaySamples = 0;
	private int _playPosition = 0;

	/**
	 * Shared by PlayAudio, the AudioPlay thread and the Ave* wrappers without any locking; it
	 * stays null when AveAudioPlay gets a channel count other than 1 or 2.
	 */
	private AudioTrack _trackplayer = null;
	private int _bufsize;
	private byte[] _tempBufPlay;
	private byte[] _data;
	private ByteBuffer _playBuffer;
	private ArrayBlockingQueue<byte[]> streamDatain;
	int tt = 0;

}
