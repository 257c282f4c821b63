package com.zaldevo.imooc.logic.callback;

/**
 * 设置Service
 */
public interface SettingService {

}
