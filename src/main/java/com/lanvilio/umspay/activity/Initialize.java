package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.InitTask;
import com.lanvilio.umspay.util.Utils;

/**
 * 插件入口: 商户以transId、chrCode、cerSign、merchantId启动, 无订单时进入用户模式
 */
public class Initialize extends Activity {
	public static TextView statusText;
	public static TextView orderCheckText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.rPackageName = getPackageName();
		AppState.currentActivity = this;
		AppState.appContext = this;
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_initialize"));
		statusText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_status"));
		orderCheckText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_ordercheck"));

		// 网关地址(配置项)
		AppState.serverUrl = getString(Utils.getResourceId(Utils.rPackageName, "string", "umspay_server_url"));
		AppState.transId = getExtra("transId");
		AppState.chrCode = getExtra("chrCode");
		AppState.cerSign = getExtra("cerSign");
		AppState.merchantId = getExtra("merchantId");
		new InitTask().execute(new Integer[0]);
	}

	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}
}
