package com.zaldevo.base.api;

/**
 * 一次接口请求
 */
public class ApiRequest {

}
