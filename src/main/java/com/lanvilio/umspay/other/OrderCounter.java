package com.lanvilio.umspay.other;

public class OrderCounter {
	private String totalCount;

	public String getTotalCount() {
		return totalCount;
	}
	public void setOrderCount(String totalCount) {
		this.totalCount = totalCount;
	}
}
