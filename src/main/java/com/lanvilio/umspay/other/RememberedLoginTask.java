package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

/**
 * RememberedLoginTask - Sends a login request to the server, records whether the login
 * succeeded and then opens the main page.
 */
public class RememberedLoginTask extends AsyncTask {
	String xmlRequest = "";
	String encryptedRequest = "";
	 
	public RememberedLoginTask(String loginName, String password) {
			Utils.startSessionTimer(); // Start the session timer
			xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<umspay "
					+ "applicationId=\"001030\" "
					+ "terminalVersion=\""+ AppConfig.terminalVersion + "\" "
					+ "terminalModel=\""+ AppConfig.terminalModel + "\" "
					+ "terminalOs=\""+ AppConfig.terminalOs + "\" "
					+ "terminalPhysicalNo=\""+ AppConfig.terminalPhysicalNo + "\" "
					+ "terminalId=\"1.0.0\"" + ">"
					+ "<loginName>" + escapeXml(loginName) + "</loginName>"
					+ "<passWord>" + escapeXml(password) + "</passWord>"
					+ "<imsi>" + AppConfig.imsi + "</imsi>"
					+ "</umspay>";
			try {
				encryptedRequest = Utils.buildSignedMessage(xmlRequest);
			} catch (Exception e) { e.printStackTrace(); }
	}

	// Escapes XML special characters in user input
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

    protected Object doInBackground(Object... params) {
        return executeRequest((Integer[])params);
    }
    protected void onPostExecute(Object result) {
		handleResult((TaskResult) result);
    }
	
	protected TaskResult executeRequest(Integer... params) {		
		HttpPostTask currentRequest = Utils.createApiRequest(AppState.serverUrl, encryptedRequest);
		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
		AppConfig.httpTask = currentRequest;
		AppConfig.taskExecutor.execute(currentRequest);
		// Wait for the response
		int timeOut = 0;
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
		XmlParser.requestCode = PageNames.loginPage;
		UmsResponseHandler responseHandler = (UmsResponseHandler) XmlParser.parseXml(AppConfig.responseXml, new UmsResponseHandler());
		SessionData.result = responseHandler.getResultInfo();
		SessionData.loginInfo = responseHandler.getLoginInfo();

		// Reset request
		AppConfig.responseXml = null;
		return SessionData.result;
	}
	
	protected void handleResult(TaskResult result) {
		// Reset request
		AppConfig.responseXml = null;
		// Check the result
		if (result == null) {
			// Error handling where no response is received from the server after a certain timeout
			AppState.loggedIn = false;
		} 
		else if (result.getCode().equals("0000")) {
			AppState.loggedIn = true;
		} else {
			AppState.loggedIn = false;
		}
		// Launch to the main page
		Intent intent = new Intent(AppState.currentActivity, MainActivity.class);
	    AppState.currentActivity.startActivity(intent);
	    AppState.currentActivity.finish();
	}   
}
