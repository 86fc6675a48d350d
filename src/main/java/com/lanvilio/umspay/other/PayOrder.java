package com.lanvilio.umspay.other;

public class PayOrder {
	private String merchantName, amount, orderId, orderTime, reason;

	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getAmount() {
		return amount;
	}
	public void setMerchantOrderAmt(String amount) {
		this.amount = amount;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setMerchantOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setMerchantOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getReason() {
		return reason;
	}
	public void setMerchantOrderDesc(String reason) {
		this.reason = reason;
	}
}
