/*
 * Serializable holder for a server timestamp, which is written only through its setter.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 服务器时钟信息：回复中 ext 所带的服务器时间
 */
public class ClockInfo implements Serializable {

	private long timestamp;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
