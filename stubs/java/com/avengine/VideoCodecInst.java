package com.avengine;

/** Stand-in for the A/V engine's video codec settings (plain data). */
public class VideoCodecInst {
    public int width;
    public int height;
    public int maxBitrate;
    public int minBitrate;
    public int targetBitrate;
    public int startBitrate;
    public int maxFramerate;
    public String plName;
}
