/*
 * Sends one card-unbind request for a login number and card number, then applies the reply to the
 * card list. The constructor builds the request XML and signs it through Utils.buildSignedMessage.
 * doInBackground posts the request through an HttpPostTask and polls the shared
 * AppConfig.responseXml until a reply arrives or time runs out. It then parses the reply into a
 * TaskResult stored in SessionData.result. handleResult removes the card and notifies listener on
 * success, or otherwise shows an error dialog; listener must be set before execute.
 */
package com.lanvilio.umspay.other;

import android.os.AsyncTask;
import android.view.View;

import com.lanvilio.umspay.util.Utils;

public class XmlRequestTask extends AsyncTask<Integer, Object, TaskResult> {
	private String requestXml="";
	private String responseXml ="";
	public ViewClickListener listener;
	private View view ;
	private int position;
	
	/**
	 * bankName goes into the loginNum element and numCard into pan. If signing throws, the
	 * exception is only printed and responseXml stays empty.
	 */
	public XmlRequestTask(String bankName, String numCard, int position2, View v) {
		position = position2;
		view = v;
		Utils.startSessionTimer();
		requestXml = new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<umspay applicationId=\"").append("004040").append("\" terminalVersion=\"").append(AppConfig.terminalVersion).append("\" terminalModel=\"").append(AppConfig.terminalModel).append("\" terminalOs=\"").append(AppConfig.terminalOs).append("\" terminalPhysicalNo=\"").append(AppConfig.terminalPhysicalNo).append("\" terminalId=\"").append("1.0.0").append("\">").append("<loginNum>").append(bankName).append("</loginNum>").append("<pan>").append(numCard).append("</pan>").append("</umspay>").toString();
		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected TaskResult doInBackground(Integer... params) {
		
		// When Utils.autoRestartTimer is false, nothing is sent and null is returned, which
		// handleResult treats as a failure.
		if (Utils.autoRestartTimer) {
			
			HttpPostTask taskHTTPPost = Utils.createApiRequest(AppState.serverUrl, responseXml);			
			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
			AppConfig.httpTask = taskHTTPPost;
			AppConfig.taskExecutor.execute(taskHTTPPost);
			// Each pass with count up to 100 increments it and sleeps 400 ms, so the wait ends
			// after at most 101 sleeps, about 40.4 s. Clearing AppConfig.httpTask elsewhere ends
			// the wait early with null.
			int count = 0;
			while (AppConfig.responseXml == null) {
				if (AppConfig.httpTask == null) {
					AppConfig.httpTask = null;
					return null;
				}
				try {
					if (count <= 100) {
						count++;						
						Thread.sleep(400);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (AppConfig.responseXml == null) {
				return null;
			}
			
            if(AppConfig.responseXml != null){
				// A reply rejected by Utils.parseResponse is cleared from the shared field, so a
				// later request's loop does not treat it as its own.
				boolean checkResult =Utils.parseResponse(AppConfig.responseXml);
				if (!checkResult) {
					AppConfig.responseXml = null;
					return null;
				}
			}  
            
			XmlParser.requestCode = PageNames.ums2ResPage;
			UmsResponseHandler UmsResponseXmlHandler = (UmsResponseHandler)XmlParser.parseXml (AppConfig.responseXml, new UmsResponseHandler());
			TaskResult Result = UmsResponseXmlHandler.getResultInfo(); 
			SessionData.result = Result;
			// Clearing the shared field after parsing makes the next request's loop wait for a
			// fresh reply.
			AppConfig.responseXml = null;
			return SessionData.result;
		}
		return null;		
		
	}
	
	@Override
	protected void onPreExecute() {
		AppState.showProgress("请稍候...");
	}
	
	@Override
	protected void onPostExecute(TaskResult result) {
		handleResult(result);
	}
	
	/**
	 * The shared reply and the progress indicator are cleared before any branch, so every outcome
	 * ends with the indicator dismissed.
	 */
	protected void handleResult(TaskResult result) {
		AppConfig.responseXml = null;
		AppState.dismissProgress();
		// A null result is classified by AppState.statusCode. "0000" and unknown codes get a
		// dismissible dialog. "1010" gets the killapp action when cerSign is empty and
		// returnmerchant otherwise.
		if (result == null) {
			if (AppState.statusCode.equals("0000")) {
				AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			} else	if (AppState.statusCode.equals("1010")) {
				if (AppState.cerSign.equals("")) {
					AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				} else {
					AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
				}	
			} else {
				AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		} else {
			// Only code "0000" removes the entry at position from UmsResponseHandler.cardDetails
			// and passes the stored row view to listener; any other code shows the server's
			// message.
			if (result.getCode().equals("0000")) {
				UmsResponseHandler.cardDetails.remove(position);
				listener.onCardRemoved(view);	
			} else {
				AppState.showDialog(Utils.getResourceId (Utils.rPackageName,"layout","umspay_dialog_yn"), result.getMessage(), false, "removedialog");
			}	
		}
	}
}
