package com.avengine;

/** Stand-in for the A/V engine's observer interface (the callbacks the SDK implements). */
public interface IAveObserver {
    void OutAveLocalPcm(byte[] pcm, int nLen);

    void OnTimeOut();

    void OnRTSPPCM(byte[] pcm, int nLen);

    void OnAveRTSPDisconnetEvent(int iRtspStreamID, int nError);

    void OnAvePublishDisconnetEvent(int nMediaType, long nVdeioStreamId, long nAudioStreamId);

    void OnAvePlayDisconnetEvent(int nMediaType, long nVdeioStreamId, long nAudioStreamId);
}
