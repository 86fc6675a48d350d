/*
 * Holds one login's identity fields as plain strings with accessors and no logic. idType and
 * boxSid can only be set, since this class gives them no getter. ConfirmDialog sends the login
 * number from SessionData.loginInfo with its requests.
 */
package com.lanvilio.umspay.other;

public class LoginInfo {
	private String loginNum;
	private String loginName;
	private String realName;
	private String boxSid;
	private String idType;
	private String idNo;
	private String random;

	
	public String getRandom() {
		return random;
	}
	public void setRandom(String random) {
		this.random = random;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginNum() {
		return loginNum;
	}
	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdNo() {
		return idNo;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setBoxSid(String boxSid) {
		this.boxSid = boxSid;
	}

}
