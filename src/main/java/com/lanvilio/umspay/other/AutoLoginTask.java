/*
 * Signs an auto-login request built from a transaction id, chrCode, cerSign and merchant id, posts
 * it in the background, and decides on the UI thread whether to log in again with stored
 * credentials. The constructor builds and signs the XML. doInBackground hands off to
 * requestInBackground, which starts an HttpPostTask and polls the static AppConfig.responseXml
 * until that task fills it in or clears AppConfig.httpTask. onPostExecute passes the parsed
 * TaskResult to handleResult. These static fields in AppConfig, AppState, SessionData and
 * XmlParser are the only link between the two tasks.
 */
package com.lanvilio.umspay.other;

import android.util.Base64;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

import java.io.UnsupportedEncodingException;

public class AutoLoginTask extends AsyncTask {
	/**
	 * requestXml holds the unsigned XML, while responseXml holds the signed message that is
	 * actually posted.
	 */
	String requestXml = "";
	String responseXml = "";

	public AutoLoginTask(String transId, String chrCode, String cerSign,
			String merchantId) {
		Utils.startSessionTimer();
		// Every request type uses this same envelope and differs only in applicationId and child
		// elements: 002010 here, 001060 in PanSubmitTask and 002020 in PaymentTask.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"002010\""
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
				+ "<transId>"
				+ transId
				+ "</transId>"
				+ "<chrCode>"
				+ chrCode
				+ "</chrCode>"
				+ "<cerSign>"
				+ cerSign
				+ "</cerSign>"
				+ "<merchantId>"
				+ merchantId
				+ "</merchantId>"
				+ "</umspay>";
		// If signing throws, responseXml keeps its initial empty value and that is what gets
		// posted.
		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected TaskResult requestInBackground(Integer... inputs) {
		// When Utils.autoRestartTimer is false, nothing is sent, and handleResult reports the null
		// result based on AppState.statusCode.
		if (Utils.autoRestartTimer) {
			HttpPostTask httpPost = Utils
					.createApiRequest(AppState.serverUrl, responseXml);
			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);

			// httpTask is published before execute because HttpPostTask sets it to null on an
			// exception or an empty reply, and the loop below treats that as an immediate failure.
			AppConfig.httpTask = httpPost;
			AppConfig.taskExecutor.execute(httpPost);
			// The wait is bounded: the loop breaks once loopCount passes 100, which is 101 sleeps
			// of 400 ms, or about 40.4 s. An interrupted sleep still counts as one pass.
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
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (AppConfig.responseXml == null) {
				return null;
			}
			if (AppConfig.responseXml != null) {
				// A response rejected by Utils.parseResponse is cleared so the next poll starts
				// from null.
				if (!Utils.parseResponse(AppConfig.responseXml)) {
					AppConfig.responseXml = null;
					return null;
				}
			}

			// XmlParser.requestCode is a static field and is assigned right before parseXml on
			// every parse.
			XmlParser.requestCode = PageNames.orderCheckPage;
			UmsResponseHandler umsHandler = new UmsResponseHandler();
			umsHandler = (UmsResponseHandler) XmlParser.parseXml(
					AppConfig.responseXml, umsHandler);
			SessionData.result = umsHandler.getResultInfo();
			SessionData.merchantOrder = umsHandler.getMerchantOrder();
			// The shared response is cleared after it is consumed so a later request cannot
			// mistake it for its own reply.
			AppConfig.responseXml = null;
			return SessionData.result;
		} else {
			return null;
		}
	}

	/**
	 * With a null result, the dialog depends on AppState.statusCode. "0000" gives the timeout
	 * message. "1010" gives an inactivity message whose action is "killapp" when cerSign is empty
	 * and "returnmerchant" otherwise. Any other code gives the unknown-error message.
	 */
	protected void handleResult(TaskResult result) {
		AppConfig.responseXml = null;
		if (result == null) {
			if (AppState.statusCode.equals("0000")) {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), "网络连接超时，请重试！",
						false, "removeactivity11");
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
			String code = result.getCode();
			if ("0000".equals(code)) {
				// On success, the remembered user name "uu" and the stored password "mm" are read
				// from the private preferences file "uu_and_mm".
				SharedPreferences sharedPref = AppState.currentActivity
						.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
				String tempUu = sharedPref.getString("uu", "");
				String tempMm = sharedPref.getString("mm", "");
				// The stored password is Base64 text of encrypted bytes. It is decoded, decrypted
				// with a constant key and read as UTF-8. On an encoding failure, tempMm keeps its
				// encoded value.
				if (tempMm != null && !tempMm.equals("")) {// 自动登录
					try {
						tempMm = new String(
								Utils.decryptBytes(
										Base64.decode(tempMm, Base64.DEFAULT),
										"YOUR_24_BYTE_STORAGE_KEY".getBytes()),
								"UTF-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
				}
				// With no stored password, the app goes to MainActivity and finishes the current
				// screen.
				if (tempMm == null || tempMm.equals("")) {
					Intent i = new Intent(AppState.currentActivity, MainActivity.class);
					AppState.currentActivity.startActivity(i);
					AppState.currentActivity.finish();
				} else {
					Initialize.statusText.setText("自动登录中...");
					// Otherwise the plain password is re-encrypted with AppConfig.appKey before
					// RememberedLoginTask sends it.
					String encryptedPassword = Utils.encryptToString(tempMm.getBytes(),
							AppConfig.appKey.getBytes());
					new RememberedLoginTask(tempUu, encryptedPassword).execute(new Integer[0]);
				}
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName,
						"layout", "umspay_dialog_yn"), result.getMessage(),
						false, "removeactivity11");
			}
		}
	}

	@Override
	protected void onPostExecute(Object object) {
		handleResult((TaskResult) object);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast succeeds only when execute receives an Integer[], as the shown callers do with
		// new Integer[0].
		return requestInBackground((Integer[]) params);
	}

}
