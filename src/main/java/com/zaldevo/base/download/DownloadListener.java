/*
 * onProgress fires only when the integer percentage changes, and a run that is stopped gets
 * neither onFinish nor onError.
 */
package com.zaldevo.base.download;

/**
 * 下载任务的回调，在下载线程中调用
 */
public interface DownloadListener {

	void onStart(CourseSection section);

	void onProgress(CourseSection section);

	void onFinish(CourseSection section);

	void onError(CourseSection section, String error);
}
