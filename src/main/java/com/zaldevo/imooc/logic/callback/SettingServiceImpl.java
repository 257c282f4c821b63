package com.zaldevo.imooc.logic.callback;

/**
 * 设置Service的默认实现
 */
public class SettingServiceImpl extends BaseService implements SettingService {

}
