/*
 * Holds one order's details as plain strings, each read and written through its own getter and
 * setter without checks.
 */
package com.lanvilio.umspay.other;

public class OrderFields {
	/**
	 * Amount and time are kept as strings too, so nothing is parsed or formatted here, and every
	 * field stays null until its setter runs.
	 */
	private String orderId, amount, merchantName, orderTime, status;
	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
