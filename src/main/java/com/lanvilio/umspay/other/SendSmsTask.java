package com.lanvilio.umspay.other;

import android.os.AsyncTask;

import com.lanvilio.umspay.util.Utils;

// 获取短信验证码
public class SendSmsTask extends AsyncTask<Integer, Integer, ResponseBean> {

	String requestXml = "", responseXml = "";

	public SendSmsTask(String mobile, String type) {

		Utils.startSessionTimer();

		// 短信验证码
		// applicationId固定为001040
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"001040\" "
				+ "terminalVersion=\"" + AppConfig.terminalVersion + "\" "
				+ "terminalModel=\"" + AppConfig.terminalModel + "\" "
				+ "terminalOs=\"" + AppConfig.terminalOs + "\" "
				+ "terminalPhysicalNo=\"" + AppConfig.terminalPhysicalNo + "\" "
				+ "terminalId=\"1.0.0\">"
				+ "<mobileNumber>" + mobile + "</mobileNumber>"
				+ "<msgType>" + type + "</msgType>"
				+ "</umspay>";

		try {
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 执行http请求
	@Override
	protected ResponseBean doInBackground(Integer... params) {

		if (!Utils.autoRestartTimer)
			return null;

		HttpPostTask localHttpTask = Utils.createApiRequest(AppState.serverUrl, responseXml);
		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);
		AppConfig.httpTask = localHttpTask;
		AppConfig.taskExecutor.execute(localHttpTask);

		// 轮询返回值，最多约100次，每次间隔400毫秒
		int n = 0;
		while (AppConfig.responseXml == null) {
			if (AppConfig.httpTask == null) {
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

		if (AppConfig.responseXml == null) {
			return null;
		}

		// 校验响应
		if (!Utils.parseResponse(AppConfig.responseXml)) {
			AppConfig.responseXml = null;
			return null;
		}

		XmlParser.requestCode = PageNames.notePage;
		UmsResponseHandler handler = (UmsResponseHandler) XmlParser.parseXml(
				AppConfig.responseXml, new UmsResponseHandler());
		AppConfig.responseXml = null;
		return handler.getMobileMacInfo();
	}

	// 响应后的处理
	@Override
	protected void onPostExecute(ResponseBean result) {
		AppConfig.responseXml = null;
		if (result != null && "0000".equals(result.getRespCode())) {
			SessionData.smsCode = result;
			AppState.smsRequested = true;
		} else {
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "短信验证码获取失败，请重试！", false, "removedialog");
		}
	}
}
