/*
 * Network connection states, each carrying a fixed integer code.
 */
package com.zaldevo.base.net;

/**
 * 网络相关常量
 */
public class NetworkConstants {

	/**
	 * 网络连接状态
	 */
	public enum NetworkStatus {
		/**
		 * The codes are 0, 1 and 2 in declaration order, the same as ordinal().
		 */
		MC_NETWORK_STATUS_NONE(0), MC_NETWORK_STATUS_WIFI(1), MC_NETWORK_STATUS_WWAN(2);

		private int value;

		private NetworkStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
