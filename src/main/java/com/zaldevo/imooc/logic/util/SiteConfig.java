package com.zaldevo.imooc.logic.util;

/**
 * 站点配置
 */
public class SiteConfig {
	public static final String SITE_CODE = "taiji";
}
