/*
 * Logs a user in and stores the credentials on success. The constructor builds an XML request from
 * the HTML-escaped user name, the already-encrypted password and AppConfig.imsi, then signs it.
 * doRequest posts the message, polls the static AppConfig.responseXml and parses the reply into
 * SessionData.result and SessionData.loginInfo. On code "0000", handleResult marks
 * AppState.loggedIn, saves the data to the "uu_and_mm" preferences and moves on; any other outcome
 * ends in a dialog.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

// 执行登录操作
public class LoginTask extends AsyncTask {
	
	/**
	 * When true, a successful login stores an encrypted copy of password under "mm"; when false,
	 * "mm" is blanked.
	 */
	boolean savePassword;
	/**
	 * password is used only for that stored copy; the request itself carries the separate
	 * encryptedPassword argument.
	 */
	private String password;
	private String userName;
	/**
	 * This is optional. Outside "one" login mode it is called on success if it is set; otherwise
	 * the current activity is finished.
	 */
	public LoginCallback callback;
	
	/**
	 * responseXml holds the signed request that doRequest posts, not a reply, and it stays empty
	 * if signing throws.
	 */
	String requestXml = "", responseXml = "";
	
	public LoginTask(String userName, String encryptedPassword, boolean savePassword, String password){
		
		this.savePassword = savePassword;
		this.password = password;
		this.userName = userName;
		
		Utils.startSessionTimer();
		
		// 登录
		// applicationId固定为001030
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"001030\" "
				+ "terminalVersion=\"" + AppConfig.terminalVersion + "\" "
				+ "terminalModel=\"" + AppConfig.terminalModel + "\" "
				+ "terminalOs=\"" + AppConfig.terminalOs + "\" "
				+ "terminalPhysicalNo=\"" + AppConfig.terminalPhysicalNo + "\" "
				+ "terminalId=\"1.0.0\">" 
				+ "<loginName>" + TextUtils.htmlEncode(userName) + "</loginName>"
				+ "<passWord>" + TextUtils.htmlEncode(encryptedPassword) + "</passWord>"
				+ "<imsi>" + AppConfig.imsi + "</imsi>"
				+ "</umspay>";

		// Only the user name and password pass through TextUtils.htmlEncode, so characters such as
		// < or & in them are escaped; the other values go in unchanged.
		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 执行http请求
	protected TaskResult doRequest(final Integer... params) {

		// When Utils.autoRestartTimer is false nothing is sent, and handleResult falls into its
		// null branch.
		if (!Utils.autoRestartTimer)
			return null;
		
		// 创建http任务
		HttpPostTask localHttpTask = Utils.createApiRequest(AppState.serverUrl, responseXml);
		
		// 保存到全局变量
		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
		// Kept globally so that code clearing AppConfig.httpTask ends the wait loop early.
		AppConfig.httpTask = localHttpTask;
		
		// 执行http请求
		AppConfig.taskExecutor.execute(localHttpTask);
		
		// 轮询返回值，最多约100次，每次间隔400毫秒
		int n = 0;
		// There are at most 101 sleeps of 400 ms, about 40 seconds, and an interrupted sleep still
		// counts toward the limit.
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
			// A rejected reply is cleared so that a later task's loop does not mistake it for its
			// own.
			AppConfig.responseXml = null;
			return null;
		}

		// 激活xml解析器
		XmlParser.requestCode = PageNames.loginPage;
		// requestCode is static and must be set before parseXml; login uses loginPage.
		UmsResponseHandler handler = (UmsResponseHandler) XmlParser.parseXml(
				AppConfig.responseXml, new UmsResponseHandler());
		SessionData.result = handler.getResultInfo();
		// Login details come from the same handler as the result, so both describe the same reply.
		SessionData.loginInfo = handler.getLoginInfo();

		// 无条件清空pendingResponse
		AppConfig.responseXml = null;
		return SessionData.result;
	}
	
	// 响应后的处理
	protected void handleResult(TaskResult result) {

		// 无条件清空pendingResponse
		AppConfig.responseXml = null;
		
		AppState.dismissProgress();
		// Null means sending was disabled, the wait timed out or was abandoned, or the reply was
		// rejected. AppState.statusCode then selects the retry, inactivity or unknown-error
		// dialog.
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
			AppState.loggedIn = true;
			
			SharedPreferences sp = AppState.appContext.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			// The user name is saved on every successful login, whatever savePassword is.
			edit.putString("uu", userName);
			
			// 记住密码
			if(savePassword == true){
				// The stored value is the output of Utils.encryptToString for password, keyed with
				// the bytes of a fixed string literal.
				String mmToStore = Utils.encryptToString(password, "YOUR_24_BYTE_STORAGE_KEY".getBytes());
				edit.putString("mm", mmToStore);
			}else{
				edit.putString("mm", "");
			}
			edit.commit();

			// "one".equals tolerates a null AppState.loginMode. In that mode UmsUser is started
			// and the current activity finished, removing the login screen from the back stack.
			if ("one".equals(AppState.loginMode)) {
				Intent intent = new Intent(AppState.currentActivity, UmsUser.class);
				AppState.currentActivity.startActivity(intent);
				AppState.currentActivity.finish();
			}else{
				if (callback != null)
					callback.call();
				else
					AppState.currentActivity.finish();
			}
			
		} else {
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
