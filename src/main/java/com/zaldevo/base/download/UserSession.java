/*
 * Singleton download manager, built at class load from the application context. At that point it
 * reads every saved section and registers one task per id, FINISHED when complete and PAUSED
 * otherwise. All downloads and file deletions run on one single-thread executor, so tasks download
 * one after another and deletions wait behind the running download. UI calls change a task's state
 * under the task's monitor. DownloadTask reports back through the package-private on* callbacks,
 * which save byte counts to the content provider and send broadcasts.
 */
package com.zaldevo.base.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.util.StorageUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：小节下载任务的开始、暂停、继续、取消、删除。
 * 任务按小节 id 保存在 tasks 中，启动时从 DownloadContract.SectionTable 读入；
 * 新加入的小节写入该表后用 startDownload(id) 开始下载。任务依次在一个后台线程中下载。
 */
public class UserSession {

	/** 小节 id → 下载任务 */
	public static Map<String, DownloadTask> tasks = Collections
			.synchronizedMap(new HashMap<String, DownloadTask>());
	/**
	 * Both names refer to the same map, not copies, so a removal through one shows through all.
	 */
	public static Map<String, DownloadTask> downloadTasks = tasks;
	public static Map<String, DownloadTask> downloadStates = tasks;

	/**
	 * Created during class initialization; with a null context no tasks are loaded.
	 */
	private static UserSession instance = new UserSession(MoocApplication.getAppContext());

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private UserSession(Context context) {
		this.context = context;
		if (context != null) {
			for (CourseSection section : querySections(null, null)) {
				DownloadTask task = new DownloadTask(section);
				// Restored tasks never resume on their own; startDownload has to be called for
				// them.
				task.state = section.isCompleted() ? DownloadTask.STATE_FINISHED : DownloadTask.STATE_PAUSED;
				tasks.put(section.getId(), task);
			}
		}
	}

	public static UserSession getInstance() {
		return instance;
	}

	/**
	 * 开始下载，已下载的部分继续下载
	 */
	public void startDownload(String id) {
		DownloadTask task = tasks.get(id);
		if (task == null) {
			// An id not yet in the map is looked up in the table, so the row must be inserted
			// first; an id with no row is ignored.
			List<CourseSection> sections = querySections(DownloadContract.SectionTable.ID + "=?", new String[] { id });
			if (sections.isEmpty()) {
				return;
			}
			task = new DownloadTask(sections.get(0));
			tasks.put(id, task);
			// 小节列表重新读取，显示这个任务的进度
			context.sendBroadcast(new Intent(AppConstants.ACTION_DOWNLOAD_REQUEST));
		}
		// The check and the set happen under the task's lock, so a double tap cannot queue the
		// same task twice.
		synchronized (task) {
			if (task.state == DownloadTask.STATE_WAITING || task.state == DownloadTask.STATE_DOWNLOADING) {
				return;
			}
			task.state = DownloadTask.STATE_WAITING;
		}
		// Queued behind any running download; the state stays WAITING until run picks the task up.
		executor.execute(task);
		notifyChanged();
	}

	public void resumeDownload(String id) {
		startDownload(id);
	}

	public void pauseDownload(String id) {
		DownloadTask task = tasks.get(id);
		if (task != null && stop(task, DownloadTask.STATE_PAUSED)) {
			notifyChanged();
		}
	}

