/*
 * Holds state for periodic playback reporting: the last report time, a Timer and TimerTask pair,
 * the media URL and the player. getDuration asks the player for its length when it is a
 * VideoPlayer or VideoView. It uses the preset fallback only when no player is set. The timer and
 * task are only stored here, so callers must schedule and cancel them.
 */
package com.zaldevo.imooc.logic.model;

import android.widget.VideoView;

import com.jalnorio.mediaplayer.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class PlaybackTracker {
	private long lastReportTime;
	private Timer timer;
	private TimerTask timerTask;
	private String url;
	private Object player;
	private long fallbackDuration;

	public long getLastReportTime() {
		return lastReportTime;
	}

	public void setLastReportTime(long lastReportTime) {
		this.lastReportTime = lastReportTime;
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}

	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public long getIntervalMillis() {
		// Two minutes: 60 × 1000 × 2 = 120000 ms.
		return 60 * 1000 * 2;
	}

	// 没有播放器时返回预设时长
	public long getDuration() {
		if (player == null)
			return fallbackDuration;

		if (player instanceof VideoPlayer) {
			return ((VideoPlayer) player).getDuration();
		} else if (player instanceof VideoView) {
			return ((VideoView) player).getDuration();
		}
		// Any other player type yields 0, not the fallback duration.
		return 0;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getPlayer() {
		return player;
	}

	public void setPlayer(Object player) {
		this.player = player;
	}

	public void setFallbackDuration(long fallbackDuration) {
		this.fallbackDuration = fallbackDuration;

	}

}
