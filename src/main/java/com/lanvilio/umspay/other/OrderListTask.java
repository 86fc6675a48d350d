/*
 * Fetches one page of the account's order list from the server and opens UmsOrderListActivity on
 * success. The constructor builds a signed XML request for ten orders. onPreExecute shows
 * progress, doInBackground hands the request to a TaskExecutor and polls the shared
 * AppConfig.responseXml, and onPostExecute turns the outcome into a page or a dialog. State passes
 * through static fields: the parsed result and order totals land in SessionData, and responseXml
 * is cleared so the next task waits for a fresh reply.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.util.Utils;

public class OrderListTask extends AsyncTask {
	public OrderListTask(String accountNo, String pageNumber) {
		Utils.startSessionTimer(); // Start the session timer
		xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay "
				+ "applicationId=\"003030\" "
				+ "terminalVersion=\""+ AppConfig.terminalVersion + "\" "
				+ "terminalModel=\""+ AppConfig.terminalModel + "\" "
				+ "terminalOs=\""+ AppConfig.terminalOs + "\" "
				+ "terminalPhysicalNo=\""+ AppConfig.terminalPhysicalNo + "\" "
				+ "terminalId=\"1.0.0\"" + ">"
				+ "<loginNum>" + accountNo + "</loginNum>"
				+ "<pageSize>10</pageSize>"
				+ "<pageNum>" + pageNumber + "</pageNum>"
				+ "</umspay>";
		try {
			encryptedRequest = Utils.buildSignedMessage(xmlRequest);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Field initializers run before the constructor body, so although these are declared below the
	 * constructor, the strings it sets are not overwritten with empty ones.
	 */
	String xmlRequest = "";
	String encryptedRequest = "";
	 
	protected void onPreExecute() {
		// Display progress dialog
		AppState.showProgress("请稍候...");
	}
    protected Object doInBackground(Object... params) {
        return executeRequest((Integer[])params);
    }
    protected void onPostExecute(Object result) {
		handleResult((TaskResult) result);
    }
	
	protected TaskResult executeRequest(Integer... params) {	
		// Start communication if the session timer is still active
		if (Utils.autoRestartTimer) {
			HttpPostTask currentRequest = Utils.createApiRequest(AppState.serverUrl, encryptedRequest);
			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
			AppConfig.httpTask = currentRequest;
			AppConfig.taskExecutor.execute(currentRequest);
			// Wait for the response
			int timeOut = 0;
			// Polls every 400 ms and breaks after the 101st sleep, about 40 seconds; the null
			// check below then yields a null result.
			while (AppConfig.responseXml == null) {
				// If the request is cancelled explicitly
				if (AppConfig.httpTask == null) {
					AppConfig.httpTask = null;
					return null;
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) { e1.printStackTrace(); }
				timeOut += 1;
				// Check time limit
				if (timeOut > 100) {
					break;
				}
			} 
			// Check if the response is still null
			if (AppConfig.responseXml == null) {
				return null;
			}
			// Check if the response is an error one
			if (AppConfig.responseXml != null && (Utils.parseResponse(AppConfig.responseXml) == false)) {
				AppConfig.responseXml = null;
				return null;
			}
	
			// Parse the response xml
			XmlParser.requestCode = PageNames.orderListPage;
			UmsResponseHandler responseHandler = (UmsResponseHandler) XmlParser.parseXml(AppConfig.responseXml, new UmsResponseHandler());
			SessionData.result = responseHandler.getResultInfo();		
			// Kept in SessionData so OrderListScrollListener can compare the total count with the
			// rows shown when deciding whether to load more.
			SessionData.orderCounter = responseHandler.getOrderCounter();
			// Reset request
			AppConfig.responseXml = null;
			return SessionData.result;
		} else return null;
	}
	
	protected void handleResult(TaskResult result) {
		// Reset request
		AppConfig.responseXml = null;
		// Dismiss progress dialog
		AppState.dismissProgress();
		// Check the result
		if (result == null) {
			// Error handling where no response is received from the server after a certain timeout           
			if (AppState.statusCode.equals("0000")) {
				// A null result while the status is "0000" is treated as a timeout; "1010", set
				// when SessionCountDownTimer finishes, leads to a dialog whose action depends on
				// whether cerSign is empty.
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			} else if (AppState.statusCode.equals("1010")) {
				if (AppState.cerSign.equals("")) {
					AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				} else {
					AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
				}
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		} else {
			// Only code "0000" opens the list; any other code shows the server's message in a
			// dialog.
			if (result.getCode().equals("0000")) {
				// Launch the order list page
			    Intent intent = new Intent(AppState.currentActivity, UmsOrderListActivity.class);
			    AppState.currentActivity.startActivity(intent);
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), result.getMessage(), false, "removedialog");
			}
		}
	}
}
