package com.lanvilio.umspay.other;

public class ResponseBean {

	private String code;
	private String message;
	private String extra;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
