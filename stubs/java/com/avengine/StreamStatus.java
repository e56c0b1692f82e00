package com.avengine;

/** Stand-in for the A/V engine's stream status (plain data, as the engine hands it back). */
public class StreamStatus {
    public int return_value;
    public int publish_stream_id;
    public int capture_id;
    public int play_stream_id;
    public int auto_focus;
    public int device_id;
    public int play_aid;
    public int play_vid;
    public int play_video_type;
    public boolean isIpCamera;
}
