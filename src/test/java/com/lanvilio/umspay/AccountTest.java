package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsForGetPs;
import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.activity.UmsRegActivity;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.activity.WebViewActivity;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

import org.junit.Test;

/** Accounts: log in, remembered-password auto-login, registration, forgotten password, the agreement page. */
public class AccountTest extends PluginTest {
	private static final String PHONE = "13912345678";

	@Test
	public void logsInToTheUserCentre() {
		user(PHONE, "张三", "110101199003070011");
		launch(new Intent(), UmsUserMode.class);
		logIn(PHONE, PASSWORD);
		await(UmsUser.class);
		assertEquals(PHONE, text("tv_account"));
		assertTrue(AppState.loggedIn);
	}

	@Test
	public void rememberedPasswordLogsInByItselfWhenAnOrderIsLaunched() throws Exception {
		String loginNum = user(PHONE, "张三", "110101199003070011");
		loginAndLeave(true);
		assertFalse(AppState.loggedIn);
		launch(order("201612100101", "1000"), MainActivity.class);
		assertTrue(AppState.loggedIn);
		click("btn_home");
		await(UmsUser.class);
		assertEquals(PHONE, text("tv_account"));

		// the password is changed on another phone: the next order's auto-login is refused and leaves the user logged out
		post("001040", "<mobileNumber>" + PHONE + "</mobileNumber><msgType>02</msgType>");
		post("003010", "<loginNum>" + loginNum + "</loginNum><newPassWord>" + enc("newpass88") + "</newPassWord><mobileMac>"
				+ gateway.lastSmsCode(PHONE) + "</mobileMac>");
		launch(order("201612100104", "1000"), MainActivity.class);
		assertFalse(AppState.loggedIn);
	}

	@Test
	public void withoutASavedPasswordThePayScreenOpensLoggedOut() {
		user(PHONE, "张三", "110101199003070011");
		loginAndLeave(false);
		launch(order("201612100102", "1000"), MainActivity.class);
		assertFalse(AppState.loggedIn);
		click("btn_home");
		await(UmsUserMode.class);
	}

	@Test
	public void registersWithAnSmsCodeAndIsLoggedIn() {
		launch(new Intent(), UmsUserMode.class);
		click("login_regist");
		await(UmsRegActivity.class);
		type("et_usernumber", PHONE);
		type("et_yanz", sms(PHONE, "imageView1"));
		keyboard("et_regps1", PASSWORD);
		keyboard("et_regps2", PASSWORD);
		click("re_next_bt22");
		await(UmsUser.class);
		assertEquals(PHONE, text("tv_account"));
		assertEquals(enc(PASSWORD), gateway.passwordOf(PHONE));
	}

	@Test
	public void registersAfterACardPaymentWithThePhoneItVerified() {
		launch(order("201612100103", "2500"), MainActivity.class);
		type("input_card_num", "6222020000000001234");
		type("input_phone_num", PHONE);
		click("next_step");
		await(UmsInputPayActivity.class);
		keyboard("et_mima_main", "123456");
		type("duanxin", awaitSms(PHONE));
		click("re_next_bt22");
		await(UmsPayResultWuActivity.class);
		assertTrue(gateway.isPaid("201612100103"));
		click("ig_btn_icon12");
		await(UmsRegActivity.class);
		assertEquals(PHONE, text("bt_usernumber"));
		assertFalse(view("et_usernumber").isShown());
		assertFalse(view("re_ddxx").isShown());
		keyboard("et_regps1", PASSWORD);
		keyboard("et_regps2", PASSWORD);
		click("re_next_bt22");
		await(UmsPayResultWuActivity.class);
		assertEquals(enc(PASSWORD), gateway.passwordOf(PHONE));
		assertTrue(AppState.loggedIn);
	}

	@Test
	public void forgottenPasswordIsResetAtTheGateway() {
		user(PHONE, "张三", "110101199003070011");
		launch(new Intent(), UmsUserMode.class);
		click("login_forgetps");
		await(UmsForGetPs.class);
		type("et_phone", PHONE);
		type("et_code", sms(PHONE, "bt_getcode"));
		keyboard("bt_newps", "newpass88");
		keyboard("bt_newps2", "newpass88");
		click("bt_submit");
		assertEquals("成功", awaitDialog());
		assertEquals(enc("newpass88"), gateway.passwordOf(PHONE));
		clickDialog("bt_no2");
		click("btn_back");
		await(UmsUserMode.class);
		logIn(PHONE, PASSWORD);
		assertEquals("用户名或密码错误", awaitDialog());
		clickDialog("bt_no2");
		logIn(PHONE, "newpass88");
		await(UmsUser.class);
	}

