package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.BankListTask;
import com.lanvilio.umspay.other.ChangeMobileTask;
import com.lanvilio.umspay.other.InputResettable;
import com.lanvilio.umspay.other.OrderListTask;
import com.lanvilio.umspay.other.SendSmsTask;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.util.Utils;

/**
 * 用户中心: 银行卡管理、交易查询、修改密码、修改手机号、关于我们
 */
public class UmsUser extends Activity implements OnClickListener, InputResettable {
	private EditText newPhoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_user"));
		AppState.currentActivity = this;
		AppState.appContext = this;
		RelativeLayout titleBar = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_main_log"));
		Button backButton = (Button) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "btn_back"));
		TextView titleText = (TextView) titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "top_title"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("用户中心");
		titleBar.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_main_log1")).setVisibility(View.GONE);
		((TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_account"))).setText(SessionData.loginInfo.getLoginName());
		for (String row : new String[] { "re_banklist", "re_orderlist", "re_changeps", "re_more", "bt_changemobile" }) {
			findViewById(Utils.getResourceId(Utils.rPackageName, "id", row)).setOnClickListener(this);
		}
		newPhoneEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_newphone"));
		codeEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "et_mobilecode"));
		getCodeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_getcode"));
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
		AppState.appContext = this;
	}

	@Override
	public void onBackPressed() {
		if (AppState.activityStack.size() > 0) {
			super.onBackPressed();
		} else {
			AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_red"),
					"您确认退出吗?", true, "exituser");
		}
	}

	public void onClick(View v) {
		String loginNum = SessionData.loginInfo.getLoginNum();
		String phone = newPhoneEdit.getText().toString();
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_banklist")) {
			new BankListTask(loginNum).execute(new Integer[0]);
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_orderlist")) {
			UmsResponseHandler.orderInfos.clear();
			AppState.pageCounter = 1;
			new OrderListTask(loginNum, "1").execute(new Integer[0]);
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_changeps")) {
			startActivity(new Intent(this, UmsChangePs.class));
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "re_more")) {
			startActivity(new Intent(this, UmsMore.class));
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_getcode")) {
			if (AppConfig.countdownFinished) {
				if (MainActivity.isPhoneNumber(phone)) {
					AppConfig.countdownController.startCountdown(getCodeButton);
					codeEdit.setText("");
					new SendSmsTask(phone, "01").execute();
				} else {
					Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "bt_changemobile")) {
			String code = codeEdit.getText().toString();
			if (!MainActivity.isPhoneNumber(phone)) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
			} else if (!AppState.smsRequested) {
				Toast.makeText(this, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
			} else if (!Utils.md5Digest(code).equals(SessionData.smsCode.getMobileMac())) {
				Toast.makeText(this, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
			} else {
				ChangeMobileTask task = new ChangeMobileTask(loginNum, phone, code);
				task.callback = this;
				task.execute(new Integer[0]);
			}
		} else {
			onBackPressed();
		}
	}

	@Override
	public void reset() {
		newPhoneEdit.setText("");
		codeEdit.setText("");
	}
}
