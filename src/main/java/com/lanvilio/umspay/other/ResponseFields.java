/*
 * Holds six string fields of one response entry, filled through setters; only account number, card
 * type and bank name can be read back, while time, transaction count and card alias have setters
 * only.
 */
package com.lanvilio.umspay.other;

public class ResponseFields {
	private String accountNo,time,transCount,cardAlias,cardType,bankName;
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}
	public void setCardAlias(String cardAlias) {
		this.cardAlias = cardAlias;
	}
}
