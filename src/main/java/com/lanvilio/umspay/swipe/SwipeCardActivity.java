/*
 * Reads a card through the UMSSwipe driver chosen by AppState.selectedDriver and stores the card
 * data for the payment. onResume builds the driver, registers this activity as its delegate and
 * asks whether a reader is present. The driver's callbacks then move the flow: a present or newly
 * plugged reader triggers checkCard, and an accepted stripe result fills AppState and
 * CardSelectionState and closes the screen. A missing device or an unknown driver number sends the
 * user to SelectDriverActivity. Each plug-in arms a single 15-second DevicePollTask timer, which
 * onDestroy cancels.
 */
package com.lanvilio.umspay.swipe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeBasic.BatteryStatus;
import com.chinaums.umsswipe.api.UMSSwipeBasic.CheckCardResult;
import com.chinaums.umsswipe.api.UMSSwipeBasic.ErrorCode;
import com.chinaums.umsswipe.api.UMSSwipeBasic.PINResult;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;
import com.chinaums.umsswipe.drivers.UmsSwipeDriverFactory;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.CardSelectionState;
import com.lanvilio.umspay.other.SwipeCancelListener;
import com.lanvilio.umspay.other.DevicePollTask;
import com.lanvilio.umspay.util.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class SwipeCardActivity extends Activity implements UMSSwipeBasicDelegate {

	
	/**
	 * True only between onWaitingForCard and the next pause or plug-in. It is public so code
	 * outside this class can read it.
	 */
	public boolean waitingForCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_swipecard"));
		AppState.currentActivity = this;
		AppState.appContext = this;
		AppState.activityStack.add(AppState.currentActivity);
		statusText = (TextView)findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv111"));
		statusText.setText("请插入您的全民付手机刷卡器");
		cancelButton = (Button)findViewById(Utils.getResourceId(Utils.rPackageName, "id", "bt_no2"));
		cancelButton.setOnClickListener(new SwipeCancelListener(SwipeCardActivity.this));
		// A missing or empty choice falls back to driver 2; otherwise the string written by
		// SelectDriverActivity is parsed.
		SharedPreferences preferences = getSharedPreferences("vpay_pluginSerialNo_info", MODE_PRIVATE);
		String driver = preferences.getString("vpay_pluginSerialNo", "");
		if (driver == null || driver.equals("")) {
			AppState.selectedDriver = 2;
		} else {
			AppState.selectedDriver = Integer.parseInt(driver);
		}
	}

	@Override
	protected void onResume() {
		// Stops the audio of any driver left from an earlier resume before a fresh instance
		// replaces it.
		if (driver != null) {
			driver.stopAudio();
		}
		driver = UmsSwipeDriverFactory.newDriverInstance(AppState.selectedDriver, this); // 在此获取实例
		driver.setUMSSwipeDelegate(this); // 在此设置代理
		driver.isDevicePresent();
		if (driver != null) {
			driver.startAudio();
		}
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		driver.stopAudio();
		waitingForCard = false;
		super.onPause();
	}

	public void onReturnCheckDeviceResult(boolean hasDevice) {
		if (hasDevice) {
			// Passes the last 12 characters of the order id, so the id must be at least 12 long.
			// The other two arguments are hex of the first 6 characters and of the whole login
			// random; for example, "abcdef" gives "616263646566".
			String encryptedPan = SessionData.merchantOrder.getOrderId().substring(SessionData.merchantOrder.getOrderId().length() - 12, SessionData.merchantOrder.getOrderId().length());
			String encryptedPanHex = toHex(SessionData.loginInfo.getRandom().substring(0, 6).getBytes());
			String encryptedPinHex = toHex(SessionData.loginInfo.getRandom().getBytes());
			driver.checkCard(encryptedPan, encryptedPanHex, encryptedPinHex);
		} else {
			statusText.setText("请插入您的全民付手机刷卡器");
		}
	}

	/**
	 * Turns each byte into two lowercase hex digits, masking with 0xFF so negative bytes become
	 * 128–255. A byte 0x0A gives "a", padded to "0a", and 0xFF gives "ff". Null or empty input
	 * returns null, not "".
	 */
	private static String toHex(byte[] input) {
		StringBuilder hexString = new StringBuilder("");
		if (input == null || input.length <= 0) {
			return null;
		}
		for (int i = 0; i < input.length; i++) {
			int v = input[i] & 0xFF;
			String hv = Integer.toHexString(v);

			if (hv.length() < 2) {
				hexString.append(0);
			}
			hexString.append(hv);
		}
		return hexString.toString();
	}

	public void onWaitingForCard() {
		waitingForCard = true;
		statusText.setText("请刷您的银行卡");
		driver.getDeviceInfo();
	}

	public void onReturnCheckCardResult(CheckCardResult result, Hashtable decodeData) {
		// Only OLD_DEVICE and MCR are accepted. Copying the Hashtable into a String map requires
		// every value to be a String, or the cast throws.
		if (result == CheckCardResult.OLD_DEVICE || result == CheckCardResult.MCR) {
			Map<String, String> decodeDataMap = new HashMap<String, String>();
			Set<String> keySet = decodeData.keySet();
			for (String key : keySet) {
				String value = (String) decodeData.get(key);
				decodeDataMap.put(key, value);
			}
			String pan = decodeDataMap.get("maskedPAN");
			// The masked PAN must have at least 6 characters. For "1234567890123456" this gives
			// "123456********56", "123456**56" and "1234563456" (the first six plus the last
			// four).
			AppState.maskedCardNo = pan.substring(0, 6) + "********" + pan.substring(pan.length() - 2, pan.length());
			AppState.shortMaskedCardNo = pan.substring(0, 6) + "**" + pan.substring(pan.length() - 2, pan.length());
			AppState.cardBinAndTail = pan.substring(0, 6) + pan.substring(pan.length() - 4, pan.length());
			CardSelectionState.deviceId = decodeDataMap.get("deviceId");
			AppState.encryptedTrack2 = decodeDataMap.get("encTrack2RSA");
			String authData = decodeDataMap.get("authData");
			// Joins device id, authData and the login random with "|". finish() closes the screen
			// only after all these values are stored.
			AppState.deviceAuthInfo = CardSelectionState.deviceId + "|" + authData + "|"
					+ SessionData.loginInfo.getRandom();
			finish();
		} else {
			onDisplayText("读取磁条卡失败");
		}
	}

	public void onReturnDeviceInfo(Hashtable deviceInfoData) {
	}

	public void onReturnKsn(Hashtable ksnData) {}

	public void onBatteryLow(BatteryStatus status) {
		// LOW only warns by toast and leaves reading running. CRITICALLY_LOW replaces the status
		// text and stops the driver's audio.
		if (status == BatteryStatus.LOW) {
			onDisplayText("刷卡器电量过低,请及时充电");
		} else if (status == BatteryStatus.CRITICALLY_LOW) {
			statusText.setText("刷卡器电量过低,请更换设备或充电后使用");
			if (driver != null) {
				driver.stopAudio();
			}
		}
	}
	public void onReturnAuthenticateDeviceResult(String result, String message) {}

	public void onReturnPINResult(PINResult pinResult, String pinData, String ksnData) {}
	
	public void onDevicePlugged() {
		waitingForCard = false;
		statusText.setText("刷卡器识别中，请稍候…");
		// Any driver number other than 1 or 2 skips reading and returns the user to driver
		// selection.
		if (AppState.selectedDriver == 1 || AppState.selectedDriver == 2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Unlike onReturnCheckDeviceResult, this passes the first 12 characters of the order
			// id, not the last 12.
			String s = SessionData.merchantOrder.getOrderId();
			String encryptedPan = s.substring(0, 12);
			String encryptedPanHex = toHex(SessionData.loginInfo.getRandom().substring(0, 6).getBytes());
			String encryptedPinHex = toHex(SessionData.loginInfo.getRandom().getBytes());
			driver.checkCard(encryptedPan, encryptedPanHex, encryptedPinHex);
			// Cancelling the earlier timer means repeated plug events leave only one pending
			// DevicePollTask. That task runs once, 15000 ms after the latest plug.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new DevicePollTask(this), 15000);
		} else {
			Intent openSelectDriverPage = new Intent(this, SelectDriverActivity.class);
			startActivity(openSelectDriverPage);
			finish();
			// The push-up animation is set right after startActivity and finish, so it applies to
			// this switch.
			overridePendingTransition(Utils.getResourceId(Utils.rPackageName, "anim", "umspay_push_up_in"), Utils.getResourceId(Utils.rPackageName, "anim", "umspay_push_up_out"));
		}
	}

	public void onDeviceUnplugged() {
		onDisplayText("设备已拔出...");
		finish();
	}

	public void onNoDeviceDetected() {
		// The guard stops a second SelectDriverActivity from opening when this screen is already
		// closing, for example after onError or onDeviceUnplugged called finish().
		if (!isFinishing()) {
			Intent openSelectDriverPage = new Intent(this, SelectDriverActivity.class);
			startActivity(openSelectDriverPage);
			finish();
		}
	}

	public void onError(ErrorCode errorCode, String errorMessage) {
		// Any driver error shows the driver's message and ends the swipe screen.
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		finish();
	}

	public void onDisplayText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void onPowerDown() {
		if (driver != null) {
			statusText.setText("刷卡器已断电");
			driver.stopAudio();
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the driver before stopping its audio. It also cancels the poll timer, so no
		// DevicePollTask is left pending for a destroyed activity.
		driver.resetUMSSwipe();
		driver.stopAudio();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		super.onDestroy();
	}

	// Accessors for the click listener and timer task outside this class
	public static UMSSwipeBasic getDriver(SwipeCardActivity activity) {
		return activity.driver;
	}

	public static Timer getTimeoutTimer(SwipeCardActivity activity) {
		return activity.timeoutTimer;
	}

	/**
	 * Bound to a SwipeCancelListener that receives this activity.
	 */
	private Button cancelButton;
	
	/**
	 * Holds the lasting status line; passing messages go through onDisplayText toasts instead.
	 */
	private TextView statusText;

	/**
	 * Replaced on each onResume through UmsSwipeDriverFactory and null until the first resume.
	 */
	private UMSSwipeBasic driver;

	/**
	 * Null until the first plug-in, and holds at most one scheduled DevicePollTask.
	 */
	private Timer timeoutTimer;

}
