/*
 * Runnable that downloads one CourseSection on UserSession's single executor thread. state is the
 * handshake between threads: UserSession sets WAITING before submitting the task and PAUSED or
 * IDLE to stop it. run checks state between buffer reads, so a stop takes effect after the current
 * buffer. Each outcome is reported to UserSession, which saves the byte counts, and to the
 * optional listener.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.format.ManifestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个小节的下载任务：用 HTTP 把文件下载到 section.localPath，已有的字节用 Range 续传；
 * 课件的任务先把课件的其余文件缓存到 section.getCoursewareDir()，再下载清单
 */
public class DownloadTask implements Runnable {

	static final int STATE_IDLE = 0;
	static final int STATE_WAITING = 1;
	static final int STATE_DOWNLOADING = 2;
	static final int STATE_PAUSED = 3;
	static final int STATE_FINISHED = 4;
	static final int STATE_ERROR = 5;

	private final CourseSection section;
	private volatile DownloadListener listener;
	/**
	 * Written by UI-side calls and read in the download loop, hence volatile; changes that check
	 * state before setting it are made under the task's monitor.
	 */
	volatile int state = STATE_IDLE;

	public DownloadTask(CourseSection section) {
		this.section = section;
	}

	public CourseSection getSection() {
		return section;
	}

	public ResourceInfo getResource() {
		return section;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setCallback(DownloadListener callback) {
		setListener(callback);
	}

	@Override
	public void run() {
		synchronized (this) {
			// Only a task marked WAITING runs, so a task paused or cancelled while queued exits
			// without touching the network.
			if (state != STATE_WAITING) {
				return;
			}
			state = STATE_DOWNLOADING;
		}
		File file = new File(section.localPath);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			if (section.type == ContentType.MC_SFP_TYPE) {
				// 课件先缓存播放所需的演示文稿、幻灯片图片和视频，最后下载的清单完成时即可离线播放
				ManifestParser.cacheCourseware(section.getUrl().substring(0, section.getUrl().lastIndexOf('/') + 1),
						section.getCoursewareDir());
			}
			// The bytes already on disk set the resume point; for example, 4096 sends "Range:
			// bytes=4096-".
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(section.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// 416 with a full local file means nothing is left to fetch, so the task finishes
			// using the local length as the size.
			if (code == 416 && done > 0 && done >= section.fileSize) {
				// 文件已完整
				section.fileSize = done;
				section.setDownloaded(done);
				finish();
				return;
			}
			// A 200 means the server ignored the Range header and is sending the whole file, so
			// counting and writing restart from zero.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			String length = conn.getHeaderField("Content-Length");
			if (length != null) {
				// For a 206, Content-Length counts only the remaining bytes, so the total adds
				// what is already on disk; for example, 4096 plus 6144 gives 10240.
				section.fileSize = done + Long.parseLong(length);
			}
			section.setDownloaded(done);
			UserSession.getInstance().onTaskStarted(this);
			if (listener != null) {
				listener.onStart(section);
			}
			in = conn.getInputStream();
			// Appends only when resuming; a fresh start or a 200 truncates the file.
			out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int len;
			int progress = section.getProgress();
			while (state == STATE_DOWNLOADING && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				section.setDownloaded(section.getDownloaded() + len);
				if (section.getProgress() != progress) {
					progress = section.getProgress();
					if (listener != null) {
						listener.onProgress(section);
					}
				}
			}
			out.close();
			// Bytes written so far are kept and their count is saved.
			if (state != STATE_DOWNLOADING) {
				// 暂停、取消或删除
				UserSession.getInstance().onTaskStopped(this);
				return;
			}
			// Without a Content-Length, the bytes received become the size; a short read against a
			// known size is an error.
			if (section.fileSize <= 0) {
				section.fileSize = section.getDownloaded();
			} else if (section.getDownloaded() < section.fileSize) {
				throw new IOException("incomplete: " + section.getDownloaded() + "/" + section.fileSize);
			}
			finish();
		} catch (Exception e) {
			synchronized (this) {
				// An exception after a pause or cancel is only saved, not reported as a failure.
				if (state != STATE_DOWNLOADING) {
					UserSession.getInstance().onTaskStopped(this);
					return;
				}
				state = STATE_ERROR;
			}
			// The count is reset from the file, so a retry resumes from what actually reached
			// disk.
			section.setDownloaded(file.length());
			UserSession.getInstance().onTaskFailed(this);
			if (listener != null) {
				listener.onError(section, e.toString());
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void finish() {
		state = STATE_FINISHED;
		UserSession.getInstance().onTaskFinished(this);
		if (listener != null) {
			listener.onFinish(section);
		}
	}
}
