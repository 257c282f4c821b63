/*
 * Holds two nullable strings, first and second, with no link enforced between them.
 */
package com.jalnorio.taiji.model;

/**
 * 一对文字，如视频分类的编号和名称
 */
public class TextPair {

	private String first;
	private String second;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
}
