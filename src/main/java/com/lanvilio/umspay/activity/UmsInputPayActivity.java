package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.CodeCountDownTimer;
import com.lanvilio.umspay.other.ExpiryDateWatcher;
import com.lanvilio.umspay.other.HexPacker;
import com.lanvilio.umspay.other.PaymentTask;
import com.lanvilio.umspay.other.SendSmsTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;

import java.util.Calendar;

public class UmsInputPayActivity extends Activity implements OnClickListener {
	private Button backButton;
	private EditText expiryInput;
	private TextView bankNameText;
	private TextView phoneText;
	private RelativeLayout creditCardLayout;
	private RelativeLayout debitCardLayout;
	private EditText smsCodeInput;
	private Button refreshSmsButton;
	private Button passwordButton, cvn2Button;
	private Button nextButton;
	private LinearLayout rememberLayout;
	private CheckBox rememberCheck;
	private boolean canResend = false;
	private int countdownSeconds = 60;
	private CountDownTimer smsTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout",
				"umspay_bankpay_inputpay"));
		AppState.currentActivity = UmsInputPayActivity.this;
		AppState.appContext = UmsInputPayActivity.this;
		RelativeLayout actionLayout = (RelativeLayout) findViewById(Utils
				.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		backButton = (Button) actionLayout.findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "btn_back"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rememberLayout = (LinearLayout) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "remenber_card"));

		rememberLayout.setOnClickListener(this);
		rememberCheck = (CheckBox) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "check_box"));
		rememberCheck.setChecked(false);
		if (MainActivity.cardNumberList.contains(AppState.cardNumber)) {
			rememberLayout.setVisibility(View.INVISIBLE);
		} else {
			rememberLayout.setVisibility(View.VISIBLE);
		}

		nextButton = (Button) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "re_next_bt22"));
		nextButton.setOnClickListener(this);
		bankNameText = (TextView) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "tv_bankname"));
		String cardInfo = Utils.stripCompanySuffixes(SessionData.cardInfo
				.getBankName())
				+ AppState.getCardTypeName(SessionData.cardInfo.getCardType())
				+ "-尾号"
				+ AppState.cardNumber.substring(
						AppState.cardNumber.length() - 2,
						AppState.cardNumber.length());
		bankNameText.setText(cardInfo);
		phoneText = (TextView) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "tv_cardphone"));
		phoneText.setText("银行预留手机号-" + AppState.phoneNumber);

		creditCardLayout = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "re_xinyongka"));
		debitCardLayout = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "re_jiejika"));
		if (SessionData.cardInfo.getCardType().equals("02")) {
			creditCardLayout.setVisibility(View.VISIBLE);
			debitCardLayout.setVisibility(View.GONE);
		} else {
			creditCardLayout.setVisibility(View.GONE);
			debitCardLayout.setVisibility(View.VISIBLE);
		}
		passwordButton = (Button) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "et_mima_main"));
		passwordButton.setOnClickListener(this);
		cvn2Button = (Button) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "bt_cvn2"));
		cvn2Button.setOnClickListener(this);
		smsCodeInput = (EditText) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "duanxin"));
		AppConfig.inputField = smsCodeInput;
		refreshSmsButton = (Button) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "imageView1"));
		refreshSmsButton.setOnClickListener(this);

		// set sms code timer
		if (smsTimer != null)

		{
			smsTimer.cancel();
		}
		smsTimer = new CodeCountDownTimer(this, 60 * 1000, 1000);
		smsTimer.start();

		expiryInput = (EditText) findViewById(Utils.getResourceId(
				Utils.rPackageName, "id", "bt_youxiao"));
		expiryInput.addTextChangedListener(new ExpiryDateWatcher(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = UmsInputPayActivity.this;
		AppState.appContext = UmsInputPayActivity.this;
	}

	@Override
	protected void onDestroy() {
		smsTimer.cancel();
		super.onDestroy();
	}

	public void onClick(View view) {
		if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"re_next_bt22")) { // 开始支付,创建支付任务PaymentTask
			if (SessionData.cardInfo.getCardType().equals("02")) {
				if (expiryInput.getText().toString().equals("")) {
					Toast.makeText(this, "请输入您信用卡的有效期", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
				if (expiryInput.getText().toString().length() != 5
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(0, 2)) > 12
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(3, 5)) > year + 11
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(3, 5)) < year) {
					Toast.makeText(this, "信用卡有效期错误，请重新输入信用卡正面有效期",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (cvn2Button.getText().toString().equals("")) {
					Toast.makeText(this, "请输入您信用卡的CVN2", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (cvn2Button.getText().toString().length() != 3) {
					Toast.makeText(this, "CVN2长度有误，应为信用卡背面末三位数字",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (smsCodeInput.getText().toString().length() < 6) {
					Toast.makeText(this, "请输入有效的短信验证码", Toast.LENGTH_SHORT)
							.show();
				} else if (AppState.smsRequested) {
					String smsCodeMd5 = Utils.md5Digest(smsCodeInput.getText()
							.toString());
					if (smsCodeMd5.equals(SessionData.smsCode.getMobileMac())) {
						String securityCode = "";
						String cardExpiry = "";
						String expiryDate = expiryInput.getText().toString()
								.replaceAll("/", "");
						String expiryDateReverse = expiryDate.substring(
								expiryDate.length() - 2, expiryDate.length())
								+ expiryDate.substring(0, 2); // 将有效期转换成年份+月份的形式
						try {
							securityCode = Utils.encryptToString(
									cvn2Button.getText().toString().getBytes(),
									AppConfig.secretKey.getBytes());
							cardExpiry = Utils.encryptToString(expiryDateReverse
									.getBytes(), AppConfig.secretKey
									.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
						PaymentTask paymentTask = new PaymentTask("2",
								AppState.transId, AppState.chrCode,
								AppState.phoneNumber, smsCodeInput.getText()
										.toString(), AppState.cardNumber, "",
								cardExpiry, securityCode, "",
								AppState.cerSign, "",
								SessionData.loginInfo == null ? ""
										: SessionData.loginInfo.getLoginNum(),
								rememberCheck.isChecked());
						paymentTask.execute(new Integer[0]);
					} else {
						Toast.makeText(this, "短信验证码校验错误，请重新核对短信中的6位数字验证码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请先获取到短信验证码！", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				if (passwordButton.getText().toString().equals("")) {
					Toast.makeText(this, "请输入您的支付密码", Toast.LENGTH_SHORT).show(); // 请输入支付密码
					return;
				}

				if (passwordButton.getText().toString().length() < 6) {
					Toast.makeText(this, "支付密码格式有误", Toast.LENGTH_SHORT).show();
					return;
				}
				if (smsCodeInput.getText().toString().length() < 6) {
					Toast.makeText(this, "请输入有效的短信验证码！", Toast.LENGTH_SHORT)
							.show();
				} else if (AppState.smsRequested) {
					String smsCodeMd5 = Utils.md5Digest(smsCodeInput.getText()
							.toString());
					if (smsCodeMd5.equals(SessionData.smsCode.getMobileMac())) {
						String cardPasswerd = "";
						try {
							cardPasswerd = Utils.encryptToString(
									HexPacker.encodeHex(passwordButton.getText()
											.toString()),
									AppConfig.secretKey.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
						PaymentTask paymentTask = new PaymentTask("1",
								AppState.transId, AppState.chrCode,
								AppState.phoneNumber, smsCodeInput.getText()
										.toString(), AppState.cardNumber,
								cardPasswerd, "", "", "",
								AppState.cerSign, "",
								SessionData.loginInfo == null ? ""
										: SessionData.loginInfo.getLoginNum(),
								rememberCheck.isChecked());
						paymentTask.execute(new Integer[0]);
					} else {
						Toast.makeText(this, "短信验证码有误！", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(this, "请先获取到短信验证码！", Toast.LENGTH_SHORT)
							.show();
				}
			}

		} else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"et_mima_main")) { // 弹出银行卡密码输入框，名称=银行卡密码，密码输入长度=6
			AppState.keyboardOpened = true;
			InputMethodManager imm = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordButton.getWindowToken(), 0);
			Utils.showProgressDialog(
					AppState.currentActivity,
					findViewById(Utils.getResourceId(Utils.rPackageName, "id",
							"et_mima_main")),
					Utils.getResourceId(Utils.rPackageName, "id",
							"et_mima_main"),
					6,
					false,
					null,
					null,
					"银行卡密码",
					Utils.getResourceId(Utils.rPackageName, "style",
							"umspay_upomp_bypay_MyDialog"),
					Utils.getResourceId(Utils.rPackageName, "layout",
							"umspay_keyboard_dialog"));
		} else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"imageView1")) { // 重新获取验证码，重启计时器smsTimer
			if (canResend) {
				smsTimer.start();
				smsCodeInput.setText("");
				SendSmsTask task = new SendSmsTask(AppState.phoneNumber,
						"01");
				task.execute();
			}
		} else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"bt_cvn2")) { // 弹出CVN2输入框，名称=CVN2，密码输入长度=3
			AppState.keyboardOpened = true;
			InputMethodManager imm = (InputMethodManager) AppState.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(cvn2Button.getWindowToken(), 0);
			Utils.showProgressDialog(
					AppState.currentActivity,
					findViewById(Utils.getResourceId(Utils.rPackageName, "id",
							"bt_cvn2")),
					Utils.getResourceId(Utils.rPackageName, "id", "bt_cvn2"),
					3,
					false,
					null,
					null,
					"CVN2",
					Utils.getResourceId(Utils.rPackageName, "style",
							"umspay_upomp_bypay_MyDialog"),
					Utils.getResourceId(Utils.rPackageName, "layout",
							"umspay_keyboard_dialog"));
		} else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"btn_back")) { // 关闭该page
			super.onBackPressed();
		} else if (view.getId() == Utils.getResourceId(Utils.rPackageName, "id",
				"remenber_card")) { // 点击框、字时切换勾选状态
			if (rememberCheck.isChecked()) {
				rememberCheck.setChecked(false);
			} else {
				rememberCheck.setChecked(true);
			}
		}
	}

	public static void setCanResend(UmsInputPayActivity activity,
			boolean canResend) {
		activity.canResend = canResend;
	}

	public static int getCountdownSeconds(UmsInputPayActivity activity) {
		return activity.countdownSeconds;
	}

	public static void setCountdownSeconds(UmsInputPayActivity activity,
			int countdownSeconds) {
		activity.countdownSeconds = countdownSeconds;
	}

	public static Button getRefreshSmsButton(UmsInputPayActivity activity) {
		return activity.refreshSmsButton;
	}

	public static EditText getExpiryInput(UmsInputPayActivity activity) {
		return activity.expiryInput;
	}

}
