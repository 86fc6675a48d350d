/*
 * Sends a change-password request and reports the outcome in a dialog. The constructor builds the
 * request XML with escaped values and signs it right away; doInBackground posts the signed text
 * through a TaskExecutor and polls the static AppConfig.responseXml, which is filled in elsewhere,
 * until it arrives, the shared httpTask is cleared, or the wait runs out. A reply that passes
 * Utils.parseResponse is parsed into a TaskResult and stored in SessionData.result. On the UI
 * thread, handleResponse closes the progress indicator and picks a dialog from the result code, or
 * from AppState.statusCode when no result came back.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.util.Utils;

public class ChangePasswordTask extends AsyncTask<Integer, Integer, TaskResult>
{
	String requestXml = "";
	/**
	 * Despite the name, this holds the signed request from buildSignedMessage, which is the body
	 * that gets posted, not the server's reply.
	 */
	String responseXml = "";

	/**
	 * Must be set before the task finishes with code 0000, because success calls clearInputs on
	 * it.
	 */
	public DoneCallback callback;

	public ChangePasswordTask(String loginNum, String password, String newPassword, String mobileMac) {

    	Utils.startSessionTimer();
		
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<umspay applicationId=\"003010\" terminalVersion=\"" + AppConfig.terminalVersion + "\" terminalModel=\"" + AppConfig.terminalModel + "\" terminalOs=\"" + AppConfig.terminalOs + "\" terminalPhysicalNo=\"" + AppConfig.terminalPhysicalNo + "\" terminalId=\"" + "1.0.0" + "\">" +
		"<loginNum>" + escapeXml(loginNum) + "</loginNum>" +
		"<oldPassWord>" + escapeXml(password) + "</oldPassWord>" +
		"<newPassWord>" + escapeXml(newPassword) + "</newPassWord>" +
		"<mobileMac>" + escapeXml(mobileMac) + "</mobileMac>" +
		"</umspay>";
		
		try {
			// If signing throws, the exception is only printed and the field keeps its initial
			// value, which doInBackground posts anyway.
			responseXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the five XML special characters with entities, so a&b becomes a&amp;b; a null value
	 * goes through String.valueOf and becomes the text null.
	 */
	private static String escapeXml(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	protected void onPreExecute()
	{
		AppState.showProgress("请稍候...");
	}
	
	@Override
	protected TaskResult doInBackground(Integer... params) 
	{
		// When this flag is off nothing is sent, and the null result leads handleResponse to
		// choose a dialog from AppState.statusCode.
		if(Utils.autoRestartTimer)
    	{
    		HttpPostTask pendingRequest = Utils.createApiRequest(AppState.serverUrl, responseXml);
    		
    		AppConfig.taskExecutor = new TaskExecutor(AppState.appContext);   		
    		AppConfig.httpTask = pendingRequest;
    		AppConfig.taskExecutor.execute(pendingRequest);
    		
    		// Poll for the response, giving up after about 40 seconds
    		int cnt = 0;
    		while(AppConfig.responseXml == null)
    		{
    			// Code elsewhere can set the shared httpTask to null while this thread waits,
    			// which ends the wait at once with a null result.
    			if(AppConfig.httpTask == null)
    			{
    				AppConfig.httpTask = null;
    				return null;
    			}
    			
    			try
    			{
    				// cnt grows before each sleep, so up to 101 sleeps of 400 ms happen, and an
    				// interrupted sleep still counts toward that limit.
    				if(cnt <= 100)
        			{
	    				cnt++;
	    				Thread.sleep(400);
    				}
    				else
    				{
    					break;
    				}
    			}
    			catch(InterruptedException ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    		
    		if(AppConfig.responseXml == null)
    		{
    			return null;
    		}
    		
    		if(AppConfig.responseXml != null)
    		{
				// A reply that fails this check is discarded so that a later request does not read
				// it.
				if(!Utils.parseResponse(AppConfig.responseXml))
				{
					AppConfig.responseXml = null;
					return null;
	    		}
    		}
    		
			XmlParser.requestCode = PageNames.ums2ResPage;
	        UmsResponseHandler handler = (UmsResponseHandler) XmlParser.parseXml(AppConfig.responseXml, new UmsResponseHandler());	     					
			SessionData.result = handler.getResultInfo();
			// The shared reply slot is cleared after use; the next request's polling loop waits
			// for it to become non-null again.
			AppConfig.responseXml = null;
			return SessionData.result;
    	}
    	else
    	{
    		return null;
    	}
	}
	
	@Override
	protected void onPostExecute(TaskResult result)
	{
		handleResponse(result);
	}
	
	protected void handleResponse(TaskResult result)
	{
		// Also cleared here, so the slot is empty on every path, including the early null returns.
		AppConfig.responseXml = null;
		AppState.dismissProgress();		
		if(result == null)
		{
			// With no result, status 0000 is shown as a network timeout; 1010 is treated as an
			// expired session, and whether cerSign is empty chooses between the killapp and
			// returnmerchant dialog actions.
			if(AppState.statusCode.equals("0000"))
			{
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			}
			else if(AppState.statusCode.equals("1010"))
	    	{
	    		if(AppState.cerSign.equals(""))
	        	{
	    			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
	        	}
	        	else
	        	{
	        		AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
	        	}
	    	}
			else
			{
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		}
		else
		{
			if(result.getCode().equals("0000"))
			{
				// On success the mm entry in the private uu_and_mm preferences is overwritten with
				// an empty string before the inputs are cleared.
				SharedPreferences userData = AppState.appContext.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);			
				SharedPreferences.Editor editor = userData.edit();
				editor.putString("mm", "");
				editor.commit();
				
				callback.clearInputs();
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"),result.getMessage(), false, "removedialog");
			}
			else
			{
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"),result.getMessage(), false, "removedialog");
			}
		}
	}
}
