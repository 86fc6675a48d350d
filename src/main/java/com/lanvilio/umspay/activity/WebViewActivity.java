/*
 * Shows one fixed web page in a WebView without a title bar, taking the layout and its views by
 * resource name through Utils. Page events go to PageWebViewClient, and the layout's back button
 * gets a BackClickListener.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanvilio.umspay.other.BackClickListener;
import com.lanvilio.umspay.other.PageWebViewClient;
import com.lanvilio.umspay.util.Utils;

/**
 * 查看网页
 */
public class WebViewActivity extends Activity {
	private Button backButton;
	private WebView webView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_webview"));
		
		//获取控件
		webView = (WebView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "webview"));
		
		RelativeLayout reLayout = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		backButton = (Button) reLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		
		webView.setWebViewClient(new PageWebViewClient(this));
		// JavaScript is enabled before loadUrl, so scripts on the first page can run.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl("http://www.paysite.example/Info/1113148");
		
		//设置后退监听器
		backButton.setOnClickListener(new BackClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The back key walks the WebView history first: after two loaded pages, one press returns
		// to the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
		}
		// With no earlier page, the default back handling runs.
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns null if called before the activity's onCreate has run.
     */
    public static WebView getWebView(WebViewActivity activity) {
    	return activity.webView;
    }
}
