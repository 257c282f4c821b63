/*
 * Holds one fixed site code as a constant that other code can read.
 */
package com.zaldevo.imooc.logic.utils;

/**
 * 站点配置
 */
public class SiteConfig {
	public static final String SITE_CODE = "taiji";
}
