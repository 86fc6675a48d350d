/*
 * Mutable holder for a response's mobileMac, respCode and respDesc. respDesc can be set but has no
 * getter in this class.
 */
package com.lanvilio.umspay.other;

public class ResponseBean {

	private String mobileMac;
	private String respCode;
	private String respDesc;

	public String getMobileMac() {
		return mobileMac;
	}

	public void setMobileMac(String mobileMac) {
		this.mobileMac = mobileMac;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

}
