/*
 * Gives the download broadcasts a second set of names. Each field is assigned from an AppConstants
 * action, so sender and receiver match whichever name they use.
 */
package com.zaldevo.imooc.logic.constant;

import com.zaldevo.imooc.logic.config.AppConstants;

/**
 * 下载相关广播，与AppConstants中同用途的action取同一个值
 */
public class Constants {
	public static final String ACTION_DOWNLOAD_FINISHED = AppConstants.ACTION_DOWNLOAD_STATE;
	public static final String ACTION_DOWNLOAD_PROGRESS = AppConstants.ACTION_DATA_CHANGED;
	public static final String ACTION_RELOAD_SECTIONS = AppConstants.ACTION_DOWNLOAD_REQUEST;
}
