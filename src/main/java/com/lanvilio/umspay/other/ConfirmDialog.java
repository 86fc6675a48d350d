/*
 * Shows a confirmation message and reacts to its buttons according to an action string fixed at
 * construction. onCreate sets the layout and message. When an action is present, it also shows
 * either the single- or the double-button group, wires the three buttons and labels bt_no2 to
 * match the action. onClick branches first on which button was pressed, then on the action. The
 * outcomes are starting the unbind or bank-list request, deleting a saved card from MainActivity's
 * static lists, or recording a result code and message, building the pay-result XML and closing
 * the app.
 */
package com.lanvilio.umspay.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    Context context;
    int layoutId;
    /**
     * Index that the "del" action removes from both of MainActivity's card lists.
     */
    int position;
    private String message = "";
    /**
     * true shows the "shuang" group and hides "dan"; false does the reverse.
     */
    private boolean doubleButtons = true;
    private String action;
    TextView messageText;
    private Button yesButton;
    private Button noButton1;
    private Button noButton2; 
    
	public ConfirmDialog(Context context, int theme, int layoutId, String message, boolean doubleButtons, String action) {
		super(context, theme);
		this.context = context;
		this.layoutId = layoutId;
		this.message = message;
		this.doubleButtons = doubleButtons;
		this.action = action;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        messageText = (TextView)findViewById(Utils.getResourceId(Utils.rPackageName,"id","tv_tishi"));
        messageText.setText(message);
		// With a null action only the message is set and no button gets this listener, so onClick,
		// which calls action.equals unchecked, never runs.
		if (action != null) {
			RelativeLayout singleButtonLayout = (RelativeLayout)findViewById(Utils.getResourceId(Utils.rPackageName,"id","dan"));
			LinearLayout doubleButtonLayout = (LinearLayout)findViewById(Utils.getResourceId(Utils.rPackageName,"id","shuang"));
			
			if (doubleButtons) {
	        	singleButtonLayout.setVisibility(View.GONE);
	        	doubleButtonLayout.setVisibility(View.VISIBLE);
	        } else {
	        	singleButtonLayout.setVisibility(View.VISIBLE);
	        	doubleButtonLayout.setVisibility(View.GONE);
	        }
	        
	        yesButton = (Button)findViewById(Utils.getResourceId(Utils.rPackageName,"id","bt_yes"));
	        yesButton.setOnClickListener(this);
	        noButton1 = (Button)findViewById(Utils.getResourceId(Utils.rPackageName,"id","bt_no1"));
	        noButton1.setOnClickListener(this);
	        noButton2 = (Button)findViewById(Utils.getResourceId(Utils.rPackageName,"id","bt_no2"));
	        noButton2.setOnClickListener(this);
			
	        // bt_no2's label follows the action; any action other than these two gets the third
	        // label.
	        if (action.equals("returnmerchant")) {
	        	noButton2.setText("返回商户");
	        } else if (action.equals("killapp")) {
	        	noButton2.setText("退 出");
	        } else {
	        	noButton2.setText("确 定"); 
	        }
		}
    }
    
	public void onClick(View v){

		// Ids are resolved by name on each click and compared with the clicked view's id. An
		// action not listed under the pressed button does nothing and leaves the dialog open.
		if (v.getId() == Utils.getResourceId (Utils.rPackageName,"id","bt_yes")){
			if (action.equals("CustomRelayout")){
				// Uses the card number, position and row that confirmUnbind left in SessionStore;
				// the current activity must implement ViewClickListener, or this cast throws
				// ClassCastException.
				XmlRequestTask unbindTask = new XmlRequestTask(SessionData.loginInfo.getLoginNum(), SessionStore.cardNo, SessionStore.position, SessionStore.cardItem);
				unbindTask.listener = (ViewClickListener) AppState.currentActivity;
				unbindTask.execute(new Integer[0]);
				this.dismiss();	
			} else if (action.equals("exituser")) {
				// The same sequence of setting the result fields, building the XML, dismissing and
				// closing recurs for killapp, returnmerchant and removeactivity11. The latter two
				// copy code and message from SessionData.result, which must be non-null.
				AppState.resultMessage = "中途退出";
				AppState.resultCode = "2222";
				Utils.buildPayResultXml();
				this.dismiss();	
				closeApp();
			} else if (action.equals("gotouser")) {
				BankListTask bankList = new BankListTask(SessionData.loginInfo.getLoginNum());
				bankList.execute(new Integer[0]);
				this.dismiss();	
			} else if (action.equals("del")) {
				// Both lists lose the same index so they stay parallel. They are saved before the
				// adapter is notified, so the list redraws without the card.
				MainActivity.cardTextList.remove(position);
				MainActivity.cardNumberList.remove(position);
				MainActivity.saveLocalCards();
				this.dismiss();	
				MainActivity.cardListAdapter.notifyDataSetChanged();				
			}
			
		} else if (v.getId() == Utils.getResourceId (Utils.rPackageName,"id","bt_no1")){
			this.dismiss();			
		} else if (v.getId() == Utils.getResourceId (Utils.rPackageName,"id","bt_no2")){
			if (action.equals("removeactivity")) {
				AppState.currentActivity.finish();
			}	else if (action.equals("removedialog")) {
				this.dismiss();
			}	else if (action.equals("SwipeCardActivity")) {
				AppState.clearSession();
				this.dismiss();
			} else if (action.equals("killapp")) {
				AppState.resultMessage = "重新支付";
				AppState.resultCode = "3333";
				Utils.buildPayResultXml();
				this.dismiss();
				closeApp();
			} else if (action.equals("returnmerchant")) {
				AppState.resultMessage = SessionData.result.getMessage();
				AppState.resultCode = SessionData.result.getCode();
				Utils.buildPayResultXml();
				this.dismiss();
				closeApp();
			}	else if (action.equals("removeactivity11")) {
				AppState.resultMessage = SessionData.result.getMessage();
				AppState.resultCode = SessionData.result.getCode();
				Utils.buildPayResultXml();
				this.dismiss();
				closeApp();
			} else if (action.equals("del")) {
				MainActivity.cardTextList.remove(position);
				MainActivity.cardNumberList.remove(position);
				MainActivity.saveLocalCards();
				this.dismiss();
				MainActivity.cardListAdapter.notifyDataSetChanged();
			}	
		}
	}

	/**
	 * Clears the session first, then finishes whichever activity AppState holds as current.
	 */
	public void closeApp() {
		AppState.clearSession();
		AppState.currentActivity.finish();
	}
	
	/**
	 * Before onCreate runs, messageText is null and the call is ignored. The message field is not
	 * updated either, so onCreate still shows the constructor's text.
	 */
	public void setMessage(String message) {
		if (messageText != null) {
			messageText.setText(message);
		}
	}


}
