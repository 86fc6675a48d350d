package com.lanvilio.umspay.other;

import android.util.Base64;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.util.Utils;

/**
 * Sends the initialization request (applicationId 001010). On success it either opens manual login
 * or starts auto login.
 */
public class InitTask extends AsyncTask {
	String xmlRequest = "";
	String encryptedRequest = "";
	 
	public InitTask() {
		Utils.startSessionTimer(); // Start the session timer
		// The request is built and signed here, before execute. If signing throws,
		// encryptedRequest stays "".
		xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay "
				+ "applicationId=\"001010\" "
				+ "terminalVersion=\""+ AppConfig.terminalVersion + "\" "
				+ "terminalModel=\""+ AppConfig.terminalModel + "\" "
				+ "terminalOs=\""+ AppConfig.terminalOs + "\" "
				+ "terminalPhysicalNo=\""+ AppConfig.terminalPhysicalNo + "\" "
				+ "terminalId=\"1.0.0\"" + ">"
				+ "</umspay>";
		try {
			encryptedRequest = Utils.buildSignedMessage(xmlRequest);
		} catch (Exception e) { e.printStackTrace(); }
	}

    protected Object doInBackground(Object... params) {
        return executeRequest((Integer[])params);
    }
    protected void onPostExecute(Object result) {
		handleResult((TaskResult) result);
    }
	
	/**
	 * Runs off the main thread. The reply arrives in the static AppConfig.responseXml, which every
	 * request task in this package also reads and clears.
	 */
	protected TaskResult executeRequest(Integer... params) {		
		HttpPostTask currentRequest = Utils.createApiRequest(AppState.serverUrl, encryptedRequest);
		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
		AppConfig.httpTask = currentRequest;
		AppConfig.taskExecutor.execute(currentRequest);
		// Wait for the response
		int timeOut = 0;
		// Polls every 400 ms and gives up after 101 sleeps, about 40 seconds, returning null.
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
			// Clearing the error reply keeps it from ending the next task's wait loop early.
			AppConfig.responseXml = null;
			return null;
		}

		// Parse the response xml
		XmlParser.requestCode = PageNames.initPage;
		UmsResponseHandler responseHandler = (UmsResponseHandler) XmlParser.parseXml(AppConfig.responseXml, new UmsResponseHandler());
		SessionData.result = responseHandler.getResultInfo();

		// Reset request
		AppConfig.responseXml = null;
		return SessionData.result;
	}
	
	/**
	 * Runs on the main thread. A null result covers timeout, cancellation and an error reply
	 * alike.
	 */
	protected void handleResult(TaskResult result) {
		// Reset request
		AppConfig.responseXml = null;
		// Check the result
		if (result == null) {
			// Error handling where no response is received from the server after a certain timeout           
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removeactivity11");
		} 
		else if ("0000".equals(result.getCode())) {
			// Store the received content encrypted in the preferences
			if(!AppConfig.configFile.equals("")){
				// configFile is Base64 text. It is decoded, re-encrypted with Utils.secretKey,
				// stored under "content", and then reloaded.
				byte[] contentTem= AppConfig.configFile.getBytes();
				byte[]  b = Base64.decode(contentTem, Base64.DEFAULT);
				String contentSuc=new String(b);
				contentSuc=Utils.encryptToString(contentSuc, Utils.secretKey.getBytes());
				Utils.savePreference(AppConfig.prefName,"content",contentSuc);
				Utils.loadConfig();
			}
			// An empty cerSign selects manual login. Otherwise auto login runs with the
			// transaction values held in AppState.
			if (AppState.cerSign.equals("")) {
				// Launch User Login Mode
			    Intent intent = new Intent(AppState.currentActivity, UmsUserMode.class);
			    AppState.currentActivity.startActivity(intent);
			    AppState.currentActivity.finish();
			} else {
				// Start Auto Login Mode
				Initialize.orderCheckText.setText("订单验证中...");
				new AutoLoginTask(AppState.transId, AppState.chrCode, AppState.cerSign, AppState.merchantId).execute(new Integer[0]);
			}
		} else {
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), result.getMessage(), false, "removeactivity11");
		}
	}
}
