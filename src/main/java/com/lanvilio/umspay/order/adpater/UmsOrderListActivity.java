/*
 * Shows the order-query screen: it builds one OrderItemView row per entry of
 * UmsResponseHandler.orderInfos inside a vertical layout and shows an empty-list label when there
 * are none. Later rows come from UmsResponseHandler.orderInfoList through refreshList, the
 * Callback method, which only appends. The scroll view's touches go to an OrderListScrollListener
 * built with this activity. The screen registers itself in the shared AppState so that app-wide
 * helpers work against it while it is visible.
 */
package com.lanvilio.umspay.order.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.Callback;
import com.lanvilio.umspay.other.OrderFields;
import com.lanvilio.umspay.other.OrderItemView;
import com.lanvilio.umspay.other.OrderListScrollListener;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

public class UmsOrderListActivity extends Activity implements OnClickListener, Callback {

	private Button backButton;
	private TextView titleText;
	private ImageView logoImage; 
	private ScrollView scrollView;
	private LinearLayout orderListLayout;
	private TextView emptyOrderText;
	
	
	public int selectedIndex = 0;

	@Override
    public void onCreate(Bundle savedInstance)
    {
		super.onCreate(savedInstance);
		// Android only accepts window features before content is set, so this call must stay ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layouts and ids are resolved by name at runtime through Utils.getResourceId, so each
		// string here must match a resource name in the package given by Utils.rPackageName.
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_orderlist"));
		// Shared state read by other code, such as the dialog and progress helpers; onResume sets
		// it again.
		AppState.currentActivity = this;
		AppState.appContext = this;

		RelativeLayout uiLayout = (RelativeLayout) UmsOrderListActivity.this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		backButton = (Button) uiLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		titleText = (TextView) uiLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		logoImage = (ImageView) uiLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1"));		
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("交易查询");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		
		orderListLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "list_Layout"));
		emptyOrderText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order"));
		
		// The empty label depends only on the size of orderInfos when the screen is created;
		// refreshList never hides or shows it.
		int len = UmsResponseHandler.orderInfos.size();
		if(len == 0)
		{
			emptyOrderText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyOrderText.setVisibility(View.GONE);
		}
		
		for(int i = 0; i < len; i++)
		{	
			// Each row is attached to the layout before its data is set, and it receives i, its
			// position in orderInfos and in the layout.
			OrderItemView oiv = new OrderItemView(this);
			orderListLayout.addView(oiv);
			oiv.setOrderData(((OrderFields) UmsResponseHandler.orderInfos.get(i)).getOrderId(), 
							((OrderFields) UmsResponseHandler.orderInfos.get(i)).getOrderTime(), 
							((OrderFields) UmsResponseHandler.orderInfos.get(i)).getMerchantName(), 
							((OrderFields) UmsResponseHandler.orderInfos.get(i)).getAmount(), 
							((OrderFields) UmsResponseHandler.orderInfos.get(i)).getRemark(), 
							((OrderFields) UmsResponseHandler.orderInfos.get(i)).getStatus(),
							i);
		}
		
		scrollView = (ScrollView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "sv_layout"));
		scrollView.setOnTouchListener(new OrderListScrollListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Another screen may have replaced these shared references while this one was paused, so
        // they point back here whenever the screen returns to the front.
        AppState.currentActivity = this;
        AppState.appContext = this;	
	}

	
	@Override  
    public void onBackPressed() 
	{                
		if(AppState.activityStack.size() > 0)
		{
			super.onBackPressed();
			return;
		}
		else
		{
			super.onBackPressed();
			return;
		}
    }
	
	/**
	 * Dispatch compares the clicked view's id with ids looked up by name; user1 and user4 open
	 * another screen and finish this one, so it leaves the back stack.
	 */
	public void onClick(View v)
	{
		if(v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "user1"))
		{				
			Intent intent = new Intent(this, UmsUser.class);
        	startActivity(intent);
        	finish();
		} 
		else if(v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "user4"))
		{				
			Intent intent = new Intent(this, UmsMore.class);
        	startActivity(intent);
        	finish();
		} 
		else if(v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back"))
		{
			// Calls the base back handling directly, so the back button does what the system back
			// key does.
			super.onBackPressed();
		}
	}

	/**
	 * Appends rows without clearing earlier ones, and each new row's index is its position in the
	 * layout after being added; with 10 rows already shown, the first appended row gets 10, the
	 * next 11.
	 */
	@Override
	public void refreshList()
	{
		for(int i = 0; i < UmsResponseHandler.orderInfoList.size(); i++)
		{	
			OrderItemView oiv = new OrderItemView(this);
			orderListLayout.addView(oiv);
			oiv.setOrderData(((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getOrderId(), 
							((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getOrderTime(), 
							((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getMerchantName(), 
							((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getAmount(), 
							((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getRemark(), 
							((OrderFields) UmsResponseHandler.orderInfoList.get(i)).getStatus(),
							orderListLayout.getChildCount() - 1);
		}		
	}
	
	/**
	 * Static accessor that lets code holding the activity reach its row container.
	 */
	public static LinearLayout getOrderListLayout(UmsOrderListActivity UmsOrderListActivity)
	{
		return UmsOrderListActivity.orderListLayout;
	}
}
