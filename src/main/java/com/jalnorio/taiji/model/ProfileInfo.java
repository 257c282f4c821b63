/*
 * Holds user profile fields as plain nullable strings with getters and setters. Nothing here
 * parses or checks the format of the phone or email values.
 */
package com.jalnorio.taiji.model;

/**
 * 用户资料
 */
public class ProfileInfo {

	private String name;
	private String phone;
	private String email;
	private String address;
	/**
	 * Kept apart from name, so a screen can show either one.
	 */
	private String nickname;
	private String organization;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}
}
