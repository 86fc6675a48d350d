/*
 * Runs the payment screen. It shows the merchant order from SessionData, then takes either a typed
 * bank card number with a reserved phone number, or a login followed by a card swipe, and starts a
 * PanSubmitTask with the result. onCreate loads previously used card numbers and card texts from
 * the "localcard" preferences into static lists, and the saved user name and decrypted password
 * from "uu_and_mm", before initViews and bindListeners wire the views. The next-step button's
 * label and the inLoginFlow flag together choose the onClick branch, and resetInputState and
 * refreshLoginState set both. Card and login state travels through static fields of AppState,
 * SessionData and UmsResponseHandler, and static accessors let helper listeners reach the private
 * views.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.other.LoginCallback;
import com.lanvilio.umspay.other.CardListAdapter;
import com.lanvilio.umspay.other.CardNumberFocusListener;
import com.lanvilio.umspay.other.CardNumberFormatter;
import com.lanvilio.umspay.other.CardNumberSpacer;
import com.lanvilio.umspay.other.ClearButtonWatcher;
import com.lanvilio.umspay.other.FocusClearListener;
import com.lanvilio.umspay.other.HistoryItemClickListener;
import com.lanvilio.umspay.other.IdleTimerTask;
import com.lanvilio.umspay.other.InputFocusListener;
import com.lanvilio.umspay.other.LoginTask;
import com.lanvilio.umspay.other.PanSubmitTask;
import com.lanvilio.umspay.other.PayTypeItemClickListener;
import com.lanvilio.umspay.other.PhoneNumberWatcher;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.swipe.SwipeCardActivity;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements OnClickListener, LoginCallback {
	private Button backButton;
	private Button homeButton;
	private Button nextStepButton;
	private Button swipePasswordButton;
	private ImageButton changeAccountButton;
	private ImageButton supportBankButton;
	private ImageButton clickSwipeButton;
	private TextView merchantText;
	private TextView moneyText;
	private TextView timeText;
	private TextView merchantNumberText;
	private TextView descText;
	private EditText cardNumberEdit;
	private EditText phoneNumberEdit;
	private EditText accountEdit;
	private ImageView showHideInfoIcon;
	private LinearLayout rememberPasswordLayout;
	private LinearLayout hideInfoLayout;
	private RelativeLayout mainLogLayout;
	private RelativeLayout inputCardLayout;
	private LinearLayout swipeCardNoLoginLayout;
	private LinearLayout swipeCardLoginLayout;
	private ListView localCardListView;
	private ImageButton clearAccountButton;
	private EditText swipeCardNumberEdit;
	private TextView loginAccountText;
	private TextView forgetPasswordText;
	private TextView registText;
	private CheckBox rememberPasswordCheckBox;
	private ImageView inputClearIcon;
	private ImageView inputClearPhoneIcon;
	private EditText nameEdit;
	private EditText idNoEdit;
	private LinearLayout nameInfoLayout;
	private Button paytypeButton;
	/**
	 * Shown in this order in the popup list that a tap on the pay-type button opens; getPayTypes
	 * hands out the same array.
	 */
	private String[] payTypes = new String[] { "银行卡号支付", "刷卡支付" };
	/**
	 * The button text doubles as state: onClick compares nextStepButton's text with loginLabel to
	 * choose between submitting the login form and submitting card data, so these labels must stay
	 * equal to what resetInputState and refreshLoginState set.
	 */
	private String loginLabel = "登录";
	private String nextStepLabel = "下一步";
	private String userName;
	private String password;
	public static CardListAdapter cardListAdapter;
	/**
	 * Used when the card field holds a masked number, meaning a '*' after index 1. onClick then
	 * takes this value as the card number and skips the 15–19 length check whenever it is
	 * non-null.
	 */
	public String savedCardNumber;
	/**
	 * The typed-card branch assigns this only while it is null, so the first value sticks across
	 * later taps. The swipe branch overwrites it on each submit.
	 */
	public String cardNumber;
	/**
	 * Both lists are static and shared by every instance. onCreate appends to them, onDestroy
	 * clears them, and saveLocalCards writes them back to the "localcard" preferences.
	 */
	public static ArrayList cardTextList = new ArrayList();// 保存卡号相对应的文本信息
	public static ArrayList cardNumberList = new ArrayList();// 保存用户曾使用过的卡号列表
	SharedPreferences localCardPrefs;
	/**
	 * False in card-number mode (resetInputState) and true once refreshLoginState has run; onClick
	 * uses it to pick the swipe branch over the typed-card branch.
	 */
	private boolean inLoginFlow = false;
	/**
	 * Set while the login form is showing, so onResume re-runs refreshLoginState when the user
	 * comes back from another screen.
	 */
	boolean needsRefresh = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉程序标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_bankpay"));
		// 保存当前界面的全局引用
		AppState.currentActivity = this;
		AppState.appContext = this;
		AppState.loginMode = "two";
		AppState.activityStack.add(this);

		// 将本地缓存中使用过的卡号和缓存的文本数据解析后放入集合中
		SharedPreferences prefs = getSharedPreferences("localcard", MODE_PRIVATE);
		localCardPrefs = prefs;
		String cardNumbers = prefs.getString("cardnumber", null);
		// Both parsers append to the static lists. They rely on onDestroy having cleared them,
		// otherwise entries would repeat on each new instance.
		parseCardTexts(prefs.getString("cardtext", null));
		parseCardNumbers(cardNumbers);
		mainLogLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"re_main_log"));
		backButton = (Button) mainLogLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"btn_back"));
		homeButton = (Button) mainLogLayout.findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"btn_home"));
		nextStepButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "next_step"));
		paytypeButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"sp_select_paytype"));
		// The 23-pixel left padding is applied again in onClick right after the button's
		// background is changed.
		paytypeButton.setPadding(23, 0, 0, 0);
		cardListAdapter = new CardListAdapter(this);
		backButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.VISIBLE);
		// 读取本地保存的用户名和密码，密码需Base64解码并解密后得到明文
		SharedPreferences prf = getSharedPreferences("uu_and_mm",
				Context.MODE_PRIVATE);
		// Empty strings mean no saved credentials; the change-account action writes "" to both
		// keys.
		userName = prf.getString("uu", "");
		password = prf.getString("mm", "");
		// The stored password is Base64 of encrypted bytes: decode, decrypt with the key bytes,
		// then read as UTF-8. Only UnsupportedEncodingException is caught, and it is thrown at the
		// final conversion, in which case password keeps the stored Base64 text.
		if (password != null && !password.equals("")) {
			try {
				byte[] stringArry = Base64.decode(password, Base64.DEFAULT);
				byte[] keys = "YOUR_24_BYTE_STORAGE_KEY".getBytes();
				byte[] realPass = Utils.decryptBytes(stringArry, keys);
				password = new String(realPass, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		// 添加布局文件中声明的组件
		initViews();
		// 添加监听事件
		bindListeners();
	}

	/**
	 * Looks up the views by resource name, fills the order summary from SessionData.merchantOrder,
	 * and ends in resetInputState, so the screen always opens in card-number mode.
	 */
	protected void initViews() {
		merchantText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"tv_merchant"));
		moneyText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_money"));
		merchantNumberText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"tv_mernumber"));
		timeText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_time"));
		descText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_desc"));
		showHideInfoIcon = (ImageView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"show_hide_info"));
		hideInfoLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"hide_info"));
		inputCardLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_card_layout"));
		swipeCardLoginLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swip_card_login_layout"));
		swipeCardNoLoginLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName,
				"id", "swip_card_nologin_layout"));
		nameInfoLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"name_info"));
		nameEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "swipe_name"));
		idNoEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "swipe_idno"));
		rememberPasswordLayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.rPackageName,
				"id", "swipe_remenber_password"));
		rememberPasswordCheckBox = (CheckBox) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"remberpw_checkbox"));
		clearAccountButton = (ImageButton) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swipe_user_xx"));
		// SessionData.merchantOrder must already be set before this activity starts; each getter
		// is called on it directly.
		merchantText.setText(SessionData.merchantOrder.getMerchantName());
		moneyText
				.setText(AppConfig.formatAmount(SessionData.merchantOrder.getAmount()));
		merchantNumberText.setText(SessionData.merchantOrder.getOrderId());
		timeText.setText(Utils.formatDateTime(SessionData.merchantOrder.getOrderTime()));
		descText.setText(SessionData.merchantOrder.getDescription());
		// The remember-password box starts checked; its state is passed to LoginTask on login.
		rememberPasswordCheckBox.setChecked(true);
		localCardListView = (ListView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"local_cardnumber"));
		// 给ListView添加适配器
		localCardListView.setAdapter(cardListAdapter);
		cardNumberEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_card_num"));
		phoneNumberEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_phone_num"));
		accountEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swipe_login_account"));
		swipePasswordButton = (Button) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swipe_login_password"));
		loginAccountText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"login_account"));
		swipeCardNumberEdit = (EditText) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swipe_get_card_number"));
		changeAccountButton = (ImageButton) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"change_account"));
		supportBankButton = (ImageButton) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_support_bank"));
		clickSwipeButton = (ImageButton) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"click_swipe"));
		inputClearIcon = (ImageView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_clear"));
		inputClearPhoneIcon = (ImageView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"input_clear_phone"));
		forgetPasswordText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id",
				"swipe_forget_password"));
		registText = (TextView) findViewById(Utils.getResourceId(Utils.rPackageName, "id", "swipe_regist"));
		cardNumberEdit.addTextChangedListener(new CardNumberFormatter(this));
		resetInputState();
	}

	/**
	 * Plain clicks all go to onClick. Text and focus listeners are built with this activity and
	 * reach its private views through the static accessors at the end of the class.
	 */
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		paytypeButton.setOnClickListener(this);
		showHideInfoIcon.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		registText.setOnClickListener(this);
		rememberPasswordLayout.setOnClickListener(this);
		clearAccountButton.setOnClickListener(this);
		// 银行卡号编辑框上进行焦点改变状态监听
		cardNumberEdit.setOnFocusChangeListener(new CardNumberFocusListener(this));
		changeAccountButton.setOnClickListener(this);
		inputClearIcon.setOnClickListener(this);
		inputClearPhoneIcon.setOnClickListener(this);
		swipePasswordButton.setOnClickListener(this);
		supportBankButton.setOnClickListener(this);
		clickSwipeButton.setOnClickListener(this);
		phoneNumberEdit.addTextChangedListener(new PhoneNumberWatcher(this));
		phoneNumberEdit.setOnFocusChangeListener(new InputFocusListener(this));// 给手机号码输入框添加焦点改变监听
		localCardListView.setOnItemClickListener(new HistoryItemClickListener(
				this));
		swipeCardNumberEdit.addTextChangedListener(new CardNumberSpacer(this));
		accountEdit.addTextChangedListener(new ClearButtonWatcher(this));
		clearAccountButton.setVisibility(View.GONE);// 默认隐藏清除账号按钮
		accountEdit.setOnFocusChangeListener(new FocusClearListener(this));
	}

	/**
	 * Only opens the confirm dialog tagged "exituser" and does not call super, so back alone never
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		// 弹出放弃支付的确认对话框
		AppState.showDialog(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_dialog_red"),
				"确定放弃本次支付并返回商户吗?", true, "exituser");
	}

	/**
	 * The first four checks are separate ifs. From the pay-type check on, a single else-if chain
	 * runs, so a view matches at most one of those branches. IDs are resolved by name on every
	 * call.
	 */
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_back")) {
			onBackPressed();
		}
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "btn_home")) {
			// 判断用户是否登录
			if (AppState.loggedIn) {
				Intent intent = new Intent(this, UmsUser.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UmsUserMode.class);
				startActivity(intent);
			}
		}
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "show_hide_info")) {
			hideInfoLayout.setVisibility(View.VISIBLE);
			showHideInfoIcon.setVisibility(View.GONE);
			// Each tap creates a new Timer, and IdleTimerTask runs once on that timer's thread
			// after 3000 ms.
			Timer timer = new Timer();
			timer.schedule(new IdleTimerTask(this), 3000);
		}
		// Toggles the checkbox so the whole row behaves like the box itself.
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "swipe_remenber_password")) {
			if (rememberPasswordCheckBox.isChecked()) {
				rememberPasswordCheckBox.setChecked(false);
			} else {
				rememberPasswordCheckBox.setChecked(true);
			}
		}

		// 判断是否点击了支付方式按钮
		if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "sp_select_paytype")) {
			paytypeButton.setBackgroundResource(Utils.getResourceId(Utils.rPackageName, "drawable",
					"umspay_paytype_bg"));
			paytypeButton.setPadding(23, 0, 0, 0);
			// 加载下拉列表目前支持的支付方式
			ListView payListView = new ListView(this);
			payListView.setBackgroundResource(Utils.getResourceId(Utils.rPackageName, "drawable",
					"umspay_select_paytype_bg"));
			payListView.setAdapter(new ArrayAdapter<String>(this, Utils.getResourceId(Utils.rPackageName,
					"layout", "umspay_paytype_item"), Utils.getResourceId(Utils.rPackageName, "id",
					"paytype_text"), payTypes));
			// 设置支付下拉表列内容分割线
			payListView.setDivider(new ColorDrawable(getResources().getColor(
					Utils.getResourceId(Utils.rPackageName, "color", "umspay_text_color"))));
			payListView.setDividerHeight(1);
			// 创建PopupWindow弹出窗口
			PopupWindow pop = new PopupWindow(payListView, paytypeButton
					.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(false);
			pop.showAsDropDown(paytypeButton);
			// 给支付方式列表上添加点击监听
			payListView.setOnItemClickListener(new PayTypeItemClickListener(this, pop));
		}
		// 重要控制按钮---登录或提交银行卡信息
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "next_step")) {
			AppState.loginMode = "two";
			// Login branch, chosen when the button reads loginLabel. The password comes from a
			// button filled by the key dialog, not from an EditText.
			if (nextStepButton.getText().toString().trim().equals(loginLabel)) {
				String userNameText = accountEdit.getText().toString().trim();
				String passwordText = swipePasswordButton.getText().toString()
						.trim();
				if ("".equals(userNameText)) {
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(passwordText)) {
					Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Lower bound of six characters; the key dialog opened for this field caps input
				// at 20.
				if (passwordText.length() < 6) {
					Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				}
				userName = userNameText;
				password = passwordText;
				// The password is encrypted with AppConfig.appKey before it goes to LoginTask,
				// which also gets the plain text and the remember flag. Setting callback makes the
				// task call back into call(), which runs refreshLoginState.
				String realPass = Utils.encryptToString(password.getBytes(),
						AppConfig.appKey.getBytes());
				LoginTask loginTask = new LoginTask(userName, realPass,
						rememberPasswordCheckBox.isChecked(), passwordText);
				loginTask.callback = this;
				loginTask.execute(new Integer[0]);
			} else {
				// Swipe branch, after login. The name and ID checks run only while nameInfoLayout
				// is shown, that is, when the login info has no real name; otherwise whatever the
				// fields hold is passed on unchecked.
				if (inLoginFlow) {
					String nameText = nameEdit.getText().toString();
					String idNoText = idNoEdit.getText().toString();
					if (nameInfoLayout.isShown()) {
						if ("".equals(nameText)) {
							Toast
									.makeText(this, "请输入您的真实姓名",
											Toast.LENGTH_SHORT).show();
							return;
						}
						if (!isChineseName(nameText)) {
							Toast.makeText(this, "您输入的真实姓名格式有误",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if ("".equals(idNoText)) {
							Toast.makeText(this, "请输入您的身份证号码",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (!isValidIdCard(idNoText)) {
							Toast
									.makeText(this, "您所输入的身份证号码格式有误",
											Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The field text only proves a swipe happened. The number actually submitted
					// is AppState.cardBinAndTail, or AppState.boundCardNumber when the limit is
					// reached.
					String cardNo = swipeCardNumberEdit.getText().toString()
							.trim();
					if ("".equals(cardNo)) {
						Toast.makeText(this, "点击\"点击刷卡\"按钮，再刷卡",
								Toast.LENGTH_SHORT).show();
						return;
					}
					cardNumber = cardNo;
					String cardTypeCode = AppState.cardBinAndTail;
					AppState.cardNumber = cardTypeCode;
					// 判断已绑定的银行卡数量是否达到上限
					int count = UmsResponseHandler.cardDetails.size();
					if (count < 10) {
						PanSubmitTask panSubmitTask = new PanSubmitTask(
								cardTypeCode, AppState.deviceAuthInfo, true, nameText,
								idNoText);
						panSubmitTask.execute(new Integer[0]);
						// The inputs are cleared after submitting so the next swipe starts empty.
						if (nameInfoLayout.isShown()) {
							nameEdit.setText("");
							idNoEdit.setText("");
						}
						swipeCardNumberEdit.setText("");
					} else {
						// 判断是否已绑定此银行卡
						if (AppState.isShuaPayCard(cardTypeCode)) {
							PanSubmitTask panSubmitTask = new PanSubmitTask(
									AppState.boundCardNumber, AppState.deviceAuthInfo, true, nameText,
									idNoText);
							panSubmitTask.execute(new Integer[0]);
							if (nameInfoLayout.isShown()) {
								nameEdit.setText("");
								idNoEdit.setText("");
							}
							swipeCardNumberEdit.setText("");
						} else {
							// 绑卡数量已达上限，提示前往管理中心解绑
							int layoutId = Utils.getResourceId(Utils.rPackageName, "layout",
									"umspay_dialog");
							AppState
									.showDialog(
											layoutId,
											"为确保支付安全，系统已默认帮您绑卡，目前累计绑卡数量已达上限。欲使用该卡，请进入管理中心解绑其他银行卡。",
											true, "gotouser");
						}
					}
				} else {
					// Typed-card branch. Spaces from the formatter are stripped, so "1234 5678
					// 9012 3456" becomes 16 digits and passes the 15–19 check.
					String cardNo = cardNumberEdit.getText().toString().trim()
							.replace(" ", "");// 去掉空格后的卡号
					if (cardNumber == null && "".equals(cardNo)) {
						Toast.makeText(this, "请输入您的银行卡号", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (cardNumber == null) {
						SessionData.selectedCard = null;
						// A '*' at index 2 or later marks a masked history entry such as
						// "6222****1234" (star at index 4), and the real number comes from
						// savedCardNumber. A star at index 0 or 1 is taken as typed input.
						if (cardNo.indexOf("*") > 1) {
							cardNumber = savedCardNumber;
						} else {
							cardNumber = cardNo;
						}
					}
					// 银行卡号长度不能小于15位或者大于19位
					if (savedCardNumber == null) {
						if (cardNo.length() < 15 || cardNo.length() > 19) {
							Toast.makeText(this, "银行卡号格式有误",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					String phoneNo = phoneNumberEdit.getText().toString().trim();
					if ("".equals(phoneNo)) {
						Toast.makeText(this, "请输入您的预留手机号码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!isPhoneNumber(phoneNo)) {
						Toast
								.makeText(this, "请输入有效的手机号码",
										Toast.LENGTH_SHORT).show();
						return;
					}
					// 发送请求，获取银行卡号相关信息
					AppState.cardNumber = cardNumber;
					AppState.phoneNumber = phoneNo;
					PanSubmitTask panTask = new PanSubmitTask(cardNumber, "",
							false, "", "");
					panTask.execute(new Integer[0]);
				}
			}
		}
		// 跳转到注册界面
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "swipe_regist")) {
			Intent intent = new Intent(this, UmsRegActivity.class);
			startActivity(intent);
		}
		// 跳转到忘记密码界面
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "swipe_forget_password")) {
			Intent intent = new Intent(this, UmsForGetPs.class);
			startActivity(intent);
		}
		// 切换用户
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "change_account")) {
			// Switches user: clears swipe and card state, empties the response lists and
			// overwrites the saved credentials with "". refreshLoginState then shows the login
			// form, because loggedIn is now false.
			if (nameInfoLayout.isShown()) {
				nameEdit.setText("");
				idNoEdit.setText("");
			}
			swipeCardNumberEdit.setText("");
			AppState.maskedCardNo = null;
			AppState.boundCardNumber = null;
			AppState.cardBinAndTail = null;
			AppState.loggedIn = false;
			AppState.returnToMerchant = false;
			UmsResponseHandler.cardDetails.clear();
			UmsResponseHandler.orderInfos.clear();
			UmsResponseHandler.orderInfoList.clear();
			SharedPreferences prf = getSharedPreferences("uu_and_mm",
					Context.MODE_PRIVATE);
			Editor editor = prf.edit();
			String eProperty = "";
			editor.putString("uu", eProperty);
			editor.putString("mm", eProperty);
			editor.commit();
			refreshLoginState();
		}
		// 清除银行卡号输入框里的内容
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "input_clear")) {
			cardNumberEdit.setText("");
		}
		// 点击密码框弹出密码键盘
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "swipe_login_password")) {
			// The password field is a button that opens the custom keyboard dialog with a
			// 20-character maximum and a 6–20 hint.
			int passwordId = Utils.getResourceId(Utils.rPackageName, "id", "swipe_login_password");
			Utils.showProgressDialog(AppState.currentActivity, findViewById(Utils.getResourceId(Utils.rPackageName, "id",
					"swipe_login_password")), passwordId, 20, true, null, null,
					"6-20位密码", Utils.getResourceId(Utils.rPackageName, "style",
							"umspay_upomp_bypay_MyDialog"), Utils.getResourceId(Utils.rPackageName, "layout",
							"umspay_keyboard_dialog"));
		}
		// 跳转到支持银行信息页面
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "input_support_bank")) {
			Intent intent = new Intent(this, SustainBankList.class);
			startActivity(intent);
		}
		// 点击刷卡按钮
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "click_swipe")) {
			openSwipeCard();
		}
		// 清除输入的预留手机号码
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "input_clear_phone")) {
			phoneNumberEdit.setText("");
		}
		// 清除用户名输入框里的内容
		else if (v.getId() == Utils.getResourceId(Utils.rPackageName, "id", "swipe_user_xx")) {
			accountEdit.setText("");
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen. It drops any selected saved card, shows
		// AppState.maskedCardNo in the swipe field, and re-checks login while the login form is
		// pending.
		SessionData.selectedCard = null;
		AppState.currentActivity = this;
		AppState.appContext = this;
		swipeCardNumberEdit.setText(AppState.maskedCardNo);
		if (inLoginFlow && needsRefresh) {
			refreshLoginState();
		}
		// The name and ID inputs are hidden when the login info carries a non-empty real name and
		// shown otherwise; this has no effect until loginInfo exists.
		if (SessionData.loginInfo != null) {
			if (!"".equals(SessionData.loginInfo
					.getRealName())
					&& SessionData.loginInfo.getRealName() != null) {
				nameInfoLayout.setVisibility(View.GONE);
			} else {
				nameInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}

	/**
	 * 获取本地缓存的所有卡号
	 */
	public static String getEncodedCardNumbers() {
		// Each number is Base64-encoded with DEFAULT flags, which add a line break, then followed
		// by a comma. Two numbers give "A\n,B\n,", and an empty list gives "".
		if (cardNumberList == null) {
			return null;
		} else {
			StringBuffer sbBuffer = new StringBuffer();
			for (String cardNumber : (ArrayList<String>) cardNumberList) {
				sbBuffer.append(Base64.encodeToString(cardNumber.getBytes(),
						Base64.DEFAULT)
						+ ",");
			}
			return sbBuffer.toString();
		}
	}

	/**
	 * 获取本地缓存的所有卡号文本信息
	 */
	public static String getCardTexts() {
		// Joins the texts as they are, each followed by a comma; a text that itself holds a comma
		// is split into several entries on the next load.
		if (cardTextList == null) {
			return null;
		} else {
			StringBuffer sbBuffer = new StringBuffer();
			for (String cardText : (ArrayList<String>) cardTextList) {
				sbBuffer.append(cardText + ",");
			}
			return sbBuffer.toString();
		}
	}

	/**
	 * 重置需要输入的状态
	 */
	private void resetInputState() {
		// Card-number mode: typed card input visible, both swipe layouts hidden, button showing
		// nextStepLabel.
		inLoginFlow = false;
		nextStepButton.setText(nextStepLabel);
		swipeCardLoginLayout.setVisibility(View.GONE);
		swipeCardNoLoginLayout.setVisibility(View.INVISIBLE);
		inputCardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 重新判断是否已登录
	 */
	private void refreshLoginState() {
		// Enters the login flow. When logged in, it shows the account, sets the name-input
		// visibility and opens the swiper right away; otherwise it shows an empty login form and
		// flags needsRefresh.
		inLoginFlow = true;
		if (AppState.loggedIn) {
			nextStepButton.setText(nextStepLabel);
			String userNameText = SessionData.loginInfo
					.getLoginName();
			if (isEmailAddress(userNameText) || isPhoneNumber(userNameText)) {
				userNameText = userNameText.substring(0, 3)
						+ "****"
						+ userNameText.substring(userNameText.length() - 4);
			}
			loginAccountText.setText(userNameText);
			swipeCardLoginLayout.setVisibility(View.VISIBLE);
			swipeCardNoLoginLayout.setVisibility(View.INVISIBLE);
			inputCardLayout.setVisibility(View.GONE);
			needsRefresh = false;
			if (!"".equals(SessionData.loginInfo
					.getRealName())
					&& SessionData.loginInfo.getRealName() != null) {
				nameInfoLayout.setVisibility(View.GONE);
			} else {
				nameInfoLayout.setVisibility(View.VISIBLE);
			}
			// 打开刷卡
			openSwipeCard();
		} else {
			needsRefresh = true;
			nextStepButton.setText(loginLabel);
			swipeCardLoginLayout.setVisibility(View.GONE);
			swipeCardNoLoginLayout.setVisibility(View.VISIBLE);
			inputCardLayout.setVisibility(View.GONE);
			accountEdit.setText("");
			swipePasswordButton.setText("");
		}
	}

	@Override
	public void call() {
		refreshLoginState();
	}

	/**
	 * 验证手机号码
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		// Whole-string match of 11 characters: '1', one character from the class [3,4,5,8], then
		// nine digits.
		if (phoneNumber == null) {
			return false;
		}
		String phoneNumberRegex = "^(1[3,4,5,8])\\d{9}$";
		Pattern pattern = Pattern.compile(phoneNumberRegex);
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}

	/**
	 * 判断是否为邮箱
	 */
	public static boolean isEmailAddress(String value) {
		// The whole value must match: word characters, '@', and a domain with at least one dot.
		if (value == null) {
			return false;
		}
		String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(emailRegex);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	/**
	 * 验证身份证
	 */
	public static boolean isValidIdCard(String idCard) {
		// 18 characters: six digits with a non-zero first, a year starting 1–9, month 00–12, day
		// 00–31, then four digits or three digits plus X or x. A null argument throws from
		// matcher; the only caller passes EditText text.
		String regex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(idCard);
		return matcher.matches();
	}

	/*
	 * 打开本地刷卡
	 */
	private void openSwipeCard() {
		// Clears the field before launching the swiper; onResume later fills it from
		// AppState.maskedCardNo.
		swipeCardNumberEdit.setText("");
		startActivity(new Intent(this, SwipeCardActivity.class));
	}

	/**
	 * 将本地缓存的卡号解析并添加到集合中
	 */
	private ArrayList parseCardNumbers(String cardNumbers) {
		// Null or "" leaves the list untouched and returns null. String.split drops the empty
		// piece after the final comma, and each piece is decoded with the platform default
		// charset. onCreate ignores the return value and relies only on the appended entries.
		if ("".equals(cardNumbers) || cardNumbers == null) {
			return null;
		} else {
			String[] numbers = cardNumbers.split(",");
			for (String number : numbers) {
				String decodeString = new String(Base64.decode(number,
						Base64.DEFAULT));
				cardNumberList.add(decodeString);
			}
			return cardNumberList;
		}
	}

	/**
	 * 将本地缓存的卡号文本信息解析并添加到集合中
	 */
	private ArrayList parseCardTexts(String cardTexts) {
		// Same contract as parseCardNumbers, but the texts are stored without encoding.
		if ("".equals(cardTexts) || cardTexts == null) {
			return null;
		} else {
			for (String text : cardTexts.split(",")) {
				cardTextList.add(text);
			}
			return cardTextList;
		}
	}

	/**
	 * 保存本地卡号集合和卡号文本信息集合
	 */
	public static void saveLocalCards() {
		// Needs AppState.appContext to be set, which onCreate does. Mode 0 is MODE_PRIVATE, and
		// commit writes synchronously in the format onCreate reads back.
		SharedPreferences prefs = AppState.appContext.getSharedPreferences(
				"localcard", 0);
		Editor editor = prefs.edit();
		editor.putString("cardnumber", getEncodedCardNumbers());
		editor.putString("cardtext", getCardTexts());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// 页面销毁前将卡号集合清除
		cardNumberList.clear();
		cardTextList.clear();
		super.onDestroy();
	}

	/**
	 * 判断是否是中文
	 */
	public static boolean isChineseName(String chineseName) {
		// Every character must lie in U+4E00–U+9FA5. An empty string returns true, which is why
		// the caller checks for "" first, and null would throw.
		for (char ch : chineseName.toCharArray()) {
			if (!String.valueOf(ch).matches("[\u4e00-\u9fa5]")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示本地卡号集合
	 */
	private void showLocalCardList() {
		// Shows the history list only when the adapter exists and has at least one entry.
		if (cardListAdapter != null) {
			if (cardListAdapter.getCount() > 0) {
				localCardListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏本地卡号集合
	 */
	private void hideLocalCardList() {
		localCardListView.setVisibility(View.GONE);
	}

	/**
	 * Static accessors that hand out private views and methods to code holding a MainActivity
	 * reference.
	 */
	public static EditText getCardNumberEdit(MainActivity ctx) {
		return ctx.cardNumberEdit;
	}

	public static ImageView getInputClearIcon(MainActivity ctx) {
		return ctx.inputClearIcon;
	}

	public static void showLocalCards(MainActivity ctx) {
		ctx.showLocalCardList();
	}

	public static void hideLocalCards(MainActivity ctx) {
		ctx.hideLocalCardList();
	}

	public static ImageView getInputClearPhoneIcon(MainActivity ctx) {
		return ctx.inputClearPhoneIcon;
	}

	public static EditText getPhoneNumberEdit(MainActivity ctx) {
		return ctx.phoneNumberEdit;
	}

	public static EditText getSwipeCardNumberEdit(MainActivity ctx) {
		return ctx.swipeCardNumberEdit;
	}

	public static EditText getAccountEdit(MainActivity ctx) {
		return ctx.accountEdit;
	}

	public static ImageButton getClearAccountButton(MainActivity ctx) {
		return ctx.clearAccountButton;
	}

	public static LinearLayout getHideInfoLayout(MainActivity ctx) {
		return ctx.hideInfoLayout;
	}

	public static ImageView getShowHideInfoIcon(MainActivity ctx) {
		return ctx.showHideInfoIcon;
	}

	public static Button getPaytypeButton(MainActivity ctx) {
		return ctx.paytypeButton;
	}

	public static String[] getPayTypes(MainActivity ctx) {
		return ctx.payTypes;
	}

	public static void resetCardInput(MainActivity ctx) {
		ctx.resetInputState();
	}

	public static void refreshLogin(MainActivity ctx) {
		ctx.refreshLoginState();
	}
}
