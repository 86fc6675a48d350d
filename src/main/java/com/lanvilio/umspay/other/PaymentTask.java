/*
 * Submits a payment with card, PIN, expiry, CVN2, track-2 and login data, then routes the user to
 * a result screen or an error dialog. The constructor resets AppState.smsRequested and signs the
 * request. The background step posts it, polls AppConfig.responseXml for up to about 60.5 s, and
 * calls publishProgress once a reply arrives so the progress text changes before parsing.
 * handleResult may save the card to MainActivity's lists, clears the shared input field and picks
 * the next screen from the result code and payType.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.util.Utils;

/**
 * 扣款申请
 */
public class PaymentTask extends AsyncTask {
	String requestXml = "";
	String responseXml = "";
	String payType = "";
	/**
	 * When true, a successful payment with a payType other than "0" adds this card to
	 * MainActivity's saved-card lists.
	 */
	private boolean saveRecord = false;
	String mobileNumber = "";
	private String pan;

	public PaymentTask(String payType, String transId,
			String chrCode, String mobileNumber, String mobileMac, String pan,
			String pin, String panDate, String cvn2, String boxSid,
			String cerSign, String track2, String loginNum, boolean saveRecord) {
		this.payType = payType;
		this.mobileNumber = mobileNumber;
		// Reset on every new payment, before the request is built.
		AppState.smsRequested = false;
		this.pan = pan;
		this.saveRecord = saveRecord;
		Utils.startSessionTimer();
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"002020\""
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
				+ "<payType>"
				+ payType
				+ "</payType>"
				+ "<transId>"
				+ transId
				+ "</transId>"
				+ "<chrCode>"
				+ chrCode
				+ "</chrCode>"
				+ "<mobileNumber>"
				+ mobileNumber
				+ "</mobileNumber>"
				+ "<mobileMac>"
				+ mobileMac
				+ "</mobileMac>"
				+ "<pan>"
				+ pan
				+ "</pan>"
				+ "<pin>"
				+ pin
				+ "</pin>"
				+ "<panDate>"
				+ panDate
				+ "</panDate>"
				+ "<cvn2>"
				+ cvn2
				+ "</cvn2>"
				+ "<boxSid>"
				+ boxSid
				+ "</boxSid>"
				+ "<cerSign>"
				+ cerSign
				+ "</cerSign>"
				+ "<loginNum>"
				+ loginNum
				+ "</loginNum>"
				+ "<Track2>"
				+ track2
				+ "</Track2>"
				+ "</umspay>";
		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected TaskResult requestInBackground(Integer... inputs) {
		if (Utils.autoRestartTimer) {
			HttpPostTask httpPost = Utils
					.createApiRequest(AppState.serverUrl, responseXml);
			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
			AppConfig.httpTask = httpPost;
			AppConfig.taskExecutor.execute(httpPost);
			int loopCount = 0;
			while (AppConfig.responseXml == null) {
				if (AppConfig.httpTask == null) {
					AppConfig.httpTask = null;
					return null;
				}
				try {
					// This wait is longer than in the other request tasks: 121 sleeps of 500 ms,
					// or about 60.5 s, before the loop gives up.
					if (loopCount > 120) {
						break;
					}
					loopCount++;
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			}
			if (AppConfig.responseXml == null) {
				return null;
			}
			// Sent only after a reply exists and before parsing; it reaches onProgressUpdate,
			// which switches the dialog to the returning message.
			publishProgress(new Integer[] { 0 });
			if (AppConfig.responseXml != null) {
				if (!Utils.parseResponse(AppConfig.responseXml)) {
					AppConfig.responseXml = null;
					return null;
				}
			}

			XmlParser.requestCode = PageNames.consumeOrderPage;
			UmsResponseHandler umsHandler = new UmsResponseHandler();
			umsHandler = (UmsResponseHandler) XmlParser.parseXml(
					AppConfig.responseXml, umsHandler);
			SessionData.result = umsHandler.getResultInfo();
			// The parsed order goes to SessionData.payOrder, which the result screens opened in
			// handleResult can read.
			SessionData.payOrder = umsHandler.getPayOrder();
			AppConfig.responseXml = null;
			return SessionData.result;
		} else {
			return null;
		}
	}

	protected void handleResult(TaskResult result) {
		// The card is saved only when card details exist, payType is not "0", saveRecord is set
		// and the code is "0000". The label joins the bank name with suffixes stripped, the card
		// type name, "-尾号" and the last two digits, for example pan "6222001234567890" ends in
		// "90". pan must have at least two characters.
		if (SessionData.cardInfo != null && !payType.equals("0") && saveRecord
				&& result != null && result.getCode().equals("0000")) {
			MainActivity.cardNumberList.add(pan);
			MainActivity.cardTextList.add(Utils.stripCompanySuffixes(SessionData.cardInfo.getBankName())+AppState.getCardTypeName(SessionData.cardInfo.getCardType())+"-尾号"
					+ pan.substring(pan.length() - 2, pan.length()));
			MainActivity.saveLocalCards();
		}
		AppConfig.responseXml = null;
		AppState.dismissProgress();

		// The shared input field is cleared on every outcome, before any dialog appears.
		if (AppConfig.inputField != null) {
			AppConfig.inputField.setText("");
		}
		if(result == null) {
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
		// 针对各个code进行接下来的操作
		AppState.lastMobileNumber = mobileNumber;
		// Codes 99052, 0000 and 1018 all lead to a result screen. payType "0" opens
		// UmsPayResultYouActivity, and any other value opens UmsPayResultWuActivity. Both finish
		// the current screen.
		if (result.getCode().equals("99052")||result.getCode().equals("0000")||result.getCode().equals("1018")) {
			if (payType.equals("0")) {
				Intent i = new Intent(AppState.currentActivity,
						UmsPayResultYouActivity.class);
				AppState.currentActivity.startActivity(i);
				AppState.currentActivity.finish();
			} else {
				Intent i = new Intent(AppState.currentActivity,
						UmsPayResultWuActivity.class);
				AppState.currentActivity.startActivity(i);
				AppState.currentActivity.finish();
			}
		} else if (payType.equals("0") || payType.equals("1")) {
			// For payType "0" or "1", code 99155 replaces the server text with a fixed message
			// warning that three wrong PINs in a row may lock the card.
			if (result.getCode().equals("99155")) {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"),
						"密码错误,若连续输错3次,发卡行可能锁卡", false, "removedialog");
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), result.getMessage(),
						false, "removedialog");
			}
		} else {
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
					"layout", "umspay_dialog_yn"), result.getMessage(), false,
					"removedialog");
		}
		}
	}

	@Override
	protected void onPreExecute() {
		AppState.showProgress("交易处理中...");
	}

	/**
	 * Reached from onProgressUpdate, so it runs on the UI thread while the reply is being parsed.
	 */
	protected void showReturningMessage(Integer... values) {
		super.onProgressUpdate(values);
		AppState.updateMessage("交易返回中...");
	}

	@Override
	protected void onPostExecute(Object object) {
		handleResult((TaskResult) object);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestInBackground((Integer[]) params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The cast works because publishProgress is always called with an Integer[].
		showReturningMessage((Integer[]) values);
	}

}
