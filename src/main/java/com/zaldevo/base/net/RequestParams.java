/*
 * Mutable holder with public fields describing one request: where it goes, its form values, extra
 * pairs, and the callback that gets the result.
 */
package com.zaldevo.base.net;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 一次请求的地址、表单参数、附加参数和回调
 */
public class RequestParams {

	public String url;

	/**
	 * 表单参数
	 */
	public Map<String, String> values;

	/**
	 * 附加参数：表单提交时作为文本参数，上传时为文件路径
	 */
	public List<NameValuePair> nameValuePairs;

	public ResultCallback listener;

}
