/*
 * Drives the resend countdown on the SMS button of a UmsInputPayActivity. Each tick blocks
 * resending and shows one second fewer. Finishing restores the label, resets the counter to 60 and
 * allows resending again.
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.activity.UmsInputPayActivity;

public class CodeCountDownTimer extends CountDownTimer {
	final UmsInputPayActivity activity;
	// 启动倒计时，每个间隔回调onTick
	public CodeCountDownTimer(UmsInputPayActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}
	@Override
	public void onTick(long millisUntilFinished) {
		UmsInputPayActivity.setCanResend(activity, false);
		// The counter counts ticks rather than using millisUntilFinished, so with a 1000 ms
		// interval 60 shows as 59 after the first tick.
		UmsInputPayActivity.setCountdownSeconds(activity, UmsInputPayActivity.getCountdownSeconds(activity) - 1);
		UmsInputPayActivity.getRefreshSmsButton(activity).setText("" + UmsInputPayActivity.getCountdownSeconds(activity));
	}
	@Override
	public void onFinish() {
		UmsInputPayActivity.getRefreshSmsButton(activity).setText("获取");
		UmsInputPayActivity.setCountdownSeconds(activity, 60);
		UmsInputPayActivity.setCanResend(activity, true);
	}
}
