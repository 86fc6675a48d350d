/*
 * Login screen that sets AppState.loginMode to "one". It checks a user name and password, starts a
 * LoginTask, and links to registration and password recovery. onCreate and onResume point
 * AppState.currentActivity and appContext here, and the password-keyboard branch reads them back.
 * The user-name field gets a text watcher and a focus listener, both built with this activity. The
 * static accessors at the end expose that field and its clear button to any code holding an
 * instance. Back asks for confirmation to exit when AppState.activityStack is empty.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.ClearButtonFocusListener;
import com.lanvilio.umspay.other.ClearButtonTextWatcher;
import com.lanvilio.umspay.other.LoginTask;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;
import com.lanvilio.umspay.other.AppState;

/**
 * "用户模式"下Activity。
 * 
 * @see Activity
 */
public class UmsUserMode extends Activity implements OnClickListener {

	private ImageButton clearButton;
	private Button loginButton;
	private TextView forgetPwdView;
	private TextView registView;
	private RelativeLayout rememberLayout;
	private CheckBox rememberCheckBox;
	private Button passwordButton;
	private EditText userNameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_usermode"));

		// current activity和context
		AppState.currentActivity = this;
		AppState.appContext = this;
		// loginMode is set only here, not in onResume, so returning to this screen does not reset
		// it.
		AppState.loginMode = "one"; //以用户模式登录	

		// 清空用户名按钮
		clearButton = (ImageButton) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "xx"));
		clearButton.setOnClickListener(this);

		// 输入用户名
		userNameEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_user"));
		// Both listeners receive this activity. The static getters at the end let code holding it
		// reach userNameEdit and clearButton, which are private.
		userNameEdit.addTextChangedListener(new ClearButtonTextWatcher(this));
		userNameEdit.setOnFocusChangeListener(new ClearButtonFocusListener(this));

		// 忘记密码
		forgetPwdView = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "login_forgetps"));
		forgetPwdView.setOnClickListener(this);

		// 登录按钮
		loginButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12"));
		loginButton.setOnClickListener(this);

		// 立即注册
		registView = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "login_regist"));
		registView.setOnClickListener(this);

		// 是否记住密码
		rememberCheckBox = (CheckBox) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_input_icon55"));
		rememberCheckBox.setChecked(true); // 选中记住密码
		rememberLayout = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_log"));
		// Tapping anywhere on the remember row toggles rememberCheckBox through onClick, not only
		// tapping the box itself.
		rememberLayout.setOnClickListener(this);

		// 输入密码
		passwordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_mima"));
		passwordButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
	}
	
	@Override
	public void onBackPressed() {
		// While AppState.activityStack has entries, back behaves as usual. When it is empty, a red
		// confirmation dialog tagged "exituser" is shown instead of closing the screen.
		if (AppState.activityStack.size() > 0) {
			super.onBackPressed();
		} else {
			AppState.showDialog(
					Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_red"),
					"您确认退出吗?", true, "exituser");
		}
	}

	// 登录按钮事件，验证账户、密码有效
	public void onClick(View view) {

		// 登录
		if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12")) {

			// 校验用户名
			if (userNameEdit.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的用户名", Toast.LENGTH_SHORT).show();
				return;
			} else if (userNameEdit.getText().toString().length() > 20) {
				Toast.makeText(this, "用户名长度有误", Toast.LENGTH_SHORT).show();
				return;
			}

			// 校验密码
			if (passwordButton.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
			} else if (passwordButton.getText().toString().length() < 6) {
				Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
			} else {

				// The password is encrypted with AppConfig.appKey, as in registration. LoginTask
				// also receives the plain text and the remember-password choice.
				String pwd = Utils.encryptToString(passwordButton
						.getText().toString().getBytes(), AppConfig.appKey.getBytes()); // 登录密码
				
				LoginTask task = new LoginTask(userNameEdit.getText()
						.toString(), pwd, rememberCheckBox.isChecked(), passwordButton
						.getText().toString());
				task.execute(new Integer[0]);
			}

		}

		// 注册
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "login_regist")) {

			// Registration opens on top of this screen, so back returns here.
			Intent i = new Intent(this, UmsRegActivity.class);
			startActivity(i);
		}
		// 记住密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_log")) {
			if (rememberCheckBox.isChecked())
				rememberCheckBox.setChecked(false);
			else
				rememberCheckBox.setChecked(true);
		}

		// 输入密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "et_mima")) {

			AppState.keyboardOpened = true;

			InputMethodManager inputManager = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The system keyboard is hidden before Utils.showProgressDialog opens the keyboard
			// dialog with 20 and the "6-20位密码" hint. AppState.keyboardOpened is set first so
			// shared state records the dialog.
			inputManager.hideSoftInputFromWindow(passwordButton
					.getWindowToken(), 0);

			Utils.showProgressDialog(AppState.currentActivity, this
					.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_mima")), Utils.getResourceId(Utils.rPackageName, "id", "et_mima"), 20, true,
					null, null, "6-20位密码", Utils.getResourceId(Utils.rPackageName, "style",
							"umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout", "umspay_keyboard_dialog"));
		}

		// 清空账户
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "xx")) {
			// setText fires the TextWatcher added in onCreate, just as typing does.
			userNameEdit.setText("");
		}
		// 忘记密码
		else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id", "login_forgetps")) {

			Intent i = new Intent(this, UmsForGetPs.class);
			startActivity(i);
		}
	}

	/**
	 * This is static and takes the activity as an argument, so other classes can read the private
	 * field from an instance they were given.
	 */
	public static EditText getUserNameEdit(UmsUserMode activity) {
		return activity.userNameEdit;
	}

	/**
	 * It works the same way for the clear button that onClick uses to empty the user-name field.
	 */
	public static ImageButton getClearButton(UmsUserMode activity) {
		return activity.clearButton;
	}
}
