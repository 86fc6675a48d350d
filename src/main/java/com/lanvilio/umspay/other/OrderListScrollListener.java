/*
 * Touch listener on the order list's ScrollView that loads the next page of orders when a drag
 * ends at the bottom and fewer rows are shown than the server's total. Move events raise the
 * activity's selectedIndex as a drag counter. An up event with a nonzero count resets it and may
 * start a PageQueryTask whose callback is the activity.
 */
package com.lanvilio.umspay.other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;

public class OrderListScrollListener implements View.OnTouchListener {
	final UmsOrderListActivity activity;
	
	public OrderListScrollListener(UmsOrderListActivity activity){
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event){			
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                //获取滚动位置即当有移动的时候+1
                activity.selectedIndex++;
                break;
        }

        //当手指松开时并且滚动了一点位置
        if (event.getAction() == MotionEvent.ACTION_UP && activity.selectedIndex > 0) {
            //重置获取滚动位置
        	activity.selectedIndex = 0;
            int child = 0;
            if (UmsOrderListActivity.getOrderListLayout(activity) != null && UmsOrderListActivity.getOrderListLayout(activity).getChildCount() > 0) {
            	child = UmsOrderListActivity.getOrderListLayout(activity).getChildCount();
            }
            int count = 0;
           	if (SessionData.orderCounter.getTotalCount() != null && !SessionData.orderCounter.getTotalCount().equals("")) {
           		count = Integer.parseInt(SessionData.orderCounter.getTotalCount());
           	}
            if (child < count) {
            	ScrollView sv = (ScrollView) v;	
                //判断滚动条是否处于底部
                if (sv.getChildAt(0).getMeasuredHeight() <= sv.getScrollY() + v.getHeight()) {
                    //才加载
                	AppState.pageCounter = child / 10 + 1;
                	AppState.pageNumber = new StringBuilder(String.valueOf(AppState.pageCounter)).toString();
                    PageQueryTask task = new PageQueryTask(SessionData.loginInfo.getLoginNum(), AppState.pageNumber);
                    task.callback = activity;
			        task.execute(new Integer[0]);
                }
            }
        }
		// Returning false leaves the event to the ScrollView so it still scrolls normally.
		return false;
	}
}
