package com.lanvilio.umspay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.CallbackTask;
import com.lanvilio.umspay.other.SessionCountDownTimer;
import com.lanvilio.umspay.other.HttpPostTask;
import com.lanvilio.umspay.other.TaskListener;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.other.XmlParser;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	public static String rPackageName;
	// 会话是否有效, 由会话计时器维护
	public static boolean autoRestartTimer = false;
	// 本地缓存配置的3DES密钥
	public static String secretKey = "UMSPAY_CONFIG_CACHE_KEY3";
	private static SessionCountDownTimer sessionTimer;
	private static int rowCounter = 0;

	public static int getResourceId(String packageName, String type, String name) {
		return AppState.appContext.getResources().getIdentifier(name, type, packageName);
	}

	// 重新开始10分钟的会话计时
	public static void startSessionTimer() {
		autoRestartTimer = true;
		AppState.statusCode = "0000";
		if (sessionTimer != null) {
			sessionTimer.cancel();
		}
		sessionTimer = new SessionCountDownTimer(10 * 60 * 1000, 1000);
		sessionTimer.start();
	}

	public static HttpPostTask createApiRequest(String url, String body) {
		return new HttpPostTask(new TaskListener() {
			public void onTaskStart(CallbackTask task) {
			}

			public void onTaskResult(CallbackTask task, Object result) {
			}

			public void onTaskError(CallbackTask task, boolean runDirectly, boolean retryable, Throwable error) {
				// 请求失败, 等待应答的任务立即结束
				AppConfig.httpTask = null;
			}
		}, url, body);
	}

	// 在</umspay>前加入报文的MD5签名
	public static String buildSignedMessage(String xml) {
		int end = xml.lastIndexOf("</umspay>");
		return xml.substring(0, end) + "<sign>" + md5Digest(xml) + "</sign>" + xml.substring(end);
	}

	// 校验应答报文的签名
	public static boolean parseResponse(String xml) {
		int start = xml.indexOf("<sign>");
		int end = xml.indexOf("</sign>");
		if (start < 0 || end < start) {
			return false;
		}
		String unsigned = xml.substring(0, start) + xml.substring(end + "</sign>".length());
		return xml.substring(start + "<sign>".length(), end).equals(md5Digest(unsigned));
	}

	public static String md5Digest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] desede(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// 3DES加密, 返回Base64文本
	public static String encryptToString(byte[] data, byte[] key) {
		return Base64.encodeToString(desede(Cipher.ENCRYPT_MODE, data, key), Base64.NO_WRAP);
	}

	public static String encryptToString(String data, byte[] key) {
		try {
			return encryptToString(data.getBytes("UTF-8"), key);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] decryptBytes(byte[] data, byte[] key) {
		return desede(Cipher.DECRYPT_MODE, data, key);
	}

	// yyyyMMddHHmmss → yyyy-MM-dd HH:mm:ss
	public static String formatDateTime(String time) {
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	public static String stripCompanySuffixes(String bankName) {
		return bankName.replace("股份有限公司", "").replace("有限责任公司", "").replace("有限公司", "");
	}

	// 列表行的唯一编号
	public static String randomDigits() {
		return String.valueOf(System.currentTimeMillis()) + (rowCounter++);
	}

	public static void savePreference(String prefs, String key, String value) {
		AppState.appContext.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// 读取本地缓存的配置(支持的银行)
	public static void loadConfig() {
		String content = AppState.appContext.getSharedPreferences(AppConfig.prefName, Context.MODE_PRIVATE).getString("content", "");
		if (content.equals("")) {
			return;
		}
		try {
			String xml = new String(decryptBytes(Base64.decode(content, Base64.DEFAULT), secretKey.getBytes()), "UTF-8");
			XmlParser.requestCode = "supportbank";
			XmlParser.parseXml(xml, new UmsResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 保存返回商户的支付结果
	public static void buildPayResultXml() {
		savePreference(AppConfig.prefName, "payResult", "<umspay><respCode>" + AppState.resultCode
				+ "</respCode><respDesc>" + TextUtils.htmlEncode(AppState.resultMessage) + "</respDesc></umspay>");
	}

	// 密码输入框: 输入内容(letters为false时只能输入数字, 最多maxLength位)掩码显示在target上
	public static void showProgressDialog(Activity activity, final View target, int targetId, int maxLength,
			boolean letters, View nextView, View hintView, String title, int style, int layout) {
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(getResourceId(rPackageName, "id", "tv_keyboard_title"))).setText(title);
		final EditText input = (EditText) dialog.findViewById(getResourceId(rPackageName, "id", "et_keyboard_input"));
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		InputFilter length = new InputFilter.LengthFilter(maxLength);
		input.setFilters(letters ? new InputFilter[] { length }
				: new InputFilter[] { DigitsKeyListener.getInstance("0123456789"), length });
		dialog.findViewById(getResourceId(rPackageName, "id", "bt_keyboard_ok")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView) target).setTransformationMethod(PasswordTransformationMethod.getInstance());
				((TextView) target).setText(input.getText().toString());
				AppState.keyboardOpened = false;
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
