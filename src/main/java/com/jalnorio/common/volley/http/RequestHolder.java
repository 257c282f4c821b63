/*
 * Keeps the Volley request behind a Cancelable handle so it can be cancelled or its URL read.
 */
package com.jalnorio.common.volley.http;

import com.android.volley.Request;

class RequestHolder implements Cancelable {
	protected Request<?> request;

	public void setRequest(Request<?> request) {
		this.request = request;
	}

	@Override
	public void cancel() {
		if (this.request != null) {
			this.request.cancel();
		}
	}

	protected String getUrl() {
		return this.request.getUrl();
	}
}
