/*
 * Runs a once-a-second countdown on a background thread, sending each remaining value in a Message
 * to the controller's handler until the shared AppConfig.countdownFinished flag is set.
 */
package com.lanvilio.umspay.other;

import android.os.Bundle;
import android.os.Message;

public class CountdownRunnable implements Runnable {
	final CountdownController controller;
	public CountdownRunnable(CountdownController controller) {
		this.controller = controller;
	}
	
	public void run() {		
		int i = 0;
		Message m ;
		while (!AppConfig.countdownFinished) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) { e.printStackTrace(); }
			m = new Message();
			Bundle mB = new Bundle();	
			// i runs from 0 to 58, sending 59 down to 1; the sixtieth tick ends the loop and
			// restores countdownValue to 59.
			if (i < 59) {
				int t = 59 - i;
				AppConfig.countdownValue = t;
				mB.putString("time", ""+t);
				i++;
			} else {
				// Countdown finished
				AppConfig.countdownFinished = true;
				// Enable button (TimeHandler does it on the main thread)
				mB.putBoolean("enabled", true);
				mB.putString("time", "获取");
				AppConfig.countdownValue = 59;
			} 
			m.setData(mB);
			controller.handler.sendMessage(m);	
		}
	}
}
