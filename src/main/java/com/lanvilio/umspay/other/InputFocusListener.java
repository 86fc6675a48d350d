/*
 * Toggles the phone field's clear icon as focus changes. The icon shows only when the field gains
 * focus while it holds text; losing focus always hides it.
 */
package com.lanvilio.umspay.other;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.lanvilio.umspay.activity.MainActivity;

public class InputFocusListener implements OnFocusChangeListener
{
	final MainActivity activity;
	
	public InputFocusListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) 
	{
		// This reads the phone field through the activity, not the view argument, so the icon
		// follows that field.
		if(hasFocus)
		{
			if(MainActivity.getPhoneNumberEdit(activity).getText().toString() == null || MainActivity.getPhoneNumberEdit(activity).getText().toString().equals(""))
			{
				MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.GONE);
			}
			else
			{
				MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.GONE);
		}
	}
}
