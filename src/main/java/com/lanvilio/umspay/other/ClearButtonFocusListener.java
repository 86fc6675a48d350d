package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.UmsUserMode;

public class ClearButtonFocusListener implements View.OnFocusChangeListener {
final UmsUserMode activity;

public ClearButtonFocusListener(UmsUserMode activity){
    // Save the activity
    this.activity = activity;
}

public void onFocusChange(View view, boolean hasFocus) {
    if(hasFocus){
        // If the text-box has some text, display the Clear button; else make it invisible
        if(!UmsUserMode.getUserNameEdit(activity).getText().toString().equals(""))
        	UmsUserMode.getClearButton(activity).setVisibility(View.VISIBLE);
        else
        	UmsUserMode.getClearButton(activity).setVisibility(View.GONE);
    }
    else {
    	UmsUserMode.getClearButton(activity).setVisibility(View.GONE);
    }
   }
}
