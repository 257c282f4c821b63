package com.jalnorio.common.cloud;

import com.jalnorio.common.download.model.FileInfo;

/**
 * 任务监听接口
 */
public interface TaskListener
{
    /**
     * 任务完成
     * 
     */
    void onTaskComplete(FileInfo task);

    /**
     * 任务失败
     */
    void onTaskFailed(FileInfo task);

}
