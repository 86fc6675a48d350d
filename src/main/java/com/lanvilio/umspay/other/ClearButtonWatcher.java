/*
 * Shows the account field's clear button while the field holds text and hides it while it is
 * empty. The check runs on each text change, so the button follows every edit.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class ClearButtonWatcher implements TextWatcher
{
	final MainActivity activity;
	
	public ClearButtonWatcher(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
		// This reads the account field through the activity, not the arg0 text, so the button
		// follows that field whichever text changed.
		if (MainActivity.getAccountEdit(activity).getText().toString().equals("")) 
		{
			MainActivity.getClearAccountButton(activity).setVisibility(View.GONE);
		} else 
		{
			MainActivity.getClearAccountButton(activity).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	}

}
