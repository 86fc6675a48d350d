/*
 * Registration screen that checks a phone number, a password typed twice and acceptance of the
 * user agreement, then starts a RegisterTask. The flow depends on AppState.lastMobileNumber. When
 * it is empty, the user types a number, requests an SMS code and enters it, and the code is
 * checked against SessionData.smsCode before registering. Otherwise the saved number is used and
 * no code is asked for. onCreate and onResume point AppState.currentActivity and appContext at
 * this screen, and the password-keyboard branches of onClick read them back.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvilio.umspay.other.RegisterTask;
import com.lanvilio.umspay.other.SendSmsTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;
import com.lanvilio.umspay.other.AppState;

/**
 * 注册活动
 */
public class UmsRegActivity extends Activity implements OnClickListener {
	private Button backButton;
	private Button nextButton;
	private Button phoneButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	/**
	 * onClick reads the getText() of pwdButton and confirmPwdButton as the two password entries,
	 * so these buttons act as inputs rather than plain actions.
	 */
	private Button pwdButton;
	private Button confirmPwdButton;
	private RelativeLayout infoLayout;
	private Button sendCodeButton; 
	private Button agreementButton;
	private RelativeLayout agreementLayout;
	private CheckBox agreeCheckBox; 
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws if a window feature is
		// requested after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layouts and ids are looked up by name through Utils.getResourceId instead of R
		// constants, so each name used here must exist under Utils.rPackageName.
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_reg"));
		
		//current activity和context
		AppState.currentActivity = this;
		AppState.appContext = this;
		
