/*
 * Holds one int, an image resource id per the class note, behind a getter and setter.
 */
package com.jalnorio.taiji.model;

/**
 * 广告页的一项：图片资源 id
 */
public class IndexHolder {

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
