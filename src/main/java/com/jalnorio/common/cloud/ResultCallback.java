package com.jalnorio.common.cloud;

/**
 * 结果回调接口
 */
public interface ResultCallback
{
    /**
     * 请求结束调用，返回结果
     */
    void onResult(String result);
}
