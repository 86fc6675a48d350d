package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.util.Utils;

import java.util.ArrayList;

/**
 * 支持的银行
 */
public class SustainBankList extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_sustainbanklist"));
		AppState.currentActivity = this;
		AppState.appContext = this;
		RelativeLayout titleBar = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		Button backButton = (Button) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		TextView titleText = (TextView) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("支持银行");
		titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1")).setVisibility(View.GONE);

		ArrayList<String> banks = new ArrayList<String>();
		for (int i = 0; i < UmsResponseHandler.bankNames.length && UmsResponseHandler.bankNames[i] != null; i++) {
			banks.add(UmsResponseHandler.bankNames[i]
					+ "  信用卡:" + ("1".equals(UmsResponseHandler.creditCards[i]) ? "支持" : "不支持")
					+ "  借记卡:" + ("1".equals(UmsResponseHandler.debitCards[i]) ? "支持" : "不支持"));
		}
		ListView bankList = (ListView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "lv_banks"));
		bankList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, banks));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
