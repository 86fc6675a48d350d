package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.other.AppState;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Paying an order by card number (MainActivity → UmsInputPayActivity → UmsPayResultWuActivity). */
public class CardPayTest extends PluginTest {
	private static final String DEBIT = "6222021234567890123", CREDIT = "6225880000000001", PHONE = "13800138000";

	@Test
	public void debitCardPaysTheOrderAndHandsBack0000() {
		Intent extras = order("201612100001", "12345");
		launch(extras, MainActivity.class);
		click("show_hide_info");
		assertEquals("2026-12-10 09:30:00", text("tv_time"));
		assertEquals("手机一部", text("tv_desc"));
		type("input_card_num", DEBIT);
		assertEquals("6222 0212 3456 7890 123", text("input_card_num"));
		type("input_phone_num", PHONE);
		click("next_step");
		await(UmsInputPayActivity.class);
		assertEquals("中国工商银行借记卡-尾号23", text("tv_bankname"));
		assertEquals("银行预留手机号-" + PHONE, text("tv_cardphone"));
		assertEquals("59", text("imageView1"));
		assertFalse(view("bt_youxiao").isShown());
		keyboard("et_mima_main", "123456");
		type("duanxin", awaitSms(PHONE));
		click("re_next_bt22");

		await(UmsPayResultWuActivity.class);
		assertEquals("支付成功", text("tv_jieguo"));
		assertEquals("全民商城有限公司", text("tv_merchant"));
		assertEquals("123.45", text("tv_money"));
		assertEquals("201612100001", text("tv_orderId"));
		assertEquals("2026-12-10 09:30:00", text("tv_ordertime"));
		assertEquals("手机一部", text("tv_orderinfo"));
		click("ig_btn_icon13");
		settle();
		assertNull("every plug-in screen is closed", top());
		assertEquals("<umspay><respCode>0000</respCode><respDesc>支付成功</respDesc></umspay>", payResult());
		assertTrue(gateway.isPaid("201612100001"));

		launch(extras, Initialize.class);
		assertEquals("订单不存在或已支付", awaitDialog());
	}

	@Test
	public void creditCardNeedsExpiryAndCvn2() {
		launch(order("201612100002", "990"), MainActivity.class);
		toPayScreen(CREDIT);
		assertEquals("招商银行信用卡-尾号01", text("tv_bankname"));
		assertFalse(view("et_mima_main").isShown());
		String code = awaitSms(PHONE);
		type("duanxin", code);
		click("re_next_bt22");
		assertEquals("请输入您信用卡的有效期", toast());
		type("bt_youxiao", "1320");
		assertEquals("13/20", text("bt_youxiao"));
		click("re_next_bt22");
		assertEquals("信用卡有效期错误，请重新输入信用卡正面有效期", toast());
		// the expiry year runs from this year to eleven years on
		int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
		String valid = String.format("12%02d", year + 3);
		type("bt_youxiao", valid);
		assertEquals(Color.BLACK, ((TextView) view("bt_youxiao")).getCurrentTextColor());
		click("re_next_bt22");
		assertEquals("请输入您信用卡的CVN2", toast());
		type("bt_youxiao", String.format("12%02d", year - 1));
		click("re_next_bt22");
		assertEquals("信用卡有效期错误，请重新输入信用卡正面有效期", toast());
		type("bt_youxiao", String.format("12%02d", year + 12));
		click("re_next_bt22");
		assertEquals("信用卡有效期错误，请重新输入信用卡正面有效期", toast());
		type("bt_youxiao", valid);
		keyboard("bt_cvn2", "12");
		click("re_next_bt22");
		assertEquals("CVN2长度有误，应为信用卡背面末三位数字", toast());
		keyboard("bt_cvn2", "123");
		type("duanxin", "12345");
		click("re_next_bt22");
		assertEquals("请输入有效的短信验证码", toast());
		type("duanxin", wrong(code));
		click("re_next_bt22");
		assertEquals("短信验证码校验错误，请重新核对短信中的6位数字验证码", toast());
		type("duanxin", code);
		click("re_next_bt22");
		await(UmsPayResultWuActivity.class);
		assertEquals("支付成功", text("tv_jieguo"));
		assertEquals("9.90", text("tv_money"));
		assertTrue(gateway.isPaid("201612100002"));
	}

	@Test
	public void payScreenChecksCardAndPhone() {
		launch(order("201612100003", "100"), MainActivity.class);
		click("next_step");
		assertEquals("请输入您的银行卡号", toast());
		type("input_card_num", "62220212345678");
		click("next_step");
		assertEquals("银行卡号格式有误", toast());
		type("input_card_num", DEBIT);
		click("next_step");
		assertEquals("请输入您的预留手机号码", toast());
		type("input_phone_num", "12800138000");
		click("next_step");
		assertEquals("请输入有效的手机号码", toast());
		settle();
		assertTrue(top() instanceof MainActivity);
		assertNull("no card look-up, no SMS", gateway.lastSmsCode("12800138000"));
	}

