/*
 * Sends a request carrying a login number, a new mobile number and an iphoneMac value, then
 * reports the outcome in a dialog. The constructor builds and signs the XML request. onPreExecute
 * shows a progress dialog, and doInBackground runs doRequest, which posts the message and polls
 * the static AppConfig.responseXml for the reply. onPostExecute then passes the parsed TaskResult
 * to handleResult on the UI thread. Because the wait reads one shared static field, two such tasks
 * running together would see the same reply.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.lanvilio.umspay.util.Utils;

// 执行重置手机操作
public class ChangeMobileTask extends AsyncTask {
	
	/**
	 * reset() is called on this after a successful change with no null check, so it must be
	 * assigned before execute.
	 */
	public InputResettable callback;
	
	/**
	 * responseXml holds the signed form of requestXml, and that is what doRequest posts; if
	 * signing throws, it stays empty.
	 */
	String requestXml = "", responseXml = "";
	
	public ChangeMobileTask(String loginNum, String iphoneNumber, String iphoneMac){
		
		Utils.startSessionTimer();
		
		// 重置手机
		// applicationId固定为003020
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"003020\" "
				+ "terminalVersion=\"" + AppConfig.terminalVersion + "\" "
				+ "terminalModel=\"" + AppConfig.terminalModel + "\" "
				+ "terminalOs=\"" + AppConfig.terminalOs + "\" "
				+ "terminalPhysicalNo=\"" + AppConfig.terminalPhysicalNo + "\" "
				+ "terminalId=\"1.0.0\">" 
				+ "<loginNum>" + loginNum + "</loginNum>"
				+ "<newMobileNumber>" + iphoneNumber + "</newMobileNumber>"
				+ "<mobileMac>" + iphoneMac + "</mobileMac>"
				+ "</umspay>";

		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 执行http请求
	protected TaskResult doRequest(final Integer... params) {

		// When Utils.autoRestartTimer is false nothing is sent, and handleResult takes its null
		// branch.
		if (!Utils.autoRestartTimer)
			return null;
		
		// 创建http任务
		HttpPostTask localHttpTask = Utils.createApiRequest(AppState.serverUrl, responseXml);
		
		// 保存到全局变量
		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
		// Keeping the task in a global lets code that clears AppConfig.httpTask stop the wait loop
		// below.
		AppConfig.httpTask = localHttpTask;
		
		// 执行http请求
		AppConfig.taskExecutor.execute(localHttpTask);
		
		// 轮询返回值，最多约100次，每次间隔400毫秒
		int n = 0;
		// n runs from 0 to 100 before each sleep, so the wait lasts at most 101 sleeps of 400 ms,
		// about 40 seconds. An interrupted sleep still counts as one try.
		while (AppConfig.responseXml == null) {
			// http任务已被清空，放弃等待
			if (AppConfig.httpTask == null) {
				AppConfig.httpTask = null;
				return null;
			}
			
			try {
				if (n <= 100) {
					n++;
					Thread.sleep(400);
				} else
					break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// 如果pendingResponse为空，马上返回
		if (AppConfig.responseXml == null) {
			return null;
		}

		// 校验响应
		if (AppConfig.responseXml != null && !Utils.parseResponse(AppConfig.responseXml)) {
			// A reply rejected by Utils.parseResponse is cleared so that the next task's loop does
			// not take it as its own reply.
			AppConfig.responseXml = null;
			return null;
		}

		// 激活xml解析器
		XmlParser.requestCode = PageNames.ums2ResPage;
		// The static requestCode has to be set before parseXml runs; this task uses ums2ResPage.
		UmsResponseHandler handler = (UmsResponseHandler) XmlParser.parseXml(
				AppConfig.responseXml, new UmsResponseHandler());
		SessionData.result = handler.getResultInfo();

		// 无条件清空pendingResponse
		AppConfig.responseXml = null;
		return SessionData.result;
	}
	
	// 响应后的处理
	protected void handleResult(TaskResult result) {

		// 无条件清空pendingResponse
		AppConfig.responseXml = null;
		
		AppState.dismissProgress();
		// Null covers disabled sending, a timed-out or abandoned wait, and a rejected reply. If
		// AppState.statusCode is "0000", a retry message is shown. If it is "1010", an inactivity
		// message ends with "killapp" when AppState.cerSign is empty and with "returnmerchant"
		// otherwise. Any other code gives an unknown-error message.
		if (result == null) {
			// 如果存在resultCode，区别处理
			if(AppState.statusCode.equals("0000")){
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			}else if(AppState.statusCode.equals("1010")){
				if(AppState.cerSign.equals("")){
					AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				}else{
					AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
				}
			}else{
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		}
		
		else if (result.getCode().equals("0000")) {
			
			// 清空密码
			SharedPreferences sp = AppState.appContext.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
			// commit() writes the blanked "mm" entry synchronously, before the dialog and reset()
			// run.
			Editor edit = sp.edit();
			edit.putString("mm", "");
			edit.commit();
			
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), result.getMessage(), false, "removedialog");
			callback.reset();
		} else {
			// Any code other than "0000" shows the server's message, and the callback is not
			// reset.
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), result.getMessage(), false, "removedialog");
		}
	}
	
	@Override
	protected void onPreExecute() {
		AppState.showProgress("请稍候...");
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleResult((TaskResult) result);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return doRequest((Integer[]) params);
	}
}
