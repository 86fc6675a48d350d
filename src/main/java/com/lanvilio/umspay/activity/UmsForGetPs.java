package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.ChangePasswordTask;
import com.lanvilio.umspay.other.DoneCallback;
import com.lanvilio.umspay.other.SendSmsTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.util.Utils;

/**
 * 忘记密码: 通过手机短信验证码重置登录密码
 */
public class UmsForGetPs extends Activity implements OnClickListener, DoneCallback {
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button newPasswordButton;
	private Button confirmPasswordButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_forgetps"));
		AppState.currentActivity = this;
		AppState.appContext = this;
		RelativeLayout titleBar = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		Button backButton = (Button) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		TextView titleText = (TextView) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("找回密码");
		titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1")).setVisibility(View.GONE);
		phoneEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_phone"));
		codeEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_code"));
		getCodeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_getcode"));
		getCodeButton.setOnClickListener(this);
		newPasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_newps"));
		newPasswordButton.setOnClickListener(this);
		confirmPasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_newps2"));
		confirmPasswordButton.setOnClickListener(this);
		findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_submit")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
	}

	public void onClick(View v) {
		String phone = phoneEdit.getText().toString();
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_getcode")) {
			if (AppConfig.countdownFinished) {
				if (MainActivity.isPhoneNumber(phone)) {
					AppConfig.countdownController.startCountdown(getCodeButton);
					codeEdit.setText("");
					new SendSmsTask(phone, "01").execute();
				} else {
					Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_newps")
				|| v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_newps2")) {
			Utils.showProgressDialog(AppState.currentActivity, v, v.getId(), 20, true, null, null, "6-20位密码",
					Utils.getResourceId(Utils.rPackageName, "style", "umspay_upomp_bypay_MyDialog"),
					Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_submit")) {
			String newPassword = newPasswordButton.getText().toString();
			String code = codeEdit.getText().toString();
			if (!MainActivity.isPhoneNumber(phone)) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
			} else if (newPassword.length() < 6) {
				Toast.makeText(this, "新密码长度有误", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(confirmPasswordButton.getText().toString())) {
				Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else if (!AppState.smsRequested) {
				Toast.makeText(this, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
			} else if (!Utils.md5Digest(code).equals(SessionData.smsCode.getMobileMac())) {
				Toast.makeText(this, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
			} else {
				ChangePasswordTask task = new ChangePasswordTask(phone, "",
						Utils.encryptToString(newPassword, AppConfig.appKey.getBytes()), code);
				task.callback = this;
				task.execute();
			}
		} else {
			finish();
		}
	}

	@Override
	public void clearInputs() {
		codeEdit.setText("");
		newPasswordButton.setText("");
		confirmPasswordButton.setText("");
	}
}
