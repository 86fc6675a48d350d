/*
 * Gathers the page name strings as shared static fields. They are public and not final, so any
 * class can read them or reassign them.
 */
package com.lanvilio.umspay.other;

public class PageNames 
{
	public static String bankListPage = "ums_banklist";
	public static String notePage = "ums_note";
	public static String orderListPage = "ums_orderlist";
	public static String orderCheckPage = "ums_ordercheck";
	public static String consumeOrderPage = "ums_consumeorder";
	public static String cardBinPage = "ums_cardbin";
	public static String ums2ResPage = "ums_2res";
	public static String initPage = "ums_init";
	public static String loginPage = "ums_login";
}
