package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;

public class UmsPayResultWuActivity extends Activity implements OnClickListener {
	private TextView resultText, payReasonText, reasonTwoText, moneyText, merchantNameText;
	private TextView orderTimeText, orderIdText, orderInfoText;
	private Button doneButton, homeButton, backIconButton;
	private RelativeLayout returnMerchantLayout, dialogLayout;
	private TextView agreementText;
	private ImageView resultIcon;
	private String agreement = "成为银联商务的AAA用户可享受刷卡支付及多商户订单查询等功能。";
	private SpannableString msp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_pay_result"));
		AppState.currentActivity = UmsPayResultWuActivity.this;
		AppState.appContext = UmsPayResultWuActivity.this;

		agreementText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_tuwen"));
		dialogLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_dialog"));
		backIconButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12"));
		backIconButton.setOnClickListener(this);

		returnMerchantLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"re_reture_merchant"));

		reasonTwoText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_yuanyintwo"));
		merchantNameText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_merchant"));
		moneyText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_money"));
		orderIdText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_orderId"));
		orderTimeText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_ordertime"));
		orderInfoText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_orderinfo"));

		merchantNameText.setText(SessionData.payOrder.getMerchantName());
		moneyText.setText(AppConfig.formatAmount(SessionData.payOrder.getAmount()));
		orderIdText.setText(SessionData.payOrder.getOrderId());
		orderTimeText.setText(Utils.formatDateTime(SessionData.payOrder.getOrderTime()));
		orderInfoText.setText(SessionData.payOrder.getReason());

		resultIcon = (ImageView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "imagexk"));
		resultText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_jieguo"));
		payReasonText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_yuanyin"));
		if (SessionData.result.getCode().equals("0000")) {
			resultIcon.setBackgroundResource(Utils.getResourceId(Utils.rPackageName, "drawable",
					"umspay_icon_paysuccessful"));
			AppState.resultMessage = "支付成功";
			AppState.resultCode = "0000";

			resultText.setText("支付成功");
			reasonTwoText.setVisibility(View.GONE);
		} else {
			resultIcon.setBackgroundResource(Utils.getResourceId(Utils.rPackageName, "drawable", "umspay_icon_payfail"));
			AppState.resultMessage = "支付超时";
			AppState.resultCode = SessionData.result.getCode();
			resultText.setText("支付超时");
			payReasonText.setText(SessionData.result.getCode() + " " + SessionData.result.getMessage());
			reasonTwoText.setVisibility(View.VISIBLE);
		}
		homeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon13"));
		homeButton.setOnClickListener(this);
		doneButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon14"));
		doneButton.setOnClickListener(this);
		msp = new SpannableString(agreement);
		Drawable d = getResources().getDrawable(Utils.getResourceId(Utils.rPackageName, "drawable", "umspay_icon_logo2"));
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		msp.setSpan(span, 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(msp);

		if (AppState.returnToMerchant) {
			returnMerchantLayout.setVisibility(View.VISIBLE);
			dialogLayout.setVisibility(View.GONE);
		} else {
			if (SessionData.result.getCode().equals("0000")) {
				returnMerchantLayout.setVisibility(View.GONE);
				dialogLayout.setVisibility(View.VISIBLE);
			} else {
				returnMerchantLayout.setVisibility(View.VISIBLE);
				dialogLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = UmsPayResultWuActivity.this;
		AppState.appContext = UmsPayResultWuActivity.this;
	}

	@Override
	public void onBackPressed() {
		closeAllActivities();
	}

	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon12")) {
			startActivity(new Intent(UmsPayResultWuActivity.this, UmsRegActivity.class));
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon13")) {
			closeAllActivities();
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon14")) {
			closeAllActivities();
		} else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ib_dianhua")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:95534"));
			startActivity(intent);
		}
	}

	public void closeAllActivities() {
		Utils.buildPayResultXml();
		for (int i = 0; i < AppState.activityStack.size(); i++) {
			Activity activity = (Activity) AppState.activityStack.get(i);
			activity.finish();
		}
		AppState.activityStack.clear();
		finish();
	}
}
