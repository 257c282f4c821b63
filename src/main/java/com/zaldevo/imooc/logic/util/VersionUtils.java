/*
 * Shares the upgrade download in progress between the code that starts it and any code that needs
 * to know whether an installer is still downloading.
 */
package com.zaldevo.imooc.logic.util;

import com.jalnorio.common.update.UpgradeManager;

/**
 * 版本升级状态
 */
public class VersionUtils {

	/**
	 * 当前升级所用的 UpgradeManager，由发起升级的一方设置
	 */
	public static UpgradeManager upgradeManager;

	/**
	 * 升级安装包正在下载时为 true
	 */
	public static boolean isUpdating() {
		return upgradeManager != null && upgradeManager.isDownloading();
	}
}
