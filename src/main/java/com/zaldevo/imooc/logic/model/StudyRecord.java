/*
 * Mutable bean filled only through setters. Unlike the parsed models it has no fromJson, does not
 * extend BaseModel and is not Serializable, so it cannot be put into an Intent or Bundle extra by
 * itself. An int that was never set reads 0 and a string that was never set reads null, not "".
 */
package com.zaldevo.imooc.logic.model;

/**
 * 学习记录，也用来保存地区数据
 */
public class StudyRecord {

	private int id;
	private int total;
	private int status;
	private int seq;
	private String name;
	private String summary;
	private String imageUrl;
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
