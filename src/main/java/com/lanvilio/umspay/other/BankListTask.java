/*
 * Fetches the user's bank card list as an AsyncTask. The constructor starts the session timer,
 * records the login number, clears cached card details, and builds and signs the XML request.
 * fetchBankList runs in the background: it hands the request to a TaskExecutor, polls the shared
 * static AppConfig.responseXml, and parses the reply into SessionData.result. handleBankListResult
 * then runs on the UI thread, dismisses the progress shown by onPreExecute, and either shows an
 * error, runs the callback or opens the bank list screen.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.util.Utils;

public class BankListTask extends AsyncTask {
	/**
	 * When set, a successful result runs onDone once and then clears this field instead of opening
	 * UmsBankListActivity.
	 */
	public BankListCallback callback;
	String xmlRequest = "";
	String encryptedRequest = "";
    String extraInfo = "";
	
	
    public BankListTask(String loginNum) {
    	
        Utils.startSessionTimer();
        CardSelectionState.loginNum = loginNum;
        UmsResponseHandler.cardDetails.clear();

        xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                   + "<umspay applicationId=\"004030\" terminalVersion=\"" + AppConfig.terminalVersion + "\" terminalModel=\"" + AppConfig.terminalModel + "\" terminalOs=\"" + AppConfig.terminalOs + "\" terminalPhysicalNo=\"" + AppConfig.terminalPhysicalNo + "\" terminalId=\"1.0.0" + "\">" + "<loginNum>"     + loginNum + "</loginNum>"    + "</umspay>";

        try {
            encryptedRequest = Utils.buildSignedMessage(xmlRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    
	protected TaskResult fetchBankList(Integer...noparams){
		TaskResult result = null;
		// When Utils.autoRestartTimer is false, no request is sent and null is returned.
		if(Utils.autoRestartTimer){

			HttpPostTask hpost = Utils.createApiRequest(AppState.serverUrl, encryptedRequest);

			AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
			AppConfig.httpTask = hpost;
			AppConfig.taskExecutor.execute(hpost);

			// 轮询等待响应, 最多约 100 次, 每次 400ms
			int k = 0;
			while (AppConfig.responseXml == null) {
				if (AppConfig.httpTask != null) {
					try {
						if (k <= 100) {
							++k;
							Thread.sleep(400);
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					AppConfig.httpTask = null;
					return null;
				}
			}

			if (AppConfig.responseXml == null)
				return null;

			if (AppConfig.responseXml != null) {
				if (!Utils.parseResponse(AppConfig.responseXml)) {
					AppConfig.responseXml = null;
					return null;
				}
			}
			XmlParser.requestCode = PageNames.bankListPage;
			UmsResponseHandler tempHandler = new UmsResponseHandler();
			tempHandler = (UmsResponseHandler) XmlParser.parseXml(AppConfig.responseXml, tempHandler);
			SessionData.result = tempHandler.getResultInfo();
			// Cleared so that the next fetch's wait loop, which exits as soon as responseXml is
			// non-null, does not read this response.
			AppConfig.responseXml = null;
			
			result = SessionData.result;
		}
		return result;
	}

	protected void handleBankListResult(TaskResult result){
		AppConfig.responseXml = null;
		AppState.dismissProgress();
		// A null result is explained by AppState.statusCode. "0000" shows a network timeout
		// dialog. "1010" shows an inactivity dialog that kills the app when cerSign is empty and
		// returns to the merchant otherwise. Any other code shows an unknown error.
		if(result == null){
			if (AppState.statusCode.equals("0000")) {
        		AppState.showDialog(Utils.getResourceId(Utils.rPackageName,"layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
        		return;
        	}
        	
        	if (AppState.statusCode.equals("1010")) {
        		if (AppState.cerSign.equals("")) {
        			AppState.showDialog(Utils.getResourceId(Utils.rPackageName,"layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
        		} else {
        			AppState.showDialog(Utils.getResourceId(Utils.rPackageName,"layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
        		}
        		return;
        	}
        	
        	AppState.showDialog(Utils.getResourceId(Utils.rPackageName,"layout", "umspay_dialog_yn"), "未知错误！", false, "removedialog");
			
		}else{
			if ("0000".equals(result.getCode())) {
				if(callback!=null){
					callback.onDone();
					callback = null;
				}else{
					Intent intent = new Intent(AppState.currentActivity,UmsBankListActivity.class);
	                AppState.currentActivity.startActivity(intent);
				}
            }else{
            	// A result code other than "0000" only shows a short toast asking the user to
            	// retry.
            	Toast.makeText(AppState.appContext, "获取银行卡列表失败,请重试", Toast.LENGTH_SHORT).show();
            }

		}
	}

	

	@Override
	protected void onPreExecute() {
		AppState.showProgress("请稍候...");
	}

	@Override
	protected void onPostExecute(Object result) {
		handleBankListResult((TaskResult)result);
	}

	@Override
	protected Object doInBackground(Object... params) {		
		return fetchBankList((Integer[])params);
	}

}
