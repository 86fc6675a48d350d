/*
 * Shows the Clear button of a UmsUserMode screen while its user-name field holds text, and hides
 * it when the field is empty, checked again on every text change.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.UmsUserMode;

public class ClearButtonTextWatcher implements TextWatcher{
final UmsUserMode activity;

public ClearButtonTextWatcher(UmsUserMode activity) {
	
	this.activity = activity;
}

public void onTextChanged(CharSequence s, int start, int before, int count) 
{
	// Reads the field itself rather than s; GONE also frees the button's layout space.
	if(UmsUserMode.getUserNameEdit(activity).getText().toString().equals(""))
		// No text in the text-box, so hide the Clear button
		UmsUserMode.getClearButton(activity).setVisibility(View.GONE);
	else
		// Show the Clear button
		UmsUserMode.getClearButton(activity).setVisibility(View.VISIBLE);
}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
