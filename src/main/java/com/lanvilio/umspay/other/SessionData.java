package com.lanvilio.umspay.other;

/**
 * 网关应答解析后的数据
 */
public class SessionData {
	public static TaskResult result;
	public static LoginInfo loginInfo;
	public static CardInfo cardInfo;
	public static UserInfo merchantOrder;
	public static PayOrder payOrder;
	public static OrderCounter orderCounter;
	public static ResponseBean smsCode;
	public static ResponseFields selectedCard;
}