		RelativeLayout reLayout = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));

		//后退按钮
		backButton = (Button) reLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));

		nextButton = (Button) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_next_bt22"));
		nextButton.setOnClickListener(this);

		// 手机号
		phoneEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_usernumber"));
		phoneButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_usernumber"));
		
		// 短信校验码
		codeEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_yanz"));

		// 密码1
		pwdButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_regps1"));
		pwdButton.setOnClickListener(this);

		// 密码2
		confirmPwdButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_regps2"));
		confirmPwdButton.setOnClickListener(this);

		// 短信验证码布局
		infoLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_ddxx"));

		// 获取验证码
		sendCodeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "imageView1"));
		sendCodeButton.setOnClickListener(this);

		// 《用户协议》
		agreementButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "imageView2"));
		agreementButton.setOnClickListener(this);
		
		// 用户协议layout
		agreementLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "agreement_rule"));
		
		// 用户协议check box
		agreeCheckBox = (CheckBox) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_input_icon55"));
		
		agreeCheckBox.setChecked(true); //缺省地选中用户协议
		
		agreementLayout.setOnClickListener(this);
		
		// 显示后退按钮
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		//如果已保存手机号，则显示手机号
		if ("".equals(AppState.lastMobileNumber)) {
			phoneButton.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			phoneButton.setVisibility(View.VISIBLE);
			phoneButton.setText(AppState.lastMobileNumber);
			phoneEdit.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
		// This resets the shared references when the screen returns to the foreground, so they
		// point back here after another activity has replaced them.
		AppState.currentActivity = this;
		AppState.appContext = this;
    }
    
    //注册按钮事件，验证账户、密码有效
	public void onClick(View view) {
		if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_next_bt22")) {
			// This is the same emptiness test as in onCreate. This branch handles a newly typed
			// number, and each failed check shows a Toast and stops. The checks run in order:
			// phone, password, confirmation, match, agreement, SMS request, then the SMS code.
			if ("".equals(AppState.lastMobileNumber)) {
				
				//校验手机号
				if (phoneEdit.getText().toString().equals("")) {
					Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
					return;
				} else if (!MainActivity.isPhoneNumber(phoneEdit.getText().toString())) {
					Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				//校验密码
				if (pwdButton.getText().toString().equals("")) {
					Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (pwdButton.getText().toString().length() < 6 ){
					Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 校验确认密码
				if (confirmPwdButton.getText().toString().equals("")) {
					Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} 

				// 可以注册
				else if (pwdButton.getText().toString()
						.equals(confirmPwdButton.getText().toString())) {

					if (agreeCheckBox.isChecked()) {

						// AppState.smsRequested is never set in this class, so it must already be
						// true from an earlier code request. Otherwise the user is asked to fetch
						// a code first.
						if (AppState.smsRequested) {

							//验证短信验证码
							if (codeEdit.getText().toString().equals("")) {
								Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
								return;
							} else if (Utils.md5Digest(
									codeEdit.getText().toString()).equals(
									SessionData.smsCode.getMobileMac())){

								String phoneNo = phoneEdit.getText().toString();
								// The password is encrypted with AppConfig.appKey, the same key
								// the login screen uses. RegisterTask receives this ciphertext
								// together with the plain text and the typed code.
								String pwd = Utils
										.encryptToString(pwdButton
												.getText()
												.toString()
												.getBytes(),
												AppConfig.appKey
														.getBytes());// 密码加密

								RegisterTask task = new RegisterTask(phoneNo,
										pwd, codeEdit.getText().toString(),
										pwdButton.getText().toString());
								// execute gets an empty Integer array, so RegisterTask works only
								// from its constructor arguments. Any success or failure handling
								// happens inside that task, not here.
								task.execute(new Integer[0]);
							} else {
								Toast.makeText(this, "短信验证码校验错误，请重新核对短信中的6位数字验证码", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(this, "请先获取最新的短信验证码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请勾选《用户协议》后再提交注册",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT)
							.show();
				}

		} else {
			
			//校验密码
			if (pwdButton.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (pwdButton.getText().toString().length() < 6 ){
				Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 校验确认密码
			if (confirmPwdButton.getText().toString().equals("")) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} 

			// 可以注册
			else if (pwdButton.getText().toString()
					.equals(confirmPwdButton.getText().toString())) {

				if (agreeCheckBox.isChecked()) {
					
					// The saved number is registered without SMS verification, so an empty string
					// is passed where the code would go.
					String phoneNo = AppState.lastMobileNumber;
					String pwd = Utils
							.encryptToString(pwdButton
									.getText()
									.toString()
									.getBytes(),
									AppConfig.appKey
									.getBytes());// 密码加密

					RegisterTask task = new RegisterTask(phoneNo,
							pwd, "",
							pwdButton.getText().toString());
					task.execute(new Integer[0]);							
				} else {
					Toast.makeText(this, "请勾选《用户协议》后再提交注册",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT)
						.show();
			}
		}

		}
		
		//获取短信验证码  
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "imageView1")) {
			
			// While AppConfig.countdownFinished is false, a tap is ignored with no message, so no
			// second request starts during a countdown.
			if (AppConfig.countdownFinished) {
			String accountNo = phoneEdit.getText().toString();

			if (MainActivity.isPhoneNumber(accountNo)) {
			   	// The countdown starts on sendCodeButton before the request goes out. The old code
			   	// is cleared so that a code from an earlier SMS is not submitted with the new
			   	// request.
			   	AppConfig.countdownController.startCountdown(sendCodeButton);
			   	
			   	codeEdit.setText("");
			   	
			   	//发送短信
				SendSmsTask task = new SendSmsTask(accountNo, "01");
				task.execute();
			} else {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT)
						.show();
			}
		}
		}
		//勾选用户协议
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "agreement_rule")) {
			// Tapping anywhere on the agreement row toggles the box, which starts checked.
			if(agreeCheckBox.isChecked())
				agreeCheckBox.setChecked(false);
			else
				agreeCheckBox.setChecked(true);
		}

		// 返回
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {
			finish();
		}

		// 输入密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "et_regps1")) {

			AppState.keyboardOpened = true;
			
			InputMethodManager inputManager = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any system soft keyboard is hidden first. Utils.showProgressDialog then opens the
			// umspay_keyboard_dialog layout for this field, with the field view, its id, 20 and
			// the hint "6-20位密码".
			inputManager.hideSoftInputFromWindow(pwdButton
					.getWindowToken(), 0);

			Utils.showProgressDialog(AppState.currentActivity, this
					.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_regps1")), Utils.getResourceId(Utils.rPackageName, "id", "et_regps1"), 20, true, null, null, "6-20位密码", 
			    		Utils.getResourceId(Utils.rPackageName, "style","umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		}

		// 确认密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "et_regps2")) {

			AppState.keyboardOpened = true;
			
			InputMethodManager inputManager = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// This follows the same steps as the first password field, bound to et_regps2, so both
			// fields are entered the same way.
			inputManager.hideSoftInputFromWindow(confirmPwdButton
					.getWindowToken(), 0);

			Utils.showProgressDialog(AppState.currentActivity, this
					.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_regps2")), Utils.getResourceId(Utils.rPackageName, "id", "et_regps2"), 20, true, null, null, "6-20位密码", 
							Utils.getResourceId(Utils.rPackageName, "style","umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		}
		
		// 显示协议内容
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "imageView2")) {
			// The agreement text is shown in WebViewActivity. When that screen returns, onResume
			// restores the shared references.
			Intent i = new Intent(this, WebViewActivity.class);
			startActivity(i);
		} 
	}
}
