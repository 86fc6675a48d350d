/*
 * Shows the account field's clear button only while that field has focus and holds text; otherwise
 * hides it with INVISIBLE, which keeps its layout space.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

/**
 *	焦点变化时, 相关操作
 */
public class FocusClearListener implements View.OnFocusChangeListener {
	final MainActivity activity;
	public FocusClearListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v,boolean hasFocus)
	{
		if (hasFocus && !MainActivity.getAccountEdit(activity).getText().toString().equals("")) {
			MainActivity.getClearAccountButton(activity).setVisibility(View.VISIBLE);
		} else {
			MainActivity.getClearAccountButton(activity).setVisibility(View.INVISIBLE);
		}
	}
	
}
