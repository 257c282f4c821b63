/*
 * Keeps the process-wide set of file tasks in one static concurrent map keyed by task id. Tasks
 * therefore iterate in ascending id order and can be read while other threads add or remove them.
 * Adding an existing id replaces the earlier task.
 */
package com.jalnorio.common.cloud;

import com.jalnorio.common.download.model.FileInfo;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 任务管理类
 */
public class TaskManager {
	private static Map<Long, FileInfo> tasks = new ConcurrentSkipListMap<Long, FileInfo>();

	/**
	 * 添加任务..
	 * 
	 * @param task
	 */
	public static void addTask(FileInfo task) {
		tasks.put(task.getId(), task);
	}

	public static void removeTask(FileInfo task) {
		tasks.remove(task.getId());
	}

	public static Collection<FileInfo> getTasks() {
		return tasks.values();
	}

	public static Map<Long, FileInfo> getTaskMap() {
		return tasks;
	}

	public static FileInfo getTask(Long id) {
		return tasks.get(id);
	}
}
