package com.lanvilio.umspay.other;

// 待解绑的银行卡
public class SessionStore {
	public static String cardNo;
	public static CardListItemView cardItem;
	public static int position;
}
