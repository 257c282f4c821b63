/*
 * Defines the content types of course sections, each carrying a fixed integer code.
 */
package com.zaldevo.base.define;

/**
 * 基础定义
 */
public class Constants {

	/**
	 * 内容（资源/媒体）类型
	 */
	public enum ContentType {
		MC_VIDEO_TYPE(0), // 视频
		MC_PROGRAMME_TYPE(1), // 导读
		MC_DOC_TYPE(2), // 文档
		MC_RESOURCE_TYPE(3), // 资源
		MC_COURSEWARE_TYPE(4), // 课件
		MC_HOMEWORK_TYPE(5), // 作业
		MC_TOPIC_TYPE(6), // 讨论
		MC_EVALUATION_TYPE(7), // 测验
		MC_LINK_TYPE(8), // 链接
		MC_SFP_TYPE(9), // 三分屏课件
		/**
		 * Combined value; countDownloading uses it to count both MC_SFP_TYPE and MC_VIDEO_TYPE
		 * sections.
		 */
		MC_SFP_AND_VIDEO_TYPE(10); // 三分屏课件和视频

		ContentType(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}

		/**
		 * 类型图标的 level
		 */
		public int getLevel() {
			// Returns the same number as getValue, so the icon level equals the type code; for
			// example, MC_DOC_TYPE gives level 2.
			return value;
		}
	}
}