	@Test
	public void pinAndSmsCodeChecks() {
		launch(order("201612100004", "100"), MainActivity.class);
		toPayScreen(DEBIT);
		click("remenber_card");
		String code = awaitSms(PHONE);
		click("re_next_bt22");
		assertEquals("请输入您的支付密码", toast());
		keyboard("et_mima_main", "12345");
		click("re_next_bt22");
		assertEquals("支付密码格式有误", toast());
		keyboard("et_mima_main", "123456");
		type("duanxin", code.substring(1));
		click("re_next_bt22");
		assertEquals("请输入有效的短信验证码！", toast());
		type("duanxin", wrong(code));
		click("re_next_bt22");
		assertEquals("短信验证码有误！", toast());
		settle();
		assertFalse(gateway.isPaid("201612100004"));
		// an answer that fails its sign check is not trusted, and the code it used is spent
		gateway.tamperNextAnswer();
		type("duanxin", code);
		click("re_next_bt22");
		assertEquals("网络连接超时，请重试！", awaitDialog());
		clickDialog("bt_no2");
		type("duanxin", code);
		click("re_next_bt22");
		assertEquals("请先获取到短信验证码！", toast());
		assertTrue(top() instanceof UmsInputPayActivity);
		// after the 60 s countdown a new code can be asked; the gateway took the untrusted payment and refuses another
		assertTrue(gateway.isPaid("201612100004"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取", text("imageView1"));
		click("imageView1");
		String next = awaitSms(PHONE);
		type("duanxin", next);
		click("re_next_bt22");
		assertEquals("订单不存在或已支付", awaitDialog());
		assertTrue("a card is remembered only by a payment that went through", MainActivity.cardNumberList.isEmpty());
	}

	@Test
	public void unknownBinIsRefusedWithTheGatewaysReason() {
		launch(order("201612100005", "100"), MainActivity.class);
		type("input_card_num", "9999990000000000");
		type("input_phone_num", PHONE);
		click("next_step");
		assertEquals("卡号无法识别", awaitDialog());
		clickDialog("bt_no2");
		assertTrue(top() instanceof MainActivity);
		assertNull(gateway.lastSmsCode(PHONE));
	}

	@Test
	public void rememberedCardIsListedPickedAndRemoved() {
		launch(order("201612100006", "100"), MainActivity.class);
		toPayScreen(DEBIT);
		click("remenber_card");
		payDebit();
		click("ig_btn_icon13");
		settle();

		launch(order("201612100007", "200"), MainActivity.class);
		ListView cards = localCards();
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals("中国工商银行借记卡-尾号23", cards.getAdapter().getItem(0));
		cards.performItemClick(row(cards), 0, 0);
		assertEquals("6222 02** **** **23", text("input_card_num"));
		assertEquals(View.GONE, cards.getVisibility());
		toPayScreen(null);
		assertEquals("中国工商银行借记卡-尾号23", text("tv_bankname"));
		assertFalse("already remembered", view("remenber_card").isShown());
		payDebit();
		assertTrue(gateway.isPaid("201612100007"));
		click("ig_btn_icon13");
		settle();

		launch(order("201612100008", "300"), MainActivity.class);
		cards = localCards();
		row(cards).findViewById(id("img_remove_card")).performClick();
		assertEquals("您确定删除该卡吗？", awaitDialog());
		clickDialog("bt_no1");
		assertEquals(1, cards.getAdapter().getCount());
		row(cards).findViewById(id("img_remove_card")).performClick();
		assertEquals("您确定删除该卡吗？", awaitDialog());
		clickDialog("bt_yes");
		assertEquals(0, cards.getAdapter().getCount());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("localcard", 0).getString("cardnumber", null));
	}

	@Test
	public void backAbandonsThePaymentWith2222() {
		launch(order("201612100009", "100"), MainActivity.class);
		click("btn_back");
		assertEquals("确定放弃本次支付并返回商户吗?", awaitDialog());
		clickDialog("bt_no1");
		assertTrue(top() instanceof MainActivity);
		click("btn_back");
		awaitDialog();
		clickDialog("bt_yes");
		assertNull(top());
		assertEquals("<umspay><respCode>2222</respCode><respDesc>中途退出</respDesc></umspay>", payResult());
		assertFalse(gateway.isPaid("201612100009"));
	}

	/** Types the card (null: keep the picked one) and the phone, asks for the next step and waits for the input screen. */
	private void toPayScreen(String card) {
		if (card != null) {
			type("input_card_num", card);
		}
		type("input_phone_num", PHONE);
		click("next_step");
		await(UmsInputPayActivity.class);
	}

	private void payDebit() {
		keyboard("et_mima_main", "123456");
		type("duanxin", awaitSms(PHONE));
		click("re_next_bt22");
		await(UmsPayResultWuActivity.class);
	}

	/** The code the gateway sent, once the plug-in has its answer. */
	/** Taps the empty card field: the remembered cards show under it. */
	private ListView localCards() {
		View field = view("input_card_num");
		field.clearFocus();
		field.requestFocus();
		settle();
		ListView cards = (ListView) view("local_cardnumber");
		assertTrue("local card list shown", cards.isShown());
		return cards;
	}

	private static View row(ListView cards) {
		return cards.getChildCount() > 0 ? cards.getChildAt(0) : cards.getAdapter().getView(0, null, cards);
	}

	private static String payResult() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("umspay_config", 0).getString("payResult", null);
	}
}
