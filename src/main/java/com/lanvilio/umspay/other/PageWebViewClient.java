package com.lanvilio.umspay.other;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvilio.umspay.activity.WebViewActivity;

public class PageWebViewClient extends WebViewClient {
	final WebViewActivity activity;

	public PageWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 链接在本页面内打开
		view.loadUrl(url);
		return true;
	}
}
