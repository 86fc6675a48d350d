/*
 * Lets the user pick one of two card-reader drivers and then hands off to SwipeCardActivity. A
 * click on either radio option sets AppState.selectedDriver to 1 or 2 and writes it as a string to
 * the "vpay_pluginSerialNo_info" preferences, which SwipeCardActivity reads in its onCreate. It
 * then opens that screen and finishes. Like SwipeCardActivity, it pushes itself onto
 * AppState.activityStack, which onBackPressed uses to close the whole flow.
 */
package com.lanvilio.umspay.swipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.util.Utils;

public class SelectDriverActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_selectdriver"));
		firstRadio = (RadioButton)findViewById(Utils.getResourceId(Utils.rPackageName, "id", "radioButton3"));
		secondRadio = (RadioButton)findViewById(Utils.getResourceId(Utils.rPackageName, "id", "radioButton4"));
		firstRadio.setOnClickListener(this);
		secondRadio.setOnClickListener(this);
		AppState.currentActivity = this;
		AppState.appContext = this;
		AppState.activityStack.add(AppState.currentActivity);
	}

	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "radioButton3")) {
			AppState.selectedDriver = 1;
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "radioButton4")) {
			AppState.selectedDriver = 2;
		}
		// commit() writes synchronously, so the choice is stored before the next screen reads it.
		// Only the two radio buttons have this listener, so the stored string is "1" or "2".
		AppState.appContext.getSharedPreferences("vpay_pluginSerialNo_info", MODE_PRIVATE).edit().putString("vpay_pluginSerialNo", String.valueOf(AppState.selectedDriver))
				.commit();
		Intent openSwipeCard = new Intent(this, SwipeCardActivity.class);
		startActivity(openSwipeCard);
		finish();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super has already finished this screen. The loop then finishes every registered
		// activity, and clearing the list keeps finished ones from being finished again by a later
		// back press.
		for(int i = 0; i < AppState.activityStack.size(); i++){
			((Activity)AppState.activityStack.get(i)).finish();
		}
		AppState.activityStack.clear();
	}
	
	/**
	 * Option selecting the first swipe driver
	 * */
	private RadioButton firstRadio;

	/**
	 * Option selecting the second swipe driver
	 * */
	private RadioButton secondRadio;

}
