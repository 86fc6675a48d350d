/*
 * Timer task that, when fired on the timer's thread, posts a VisibilitySwapRunnable to the
 * activity's UI thread.
 */
package com.lanvilio.umspay.other;

import com.lanvilio.umspay.activity.MainActivity;

import java.util.TimerTask;

public class IdleTimerTask extends TimerTask
{
    final MainActivity activity;
    public IdleTimerTask(MainActivity activity) {
    	super();
    	this.activity = activity;
    }
    
    @Override
    public void run()
    {
        activity.runOnUiThread(new VisibilitySwapRunnable(this));
    }
}
