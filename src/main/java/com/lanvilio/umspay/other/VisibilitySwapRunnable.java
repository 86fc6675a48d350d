/*
 * Hides the info layout and shows the show/hide icon on the activity held by an IdleTimerTask. It
 * changes views, so it must run on the UI thread.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

class VisibilitySwapRunnable implements Runnable
{
	final IdleTimerTask holder;
	
	VisibilitySwapRunnable(IdleTimerTask holder) 
	{
		this.holder = holder;
	}
	
	@Override
	public void run() 
	{
		MainActivity.getHideInfoLayout(holder.activity).setVisibility(View.GONE);
		MainActivity.getShowHideInfoIcon(holder.activity).setVisibility(View.VISIBLE);
	}
}
