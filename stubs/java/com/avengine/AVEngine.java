/*
 * One shared instance hands out ids from a single counter for play streams, publish streams, fake
 * cameras and video captures, so no two ids repeat across those kinds and an id does not show its
 * kind. The observer passed to the start calls is kept nowhere, so none of its callbacks ever
 * fires, and the other fields of a returned StreamStatus keep their defaults.
 */
package com.avengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the native A/V engine (renderer and capture devices). No media flows: starting a
 * play or publish stream hands back a StreamStatus with a new stream id (return_value 0) so the
 * SDK's play and publish paths finish; the other calls are accepted as they come, before or after
 * register/AveCreate, and repeated stops are harmless.
 */
public class AVEngine {

    private static final AVEngine INSTANCE = new AVEngine();

    private int nextId = 1;

    public static AVEngine getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
    }

    public void AveCreate() {
    }

    public void AveSetUserId(String userId) {
    }

    /** The device has one camera. */
    public int AveNumberOfCaptureDevices() {
        return 1;
    }

    public synchronized StreamStatus AveStartPublishStream(int videoType, long vid, long aid, int transport, int videoCode, int audioCode,
            int maxBitrate, int width, int height, String ip, int publishPort, IAveObserver observer) {
        StreamStatus status = new StreamStatus();
        status.publish_stream_id = nextId++;
        return status;
    }

    public void AveStopPublishStream(int publishStreamId, int videoType, long vid, long aid) {
    }

    public void AveSetVideoSendCodec(int streamId, int code, VideoCodecInst codec) {
    }

    public void AveSetAudioSendCodec(int streamId, int code) {
    }

    public void AveStartAudioSend(int streamId) {
    }

    public void AveStartVideoSend(int streamId) {
    }

    public void AveStopVideoSend(int streamId) {
    }

    public void AveStopAudioSend(int streamId) {
    }

    public void AveStartUDPLive(int videoType, int aid, int vid) {
    }

    public void AveStopUDPLive(int videoType, int aid, int vid) {
    }

    public void AveSetRecordingDevice(int device, int mode) {
    }

    public synchronized int AveAllocateFakeCamera(int width, int height) {
        return nextId++;
    }

    public void AveConnectFakeCamere(int captureId, int publishStreamId) {
    }

    public void AveReleaseFakeCamera(int captureId) {
    }

    public void AveYUVResolution(int streamId, int width, int height) {
    }

    public void AveStartPreviewFakeVideo(int streamId, int captureId, SurfaceView surfaceView) {
    }

    public void AveStartFakeAudio(int streamId, boolean start) {
    }

    public void AveStartRTSPCapture(int streamId, int flag, String flagName, String previewUrl, String liveUrl, int mode) {
    }

    public synchronized int AveStartVideoCapture(int streamId, int deviceId, SurfaceView surfaceView, int autofocus) {
        return nextId++;
    }

    public void AveStopVideoCapture(int streamId, int captureId) {
    }

    public void AveStopPreviewVideo(int streamId, int captureId) {
    }

    public void AveStartPreviewVideo(int streamId, int captureId, SurfaceView surfaceView, int autofocus) {
    }

    public synchronized StreamStatus AveStartPlayStream(int videoType, int vid, int aid, long streamVid, long streamAid, int transport,
            int videoCode, int maxBitrate, int width, int height, int audioCode, String ip, int playPort, IAveObserver observer) {
        StreamStatus status = new StreamStatus();
        status.play_stream_id = nextId++;
        return status;
    }

    public void AveStopPlayStream(int playStreamId, int videoType, int vid, int aid) {
    }

    public void AveSetVideoReceiveCodec(int streamId, int code, VideoCodecInst codec) {
    }

    public void AveStartRendererVideo(int streamId, SurfaceView surfaceView) {
    }

    public void AveStopRendererVideo(int streamId, SurfaceView surfaceView) {
    }

    public void AveStartVideoReceive(int streamId) {
    }

    public void AveStopVideoReceive(int streamId) {
    }

    public void AveSetPlayoutDevice(int device) {
    }

    public void AveStartAudioReceive(int streamId) {
    }

    public void AveStopAudioReceive(int streamId) {
    }

    public void AveStartAudioPlayout(int streamId) {
    }

    public void AveStopAudioPlayout(int streamId) {
    }

    public void AveSetInputMute(int streamId, boolean mute) {
    }

    public void AveSetLoudspeakerStatus(boolean loudspeaker) {
    }

    public void AveSetSpeakerVolume(int volume) {
    }

    public void AveEnableYUVToMix(int streamId, boolean enable) {
    }
}
