/*
 * Makes a clicked view act as the swipe screen's back key by calling the activity's onBackPressed.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.swipe.SwipeCardActivity;

public class SwipeCancelListener implements View.OnClickListener{
	final SwipeCardActivity activity;
	public SwipeCancelListener(SwipeCardActivity activity){
		this.activity = activity; 
	}
	
	public void onClick(View View) {
		activity.onBackPressed();
	}
}
