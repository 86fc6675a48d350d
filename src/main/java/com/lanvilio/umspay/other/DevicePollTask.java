/*
 * Timer job for SwipeCardActivity: when the activity is not waiting for a card and its driver
 * reports a device present, it opens SelectDriverActivity and closes the current screen; otherwise
 * it cancels the activity's timeout timer.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;

import com.lanvilio.umspay.swipe.SelectDriverActivity;
import com.lanvilio.umspay.swipe.SwipeCardActivity;

import java.util.TimerTask;

public class DevicePollTask extends TimerTask {
	final SwipeCardActivity activity;
	public DevicePollTask(SwipeCardActivity activity){
		this.activity = activity;
	}
	public void run(){
		if(!activity.waitingForCard && SwipeCardActivity.getDriver(activity).isDevicePresent()){
			Intent intent = new Intent(activity, SelectDriverActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}else{
			SwipeCardActivity.getTimeoutTimer(activity).cancel();
		}
	}
}