	@Test
	public void agreementLinkOpensTheAgreementPageAndBackLeavesIt() {
		launch(new Intent(), UmsUserMode.class);
		click("login_regist");
		await(UmsRegActivity.class);
		click("imageView2");
		await(WebViewActivity.class);
		assertEquals("http://www.paysite.example/Info/1113148", shadowOf((WebView) view("webview")).getLastLoadedUrl());
		click("btn_back");
		await(UmsRegActivity.class);
	}

	@Test
	public void loginFormChecksAndTheGatewayRefusesAWrongPassword() {
		user(PHONE, "张三", "110101199003070011");
		launch(new Intent(), UmsUserMode.class);
		click("ig_btn_icon12");
		assertEquals("请输入您的用户名", toast());
		type("et_user", "139123456781391234567");
		click("ig_btn_icon12");
		assertEquals("用户名长度有误", toast());
		type("et_user", PHONE);
		click("ig_btn_icon12");
		assertEquals("请输入您的密码", toast());
		keyboard("et_mima", "abc12");
		click("ig_btn_icon12");
		assertEquals("密码长度有误", toast());
		keyboard("et_mima", "wrong999");
		click("ig_btn_icon12");
		assertEquals("用户名或密码错误", awaitDialog());
		assertTrue(top() instanceof UmsUserMode);
		assertFalse(AppState.loggedIn);
	}

	@Test
	public void registrationChecksAndTheGatewayRefusesARegisteredPhone() {
		user(PHONE, "张三", "110101199003070011");
		launch(new Intent(), UmsUserMode.class);
		click("login_regist");
		await(UmsRegActivity.class);
		type("et_usernumber", "1391234567");
		click("imageView1");
		assertEquals("请输入有效的手机号码", toast());
		keyboard("et_regps1", "other123");
		keyboard("et_regps2", "other123");
		click("re_next_bt22");
		assertEquals("请输入有效的手机号码", toast());
		type("et_usernumber", PHONE);
		keyboard("et_regps2", "other124");
		click("re_next_bt22");
		assertEquals("您两次输入的密码不一致", toast());
		keyboard("et_regps2", "other123");
		click("agreement_rule");
		click("re_next_bt22");
		assertEquals("请勾选《用户协议》后再提交注册", toast());
		click("agreement_rule");
		click("re_next_bt22");
		assertEquals("请先获取最新的短信验证码", toast());
		assertNull(gateway.lastSmsCode(PHONE));
		String code = sms(PHONE, "imageView1");
		click("imageView1"); // during the countdown
		pause(2000);
		assertEquals(code, gateway.lastSmsCode(PHONE));
		type("et_yanz", code.equals("000000") ? "111111" : "000000");
		click("re_next_bt22");
		assertEquals("短信验证码校验错误，请重新核对短信中的6位数字验证码", toast());
		type("et_yanz", code);
		click("re_next_bt22");
		assertEquals("该手机号已注册", awaitDialog());
		assertEquals(enc(PASSWORD), gateway.passwordOf(PHONE));
	}

	/** Logs in in user mode, with or without "记住密码", then leaves the plug-in from the user centre. */
	private void loginAndLeave(boolean remember) {
		launch(new Intent(), UmsUserMode.class);
		if (!remember) {
			click("re_log");
		}
		logIn(PHONE, PASSWORD);
		await(UmsUser.class);
		click("btn_back");
		assertEquals("您确认退出吗?", awaitDialog());
		clickDialog("bt_yes");
		assertNull(top());
	}

	/** Taps the button that asks for an SMS code and returns the code the gateway sent. */
	private String sms(String phone, String button) {
		click(button);
		return awaitSms(phone);
	}

	private void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() > end);
	}

	private static String enc(String password) {
		return Utils.encryptToString(password, AppConfig.appKey.getBytes());
	}
}
