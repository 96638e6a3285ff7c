/*
 * Plays an audio file straight away and hands the started MediaPlayer to the caller, who holds the
 * only reference and can stop or release it. prepare() blocks until the source is ready. An
 * IOException from setDataSource or prepare reaches the caller before playback starts.
 */
package com.soldetia.oka.util;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundManager {
	/**
	 * 播放文件，返回已开始播放的 MediaPlayer，播完时回调 listener
	 */
	public static MediaPlayer playFile(String path,
			MediaPlayer.OnCompletionListener listener) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.setOnCompletionListener(listener);
		player.prepare();
		player.start();
		return player;
	}
}
