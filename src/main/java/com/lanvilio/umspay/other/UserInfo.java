/*
 * Data holder for an order's merchant name, id, time, amount and description. Every value is a
 * String with no parsing or checks, so any formatting of the amount or time is up to whoever sets
 * it.
 */
package com.lanvilio.umspay.other;

public class UserInfo {
    private String merchantName;
    private String orderId;
    private String orderTime;
    /**
     * Being a String, amount is never validated as a number and stays null until set.
     */
    private String amount;
    private String description;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
