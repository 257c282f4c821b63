/*
 * Groups three single-value enums naming the service, platform and app that are reported at
 * sign-in.
 */
package com.zaldevo.base.types;

/**
 * 登录、注册时上报的客户端类型
 */
public class ClientTypes {

	public enum ServiceType {
		MC_SERVICE_TYPE_APP
	}

	public enum PlatformType {
		MC_PLAT_TYPE_ANDROID
	}

	public enum AppType {
		MC_APP_TYPE_IMOOC
	}
}
