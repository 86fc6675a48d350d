package com.lanvilio.umspay.other;

import android.os.Build;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * 终端参数和当前的网络请求
 */
public class AppConfig {
	public static String responseXml;
	public static HttpPostTask httpTask;
	public static TaskExecutor taskExecutor;
	public static String configFile = "";
	public static String sessionId = "";
	public static String cookie = "";
	public static String imsi = "";
	public static String prefName = "umspay_config";

	public static String terminalVersion = Build.VERSION.RELEASE;
	public static String terminalModel = Build.MODEL;
	public static String terminalOs = "android";
	public static String terminalPhysicalNo = Build.SERIAL;

	// 登录、注册密码的3DES密钥
	public static String appKey = "UMSPAY_LOGIN_PASSWORD_K1";
	// 银行卡密码、CVN2、有效期的3DES密钥
	public static String secretKey = "UMSPAY_CARD_PIN_SECRET_2";

	public static CountdownController countdownController = new CountdownController();
	// 倒计时结束后才能再次获取短信验证码
	public static boolean countdownFinished = true;
	public static int countdownValue = 59;
	public static EditText inputField;

	// 金额: 分 → 元, 保留两位小数
	public static String formatAmount(String fen) {
		return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
	}
}
