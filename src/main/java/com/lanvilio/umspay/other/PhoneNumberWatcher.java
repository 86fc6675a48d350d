package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class PhoneNumberWatcher implements TextWatcher {
	final MainActivity activity;

	public PhoneNumberWatcher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 有内容时才显示清除按钮
		MainActivity.getInputClearPhoneIcon(activity).setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
