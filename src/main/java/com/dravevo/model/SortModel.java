/*
 * Pairs a UserInfo with the letters string it is sorted by; both start null and have plain getters
 * and setters.
 */
package com.dravevo.model;

public class SortModel {

	private String sortLetters;  //显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	private UserInfo userInfo;

}
