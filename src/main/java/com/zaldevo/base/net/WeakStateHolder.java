/*
 * Holds a StateTarget through a weak reference, so the holder does not keep it alive, and forwards
 * flag dispatch and state queries while the target exists.
 */
package com.zaldevo.base.net;

import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakStateHolder {

	private final WeakReference target;

	public WeakStateHolder(final StateTarget target) {
		this.target = new WeakReference(target);
	}

	public boolean dispatchFlag(final boolean flag) {
		final StateTarget target = (StateTarget) this.target.get();
		if (target != null) {
			// On the main thread the call is repeated on a new thread, so the target's
			// dispatchFlag never runs on the main thread. The return value is false either way.
			if (Looper.myLooper() == Looper.getMainLooper()) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						dispatchFlag(flag);
					}
				}).start();
			} else {

				target.dispatchFlag(flag);
			}
		}
		return false;
	}

	public boolean isEnabled() {
		final StateTarget targetObj = (StateTarget) target.get();
		// A collected or cleared target reads as both enabled and active.
		return targetObj == null ? true : targetObj.isEnabled();
	}

	public boolean isActive() {
		final StateTarget targetObj = (StateTarget) target.get();
		return targetObj == null ? true : targetObj.isActive();
	}

	public boolean release() {
		final boolean targeting = isEnabled() || isActive();
		if (targeting) {
			target.clear();
		}
		return targeting;
	}

}
