package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.WebViewActivity;

public class BackClickListener implements View.OnClickListener {
	final WebViewActivity activity;

	public BackClickListener(WebViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// 有历史页面时后退, 否则关闭
		if (WebViewActivity.getWebView(activity).canGoBack()) {
			WebViewActivity.getWebView(activity).goBack();
		} else {
			activity.finish();
		}
	}
}
