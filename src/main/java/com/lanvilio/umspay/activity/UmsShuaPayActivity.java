/*
 * Card-payment screen that shows the selected card, collects a payment password and starts a
 * PaymentTask. onCreate builds the card label from SessionData.cardInfo and AppState.cardNumber.
 * Like onResume, it also points AppState.currentActivity and appContext at this screen. Tapping
 * the password field opens the keyboard dialog. Submitting checks the password, encrypts it and
 * sends it with transaction, card and login values read from AppState, CardSelectionState and
 * SessionData.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.HexPacker;
import com.lanvilio.umspay.other.PaymentTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.CardSelectionState;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;
import com.lanvilio.umspay.other.AppState;

/**
 * 刷卡支付界面
 */
public class UmsShuaPayActivity extends Activity implements OnClickListener {
	private Button backButton;
	private Button submitButton;
	private Button payPwdButton;
	private TextView bankNameView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_bankpay_shuatwo"));

		//current activity和context
		AppState.currentActivity = this;
		AppState.appContext = this;

		RelativeLayout reLayout = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));

		//后退按钮
		backButton = (Button) reLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		// The back button is shown only on this screen's layout, and its tap is handled in
		// onClick.
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		//确定按钮
		submitButton = (Button) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_next_bt22"));
		submitButton.setOnClickListener(this);		
		
		// 支付密码
		payPwdButton = (Button) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_shua"));
		payPwdButton.setOnClickListener(this);
		
		// 银行名称
		bankNameView = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_bankname"));
		// The label joins three parts: the bank name with suffixes stripped, the card type name,
		// and the last two characters of the card number. For example, a cardNumber ending in 1234
		// gives "-尾号34". cardNumber must hold at least two characters, or substring throws.
		bankNameView.setText(Utils.stripCompanySuffixes(SessionData.cardInfo.getBankName()) + AppState.getCardTypeName(SessionData.cardInfo.getCardType()) + "-尾号" + AppState.cardNumber.substring(AppState.cardNumber.length() - 2, AppState.cardNumber.length()));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
    }
    
	//支付按钮事件，验证支付密码有效
	public void onClick(View view) {

		if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_next_bt22")) {
				
			if (payPwdButton.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的支付密码", Toast.LENGTH_SHORT).show();
			} else if (payPwdButton.getText().toString().length() < 6) {
				Toast.makeText(this, "支付密码格式有误", Toast.LENGTH_SHORT).show();
			} else {
				String pwd = "";
				try {
					// Unlike the login and registration screens, the text is hex-encoded by
					// HexPacker first and then encrypted with AppConfig.secretKey instead of
					// appKey.
					pwd = Utils.encryptToString(HexPacker.encodeHex(payPwdButton.getText().toString()), AppConfig.secretKey.getBytes()); //密码加密
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Card number, certificate signature, encrypted track-2 data, device id and login
				// number all come from shared state. None of them is set in this class, so they
				// must already be filled when the user submits.
				PaymentTask task = new PaymentTask("0", AppState.transId, AppState.chrCode,
						"", "", AppState.cardNumber, pwd, "", "",
						CardSelectionState.deviceId, AppState.cerSign, AppState.encryptedTrack2,
						SessionData.loginInfo.getLoginNum(), false);
				task.execute(new Integer[0]);
			}
		}

		// 输入支付密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "et_shua")) {

			AppState.keyboardOpened = true;
			
			InputMethodManager inputManager = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The system keyboard is hidden before the keyboard dialog opens, so only that dialog
			// takes the payment password.
			inputManager.hideSoftInputFromWindow(payPwdButton
					.getWindowToken(), 0);

			Utils.showProgressDialog(AppState.currentActivity, this
					.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_shua")), Utils.getResourceId(Utils.rPackageName, "id", "et_shua"), 6, false, null, null, "银行卡密码", 
			    		Utils.getResourceId(Utils.rPackageName, "style","umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		}
		
		// 返回键
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {
	        // The back button calls the default back handling directly, which closes this screen.
	        super.onBackPressed();
		}
	}
    
 
}
