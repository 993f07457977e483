/*
 * Holds the account data as thirteen String fields, each with a matching getter and setter, so the
 * whole object can be filled from a server reply, stored, and read back without conversion code.
 * No setter validates or trims, and a field never set reads back as null.
 */
package com.drametro.android.kone.model.user;

import java.io.Serializable;

/**
 * The signed-in user, as the server returns it and as kept in the kone_config preferences.
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * sessionKey is a normal serializable field, so serializing this object carries it along with
	 * userId.
	 */
	private String sessionKey;
	private String username;
	private String password;
	private String mobile;
	private String email;
	/**
	 * status and roleId are kept as raw strings, not parsed into numbers or enums.
	 */
	private String status;
	private String roleId;
	private String nickname;
	private String address;
	private String photo;
	private String sign;
	/**
	 * sex is likewise a raw string code, stored exactly as set.
	 */
	private String sex;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
