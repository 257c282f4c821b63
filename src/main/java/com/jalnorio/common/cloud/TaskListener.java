package com.jalnorio.common.cloud;

import com.jalnorio.common.download.model.FileInfo;

/**
 * 任务监听接口
 */
public interface TaskListener
{
    /**
     * 任务开始
     * 
     */
    void onTaskStart(FileInfo task);

    /**
     * 任务停止
     */
    void onTaskStop(FileInfo task);

}
