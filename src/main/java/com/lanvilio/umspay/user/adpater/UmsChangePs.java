/*
 * Lets a user whose login name is a phone number change their password after an SMS check. The
 * password and SMS fields are buttons: tapping one hides the soft keyboard and opens a dialog from
 * the umspay_keyboard_dialog layout for that button's id, and the queding handler later reads each
 * button's text. The huoqu button starts a countdown and sends SendSmsTask. queding validates the
 * entries, compares the SMS code's MD5 with the stored mobile MAC, encrypts both passwords with
 * AppConfig.appKey and runs ChangePasswordTask, whose DoneCallback is clearInputs.
 */
package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.ChangePasswordTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.DoneCallback;
import com.lanvilio.umspay.other.SendSmsTask;
import com.lanvilio.umspay.util.Utils;

public class UmsChangePs extends Activity implements OnClickListener, DoneCallback {
	/**
	 * These buttons double as entry fields: their text holds the old, new and confirmed passwords
	 * and the SMS code that queding reads.
	 */
	private Button oldPasswordButton;
	private Button newPasswordButton;
	private Button confirmPasswordButton;
	private Button smsCodeButton;
	private Button confirmButton;
	private Button backButton;
	private Button getCodeButton;
	/**
	 * Recomputed in onCreate from the login name. Every password action and queding check it, and
	 * non-phone accounts get a dialog instead.
	 */
	private boolean isPhoneAccount = true;
	private RelativeLayout newPasswordLayout;
	private RelativeLayout phoneLayout;
	private TextView titleText;
	private TextView phoneText;
	private ImageView logoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_changepassinfo"));
		AppState.currentActivity = this;
		AppState.appContext = this;
		// The header views are looked up inside re_main_log, so this screen's title bar shows the
		// back button and title and hides the logo.
		RelativeLayout body = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		backButton = (Button) body.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		titleText = (TextView) body.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		logoImage = (ImageView) body.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1"));
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("修改密码");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		oldPasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_changeps_yuan"));
		oldPasswordButton.setOnClickListener(this);
		newPasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinps"));
		newPasswordButton.setOnClickListener(this);
		confirmPasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinpque"));
		confirmPasswordButton.setOnClickListener(this);
		newPasswordLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_daunxinma"));
		phoneLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_shoujihao"));
		isPhoneAccount = MainActivity.isPhoneNumber(SessionData.loginInfo.getLoginName());
		// Phone accounts see the SMS code and phone rows; for other accounts both rows are hidden.
		if (isPhoneAccount) {
			newPasswordLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
		} else {
			newPasswordLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
		}
		getCodeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "huoqu"));
		getCodeButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "queding"));
		confirmButton.setOnClickListener(this);
		smsCodeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "duanxinma"));
		smsCodeButton.setOnClickListener(this);
		phoneText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tvshouji"));
		// Shows the first 3 and last 4 characters, so "12345678901" becomes "123****8901". This
		// runs for every account, so the login name must be at least 4 characters long.
		String account = SessionData.loginInfo.getLoginName();
		phoneText.setText(account.substring(0, 3) + "****" + account.substring(account.length() - 4, account.length()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
	}

	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_changeps_yuan")) {
			// The three password branches differ only in the button they target. Each sets
			// AppState.pendingSmsRequest to true and opens the dialog with a 20-character limit,
			// the boolean argument true and the "6-20位密码" hint.
			if (isPhoneAccount) {
				AppState.pendingSmsRequest = true;
				InputMethodManager hideKeyboard = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				hideKeyboard.hideSoftInputFromWindow(oldPasswordButton.getWindowToken(), 0);
				Utils.showProgressDialog(AppState.currentActivity, findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_changeps_yuan")),
						Utils.getResourceId(Utils.rPackageName, "id", "bt_changeps_yuan"), 20, true, null, null,
						"6-20位密码", Utils.getResourceId(Utils.rPackageName, "style", "umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinps")) {
			if (isPhoneAccount) {
				AppState.pendingSmsRequest = true;
				InputMethodManager hideKeyboard = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				hideKeyboard.hideSoftInputFromWindow(newPasswordButton.getWindowToken(), 0);
				Utils.showProgressDialog(AppState.currentActivity, findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinps")),
						Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinps"), 20, true, null, null,
						"6-20位密码", Utils.getResourceId(Utils.rPackageName, "style", "umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinpque")) {
			if (isPhoneAccount) {
				AppState.pendingSmsRequest = true;
				InputMethodManager hideKeyboard = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				hideKeyboard.hideSoftInputFromWindow(confirmPasswordButton.getWindowToken(), 0);
				Utils.showProgressDialog(AppState.currentActivity, findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinpque")),
						Utils.getResourceId(Utils.rPackageName, "id", "bt_chang_xinpque"), 20, true, null, null,
						"6-20位密码", Utils.getResourceId(Utils.rPackageName, "style", "umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "huoqu")) {
			// Taps are ignored unless AppConfig.countdownFinished is true. The countdown runs on
			// getCodeButton, and the old code is cleared before SendSmsTask is sent with the login
			// name and "01".
			if (AppConfig.countdownFinished) {
				AppConfig.countdownController.startCountdown(getCodeButton);
				smsCodeButton.setText("");
				new SendSmsTask(SessionData.loginInfo.getLoginName(), "01").execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "queding")) {
			if (isPhoneAccount) {
				String originalPassword = oldPasswordButton.getText().toString();
				String newPassword = newPasswordButton.getText().toString();
				String confirmPassword = confirmPasswordButton.getText().toString();
				// Checks run in a fixed order and stop at the first failure. The confirm entry
				// needs no length check of its own because it must equal the new one. For example,
				// old "abcdef" and new "abcdef" pass both length checks but fail the equality
				// check.
				if (originalPassword.equals("")) {
					Toast.makeText(AppState.appContext, "请输入您的原密码", Toast.LENGTH_SHORT).show();
					return;
				} else if (originalPassword.length() < 6) {
					Toast.makeText(AppState.appContext, "原密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				} else if (newPassword.equals("")) {
					Toast.makeText(AppState.appContext, "请输入您的新密码", Toast.LENGTH_SHORT).show();
					return;
				} else if (newPassword.length() < 6) {
					Toast.makeText(AppState.appContext, "新密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				} else if (confirmPassword.equals("")) {
					Toast.makeText(AppState.appContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (originalPassword.equals(newPassword)) {
					Toast.makeText(AppState.appContext, "新密码不能与原密码相同", Toast.LENGTH_SHORT).show();
					return;
				} else if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(AppState.appContext, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Submission also needs AppState.smsRequested. Then the Utils.md5Digest of the
					// entered code must equal SessionData.smsCode.getMobileMac(), so a wrong code
					// is caught before any request is sent.
					if (AppState.smsRequested) {
						if (Utils.md5Digest(smsCodeButton.getText().toString()).equals(SessionData.smsCode.getMobileMac())) {
							// Both passwords are encrypted with the same AppConfig.appKey. The
							// login number and the SMS code, as typed, go to ChangePasswordTask
							// with them.
							String encryptedOldPassword = Utils.encryptToString(originalPassword.getBytes(), AppConfig.appKey.getBytes());
							String encryptedNewPassword = Utils.encryptToString(newPassword.getBytes(), AppConfig.appKey.getBytes());
							ChangePasswordTask changePasswordTask = new ChangePasswordTask(SessionData.loginInfo.getLoginNum(), encryptedOldPassword, encryptedNewPassword,
									smsCodeButton.getText().toString());
							// The callback is set before execute, so the task can reach
							// clearInputs through DoneCallback.
							changePasswordTask.callback = this;
							changePasswordTask.execute();
						} else {
							Toast.makeText(AppState.appContext, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AppState.appContext, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "duanxinma")) {
			// The SMS field sets pendingSmsRequest to false. It opens the same dialog, limited to
			// 6 characters and with false where the password fields pass true.
			AppState.pendingSmsRequest = false;
			InputMethodManager hideKeyboard = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			hideKeyboard.hideSoftInputFromWindow(smsCodeButton.getWindowToken(), 0);
			Utils.showProgressDialog(AppState.currentActivity, findViewById(Utils.getResourceId(Utils.rPackageName, "id", "duanxinma")),
					Utils.getResourceId(Utils.rPackageName, "id", "duanxinma"), 6, false, null, null,
					"短信验证码", Utils.getResourceId(Utils.rPackageName, "style", "umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {
			// The title-bar back button behaves like the system back key.
			super.onBackPressed();
		}
	}

	@Override
	public void clearInputs() {
		oldPasswordButton.setText("");
		newPasswordButton.setText("");
		confirmPasswordButton.setText("");
		smsCodeButton.setText("");
	}

}
