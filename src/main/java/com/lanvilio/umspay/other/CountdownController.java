/*
 * Starts a countdown tied to a button and runs its worker on a separate thread.
 */
package com.lanvilio.umspay.other;

import android.widget.Button;

public class CountdownController {
	private CountdownRunnable runnable;
	Button button = null;
	public void setButton(Button button) {
		this.button = button;
	}
	TimeHandler handler;
	
	public void startCountdown(Button button) {
		// The shared flag is cleared before the handler and worker are created.
		AppConfig.countdownFinished = false;
		setButton(button);
		handler = new TimeHandler(this);
		runnable = new CountdownRunnable(this);
		new Thread(runnable).start();
	}
}
