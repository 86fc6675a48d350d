package com.lanvilio.umspay.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lanvilio.umspay.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面和流程的全局状态
 */
public class AppState {
	public static Activity currentActivity;
	public static Context appContext;
	public static List activityStack = new ArrayList();

	// 会话计时状态: "0000" 有效, "1010" 超时
	public static String statusCode = "0000";
	// 商户传入的订单参数
	public static String cerSign = "";
	public static String transId = "";
	public static String chrCode = "";
	public static String merchantId = "";
	public static String serverUrl = "";
	// 返回商户的支付结果
	public static String resultCode = "";
	public static String resultMessage = "";

	public static boolean loggedIn = false;
	public static String loginMode = "";
	public static boolean smsRequested = false;
	public static String cardNumber;
	public static String phoneNumber;
	public static String lastMobileNumber = "";
	public static boolean returnToMerchant = false;
	public static String maskedCardNo;
	public static String shortMaskedCardNo;
	public static String cardBinAndTail;
	public static String deviceAuthInfo;
	public static String encryptedTrack2;
	public static String boundCardNumber;
	public static boolean keyboardOpened = false;
	public static boolean pendingSmsRequest = false;
	public static int selectedDriver;
	public static int pageCounter = 1;
	public static String pageNumber;

	private static ProgressDialog progressDialog;

	public static void showDialog(int layoutId, String msg, boolean twoButtons, String action) {
		new ConfirmDialog(currentActivity, Utils.getResourceId(Utils.rPackageName, "style", "umspay_mydialog"),
				layoutId, msg, twoButtons, action).show();
	}

	public static void showProgress(String msg) {
		dismissProgress();
		progressDialog = new ProgressDialog(currentActivity);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void updateMessage(String msg) {
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	// 该卡是否已绑定: 前6位与后4位均与已绑定卡相同
	public static boolean isShuaPayCard(String card) {
		if (card == null) {
			return false;
		}
		for (ResponseFields detail : UmsResponseHandler.cardDetails) {
			String accountNo = detail.getAccountNo();
			if (accountNo != null && accountNo.substring(0, 6).equals(card.substring(0, 6))
					&& accountNo.substring(accountNo.length() - 4).equals(card.substring(card.length() - 4))) {
				boundCardNumber = accountNo;
				return true;
			}
		}
		return false;
	}

	public static String getCardTypeName(String type) {
		if ("01".equals(type)) {
			return "借记卡";
		} else if ("02".equals(type)) {
			return "信用卡";
		}
		return "储值卡";
	}

	// 关闭所有页面并退出登录
	public static void clearSession() {
		for (int i = 0; i < activityStack.size(); i++) {
			((Activity) activityStack.get(i)).finish();
		}
		activityStack.clear();
		loggedIn = false;
		SessionData.loginInfo = null;
		UmsResponseHandler.cardDetails.clear();
		UmsResponseHandler.orderInfos.clear();
	}

	public static void removeCard(int position) {
		ConfirmDialog dialog = new ConfirmDialog(currentActivity,
				Utils.getResourceId(Utils.rPackageName, "style", "umspay_mydialog"),
				Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog"), "您确定删除该卡吗？", true, "del");
		dialog.position = position;
		dialog.show();
	}
}
