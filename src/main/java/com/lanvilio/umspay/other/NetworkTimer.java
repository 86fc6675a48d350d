/*
 * While counting down, each tick sets Utils.autoRestartTimer true and AppState.statusCode to
 * "0000". On expiry it sets the flag false and the status to "1010".
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.util.Utils;

public class NetworkTimer extends CountDownTimer {

	public NetworkTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		Utils.autoRestartTimer = false;
		AppState.statusCode = "1010";
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Utils.autoRestartTimer = true;
		AppState.statusCode = "0000";
	}

}
