/*
 * Three members: one receives a boolean flag, and two report whether the target is enabled and
 * active.
 */
package com.zaldevo.base.net;

/**
 * WeakStateHolder 所持有的对象
 */
public interface StateTarget {

	public void dispatchFlag(boolean flag);

	public boolean isEnabled();

	public boolean isActive();

}
