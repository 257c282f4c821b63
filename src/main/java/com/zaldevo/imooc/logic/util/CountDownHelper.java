/*
 * Wraps CountDownTimer and forwards its callbacks to an optional listener, dropping the
 * remaining-time argument. A listener that needs the remaining time must track it itself.
 */
package com.zaldevo.imooc.logic.util;

import android.os.CountDownTimer;

/**
 * 倒计时：每个间隔回调一次 onTick，到时回调 onFinish
 */
public class CountDownHelper {

	public interface CountDownListener {
		void onTick();

		void onFinish();
	}

	private CountDownListener listener;

	private final CountDownTimer timer;

	public CountDownHelper(long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The listener is read at each callback, so it can be set or replaced after start;
				// ticks that fire before it is set are lost.
				if (listener != null) {
					listener.onTick();
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onFinish();
				}
			}
		};
	}

	public void setListener(CountDownListener listener) {
		this.listener = listener;
	}

	public void start() {
		timer.start();
	}

	public void cancel() {
		timer.cancel();
	}
}
