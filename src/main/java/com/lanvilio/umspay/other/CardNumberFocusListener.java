package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

/**
 * 银行卡号输入框焦点变化: 为空时显示本地卡号列表, 否则显示清除按钮
 */
public class CardNumberFocusListener implements View.OnFocusChangeListener {
	final MainActivity activity;

	public CardNumberFocusListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && MainActivity.getCardNumberEdit(activity).getText().toString().equals("")) {
			MainActivity.showLocalCards(activity);
		} else if (hasFocus) {
			MainActivity.getInputClearIcon(activity).setVisibility(View.VISIBLE);
		} else {
			MainActivity.hideLocalCards(activity);
			MainActivity.getInputClearIcon(activity).setVisibility(View.GONE);
		}
	}
}
