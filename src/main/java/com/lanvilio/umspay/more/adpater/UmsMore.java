/*
 * Shows a fixed "about us" screen, titled 关于我们, with a back button and a contact button that
 * starts a phone call. Every layout and view is looked up by name through Utils.getResourceId
 * against Utils.rPackageName, so onCreate and onClick must use the same name strings. onCreate and
 * onResume both register this activity in AppState's static fields, and onClick then launches the
 * call through AppState.currentActivity.
 */
package com.lanvilio.umspay.more.adpater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.util.Utils;

/**
 * 关于我们
 */
public class UmsMore extends Activity implements OnClickListener {

	private Button backButton,contactButton;
	private TextView titleText;
	private ImageView logoImage;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_guanyu"));

		AppState.currentActivity = this;
		AppState.appContext = this;

		RelativeLayout titleBar = (RelativeLayout) findViewById(Utils
				.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		// The back button, title and logo are looked up only inside the title bar, so those ids
		// must be children of re_main_log.
		backButton = (Button) titleBar.findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "btn_back"));
		titleText = (TextView) titleBar.findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "top_title"));
		logoImage = (ImageView) titleBar.findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "ig_main_log1"));
		
		backButton.setOnClickListener(this);
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("关于我们");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		
		contactButton=(Button)findViewById(Utils.getResourceId(Utils.rPackageName, "id", "cr_bt_lianxi"));
		contactButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is repeated on resume so AppState points at this screen again after another
		// activity took its place.
		AppState.currentActivity = this;
		AppState.appContext = this;
	}
 
	@Override
	public void onClick(View v) {
		
		// The ids are resolved at runtime, so an if-chain is used instead of a switch.
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "cr_bt_lianxi")) {
			
			Intent intentx = new Intent();
			// ACTION_CALL dials at once instead of opening the dialer.
			intentx.setAction( "android.intent.action.CALL" );
			intentx.setData( Uri.parse( "tel:5550123" ) );
			AppState.currentActivity.startActivity( intentx );
			
		
		}else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {			
			// The default back handling finishes this activity.
			super.onBackPressed();
		}

	}
}
