package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for MP3Recorder (com.czt.mp3recorder, a microphone recorder with a native LAME
 * encoder; not served by any registry). There is no microphone here: start() opens the file it is
 * given and stop() writes silent MP3 frames (MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono) for the
 * time between the two calls.
 */
public class MP3Recorder {

	private static final int FRAME_BYTES = 104;
	private static final double FRAME_MS = 1152 * 1000.0 / 44100;

	private final File file;
	private FileOutputStream out;
	private long startedAt;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		out = new FileOutputStream(file);
		startedAt = System.currentTimeMillis();
	}

	public void stop() {
		if (out == null) {
			return;
		}
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xC0;
		long frames = Math.max(1, Math.round((System.currentTimeMillis() - startedAt) / FRAME_MS));
		try {
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}
}
