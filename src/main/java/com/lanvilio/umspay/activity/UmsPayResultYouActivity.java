package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.util.Utils;

public class UmsPayResultYouActivity extends Activity implements OnClickListener {
	private TextView resultText, payReasonText, reasonTwoText;
	private TextView merchantNameText, moneyText;
	private TextView orderTimeText, orderIdText, orderInfoText;
	private Button closeButton;
	private ImageView resultIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_pay_resultyou"));
		AppState.currentActivity = UmsPayResultYouActivity.this;
		AppState.appContext = UmsPayResultYouActivity.this;

		closeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon13"));
		closeButton.setOnClickListener(this);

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

		closeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon13"));
		closeButton.setOnClickListener(this);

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
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = UmsPayResultYouActivity.this;
		AppState.appContext = UmsPayResultYouActivity.this;
	}

	@Override
	public void onBackPressed() {
		closeAllActivities();
	}

	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "ig_btn_icon13")) {
			closeAllActivities();
		}
	}

	public void closeAllActivities() {
		Utils.buildPayResultXml();
		for (int i = 0; i < AppState.activityStack.size(); i++) {
			Activity activity = (Activity) AppState.activityStack.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		AppState.activityStack.clear();
		finish();
	}
}
