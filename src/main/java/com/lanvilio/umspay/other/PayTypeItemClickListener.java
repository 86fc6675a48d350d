package com.lanvilio.umspay.other;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;

import com.lanvilio.umspay.activity.MainActivity;

/**
 * 支付方式下拉列表: 0 银行卡号支付, 1 刷卡支付
 */
public class PayTypeItemClickListener implements OnItemClickListener {
	final MainActivity activity;
	final PopupWindow popupWindow;

	public PayTypeItemClickListener(MainActivity activity, PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			MainActivity.resetCardInput(activity);
		} else {
			MainActivity.refreshLogin(activity);
		}
		MainActivity.getPaytypeButton(activity).setText(MainActivity.getPayTypes(activity)[position]);
		popupWindow.dismiss();
	}
}