	/**
	 * 停止下载并删除已下载的部分，任务保留
	 */
	public void cancelDownload(String id) {
		final DownloadTask task = tasks.get(id);
		if (task == null) {
			return;
		}
		// Set without the lock and whatever the current state, so a running loop stops at its next
		// check. The deletion below is queued and runs only after that run returns.
		task.state = DownloadTask.STATE_IDLE;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new File(task.getSection().localPath).delete();
				// The count is zeroed and saved after the file is gone, so the table matches the
				// disk.
				task.getSection().setDownloaded(0);
				save(task.getSection());
				notifyChanged();
			}
		});
	}

	/**
	 * 删除下载：停止任务，删除本地文件和数据库记录
	 */
	public void removeDownload(String id) {
		// Removed from the map first, so a later startDownload cannot find it; with no task in the
		// map, the row is read back to get the paths.
		DownloadTask task = tasks.remove(id);
		final CourseSection section;
		if (task != null) {
			stop(task, DownloadTask.STATE_IDLE);
			section = task.getSection();
		} else {
			List<CourseSection> sections = querySections(DownloadContract.SectionTable.ID + "=?", new String[] { id });
			if (sections.isEmpty()) {
				return;
			}
			section = sections.get(0);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new File(section.localPath).delete();
				// 课件的缓存文件夹
				StorageUtils.deleteDir(section.getCoursewareDir());
				new File(section.getCoursewareDir()).delete();
				context.getContentResolver().delete(DownloadContract.SectionTable.CONTENT_URI,
						DownloadContract.SectionTable.ID + "=?", new String[] { section.getId() });
			}
		});
	}

	public void deleteDownload(String id) {
		removeDownload(id);
	}

	/**
	 * 去掉出错的任务，本地文件和记录保留，再次开始时继续下载
	 */
	public void removeDownload(DownloadTask task) {
		String id = task.getSection().getId();
		DownloadTask current = tasks.get(id);
		// A task that is still waiting or downloading stays in the map.
		if (current != null && !isDownloading(current)) {
			tasks.remove(id);
		}
	}

	public void onDownloadError(DownloadTask task) {
		removeDownload(task);
	}

	/**
	 * 等待或正在下载
	 */
	public boolean isDownloading(DownloadTask task) {
		return task.state == DownloadTask.STATE_WAITING || task.state == DownloadTask.STATE_DOWNLOADING;
	}

	public boolean isPaused(DownloadTask task) {
		return task.state == DownloadTask.STATE_PAUSED;
	}

	/**
	 * 该课程有小节在等待或正在下载
	 */
	public boolean isDownloading(String courseId) {
		for (DownloadTask task : activeTasks()) {
			// A null courseId matches nothing.
			if (courseId != null && courseId.equals(task.getSection().getCourseId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 等待或正在下载的该类型小节数，MC_SFP_AND_VIDEO_TYPE 为三分屏课件和视频
	 */
	public int countDownloading(ContentType type) {
		int count = 0;
		for (DownloadTask task : activeTasks()) {
			ContentType t = task.getSection().type;
			// For example, asking for MC_SFP_AND_VIDEO_TYPE with one video task and two courseware
			// tasks active gives 3.
			if (t == type || (type == ContentType.MC_SFP_AND_VIDEO_TYPE
					&& (t == ContentType.MC_SFP_TYPE || t == ContentType.MC_VIDEO_TYPE))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 等待或正在下载的任务数，0 表示没有
	 */
	public int getState() {
		return activeTasks().size();
	}

	private List<DownloadTask> activeTasks() {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		// Iterating a synchronizedMap's values requires holding the map's lock; the copy lets
		// callers loop without holding it.
		synchronized (tasks) {
			for (DownloadTask task : tasks.values()) {
				if (isDownloading(task)) {
					list.add(task);
				}
			}
		}
		return list;
	}

	/**
	 * 停止等待或正在下载的任务，返回是否停止了
	 */
	private boolean stop(DownloadTask task, int state) {
		// Only waiting or downloading tasks change; a paused, finished or failed task is left as
		// it is and false is returned.
		synchronized (task) {
			if (isDownloading(task)) {
				task.state = state;
				return true;
			}
			return false;
		}
	}

	void onTaskStarted(DownloadTask task) {
		save(task.getSection());
		notifyChanged();
	}

	void onTaskStopped(DownloadTask task) {
		save(task.getSection());
	}

	void onTaskFinished(DownloadTask task) {
		save(task.getSection());
		context.sendBroadcast(new Intent(AppConstants.ACTION_DOWNLOAD_STATE));
	}

	void onTaskFailed(DownloadTask task) {
		save(task.getSection());
		notifyChanged();
	}

	private void notifyChanged() {
		context.sendBroadcast(new Intent(AppConstants.ACTION_DATA_CHANGED));
	}

	/**
	 * Only the two sizes are written, matched by section id; if no row matches, nothing is
	 * updated.
	 */
	private void save(CourseSection section) {
		ContentValues values = new ContentValues();
		values.put(DownloadContract.SectionTable.FILE_SIZE, section.fileSize);
		values.put(DownloadContract.SectionTable.DOWNLOAD_SIZE, section.getDownloaded());
		context.getContentResolver().update(DownloadContract.SectionTable.CONTENT_URI, values,
				DownloadContract.SectionTable.ID + "=?", new String[] { section.getId() });
	}

	private List<CourseSection> querySections(String selection, String[] args) {
		List<CourseSection> list = new ArrayList<CourseSection>();
		Cursor cursor = context.getContentResolver().query(DownloadContract.SectionTable.CONTENT_URI, null,
				selection, args, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			CourseSection section = DownloadContract.SectionTable.toSection(cursor);
			File file = new File(section.localPath);
			// The downloaded count comes from the file on disk, not the table, so a partly written
			// file resumes from its real length.
			section.setDownloaded(file.exists() ? file.length() : 0);
			list.add(section);
		}
		cursor.close();
		return list;
	}
}
