/*
 * Marks the session active on each tick and expired when the countdown ends, through shared flags
 * that the request tasks read.
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.util.Utils;

public class SessionCountDownTimer extends CountDownTimer {
	
    // Initialize countdown timer
	public SessionCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    
    public void onTick(long millisUntilFinished) {
    	Utils.autoRestartTimer = true;  // Session is still active
    	AppState.statusCode = "0000";    	
    }
    
    public void onFinish() {
    	Utils.autoRestartTimer = false; // Session has expired
    	// "1010" is the status the tasks' handleResult methods check to show the inactivity
    	// dialog.
    	AppState.statusCode = "1010";
    }
}
