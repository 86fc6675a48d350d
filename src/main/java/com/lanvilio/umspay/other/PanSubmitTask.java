/*
 * Sends a card number and msgExt as a card lookup, stores the returned card details in
 * SessionData.cardInfo, and on success sends the user down the swiped-card or typed-card path.
 * Construction signs the request. The background step posts it through HttpPostTask and polls the
 * static AppConfig.responseXml. onPreExecute shows a progress dialog, and handleResult dismisses
 * it before showing any dialog or starting the next task or screen. shuaPay and payCallback, set
 * by the caller, decide which path runs.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.util.Utils;

public class PanSubmitTask extends AsyncTask {
	String requestXml = "";
	String responseXml = "";
	/**
	 * shuaPay selects the swiped-card branch in handleResult, and false selects the typed-card
	 * branch.
	 */
	private boolean shuaPay;
	String payType;
	String mobileNumber;
	/**
	 * A public field set after construction. When it is non-null, the follow-up PaymentRequestTask
	 * receives it and is given pan instead of AppState.cardNumber.
	 */
	public BankListCallback payCallback;
	String pan;

	public PanSubmitTask(String pan, String msgExt, boolean shuaPay,
			String payType, String mobileNumber) {
		this.shuaPay = shuaPay;
		this.payType = payType;
		this.mobileNumber = mobileNumber;
		this.pan = pan;
		Utils.startSessionTimer();
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"001060\""
				+ " terminalVersion=\""
				+ AppConfig.terminalVersion
				+ "\" terminalModel=\""
				+ AppConfig.terminalModel
				+ "\" terminalOs=\""
				+ AppConfig.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ AppConfig.terminalPhysicalNo
				+ "\" terminalId=\""
				+ "1.0.0"
				+ "\">"
				+ "<pan>"
				+ pan
				+ "</pan>"
				+ "<msgExt>"
				+ msgExt
				+ "</msgExt>"
				+ "</umspay>";
		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	protected TaskResult requestInBackground(Integer... inputs) {
		if (Utils.autoRestartTimer) {
			HttpPostTask httpPost = Utils
					.createApiRequest(AppState.serverUrl, responseXml);
			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
			// httpTask must be set before execute, because HttpPostTask nulls it on failure and
			// the loop below returns as soon as it sees null.
			AppConfig.httpTask = httpPost;
			AppConfig.taskExecutor.execute(httpPost);
			// The loop gives up after 101 sleeps of 400 ms, about 40.4 s, and the check below then
			// returns null.
			int loopCount = 0;
			while (AppConfig.responseXml == null) {
				if (AppConfig.httpTask == null) {
					AppConfig.httpTask = null;
					return null;
				} else {
					try {
						if (loopCount > 100) {
							break;
						}
						loopCount++;
						Thread.sleep(400);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			if (AppConfig.responseXml == null) {
				return null;
			}
			if (AppConfig.responseXml != null) {
				if (!Utils.parseResponse(AppConfig.responseXml)) {
					AppConfig.responseXml = null;
					return null;
				}
			}

			// The cardBinPage code is set just before parseXml, and the parsed card details go to
			// SessionData.cardInfo for later screens.
			XmlParser.requestCode = PageNames.cardBinPage;
			UmsResponseHandler umsHandler = new UmsResponseHandler();
			umsHandler = (UmsResponseHandler) XmlParser.parseXml(
					AppConfig.responseXml, umsHandler);
			SessionData.result = umsHandler.getResultInfo();
			SessionData.cardInfo = umsHandler.getCardInfo();
			AppConfig.responseXml = null;
			return SessionData.result;
		} else {
			return null;
		}
	}

	protected void handleResult(TaskResult result) {
		AppConfig.responseXml = null;
		AppState.dismissProgress();
		if (result == null) {
			// Unlike AutoLoginTask, the timeout dialog here uses the action "removedialog", so the
			// user stays on the current screen.
			if (AppState.statusCode.equals("0000")) {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), "网络连接超时，请重试！",
						false, "removedialog");
			} else if (AppState.statusCode.equals("1010")) {
				if (AppState.cerSign.equals("")) {
					AppState.showDialog(Utils.getResourceId(
							Utils.rPackageName, "layout", "umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
							false, "killapp");
				} else {
					AppState.showDialog(Utils.getResourceId(
							Utils.rPackageName, "layout", "umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
				}
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), "未知错误！", false,
						"removedialog");
			}
		} else {
			String code = result.getCode();
			if ("0000".equals(code)) {
				if (shuaPay) {// 刷卡交易才会跳到刷卡交易页面
					// When AppState.isShuaPayCard returns true for AppState.cardNumber, the swipe
					// payment screen opens. Otherwise a PaymentRequestTask is issued directly.
					if (!AppState.isShuaPayCard(AppState.cardNumber)) {// 是否为刷卡交易
						// Without a callback, the request uses AppState.cardNumber with the flag
						// true. With one, it uses this task's pan with false and passes the
						// callback on.
						if (payCallback == null)
							new PaymentRequestTask(
									SessionData.loginInfo.getLoginNum(),
									AppState.cardNumber, payType, mobileNumber,
									true).execute(new Integer[0]);//刷卡交易传入的第二个参数为cardNumber
						else {
							PaymentRequestTask paymentRequestTask = new PaymentRequestTask(
									SessionData.loginInfo.getLoginNum(), pan, payType,
									mobileNumber, false);
							paymentRequestTask.callback = payCallback;
							paymentRequestTask
									.execute(new Integer[0]);
						}
					} else {
						Intent i = new Intent(AppState.currentActivity,
								UmsShuaPayActivity.class);
						AppState.currentActivity.startActivity(i);
					}
				} else {
					// 手输卡：发送短信后跳转到输入支付界面
					new SendSmsTask(AppState.phoneNumber, "02")
							.execute(new Integer[0]);
					// The SMS task is only started, and the input payment screen opens at once
					// without waiting for the SMS result.
					Intent i = new Intent(AppState.currentActivity,
							UmsInputPayActivity.class);
					AppState.currentActivity.startActivity(i);
				}

			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), result.getMessage(),
						false, "removedialog");
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// The progress dialog opens on the UI thread before the request and is closed at the start
		// of handleResult.
		AppState.showProgress("请稍候...");

	}

	@Override
	protected void onPostExecute(Object object) {
		handleResult((TaskResult) object);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Needs an Integer[] argument to execute, as with new Integer[0].
		return requestInBackground((Integer[]) params);
	}

}
