/*
 * Plain holder of seven text fields for a piece of content, each with a getter and setter and no
 * parsing or checks.
 */
package com.zaldevo.imooc.logic.model;

/**
 * Every field starts null, and the setters accept any value, including null.
 */
public class ContentInfo {
	private String name;// 名称
	private String title;// 标题 名称
	private String url;// 路径
	private String content;// 内容
	private String code;// 编号
	private String summary;// 大纲 详情
	private String remark;// 备注
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	

}
