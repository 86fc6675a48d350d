package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.chinaums.umsswipe.drivers.SwiperStandIn;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.swipe.SelectDriverActivity;
import com.lanvilio.umspay.swipe.SwipeCardActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Pays an order by swiping the card: login on the pay screen, swiper, driver choice, card binding, PIN, result. */
public class SwipePayTest extends PluginTest {
	private static final String PHONE = "13800000001";
	private static final String ICBC = "6222020200112233445";
	private boolean plugged;

	@Test
	public void swipesANewCardBindsItAndPays() {
		user(PHONE, "", "");
		launch(order("201612100501", "12345"), MainActivity.class);
		chooseSwipe();
		assertEquals("登录", text("next_step"));
		assertFalse(view("input_card_layout").isShown());
		type("swipe_login_account", PHONE);
		keyboard("swipe_login_password", PASSWORD);
		click("next_step");
		await(SwipeCardActivity.class);
		assertEquals("请插入您的全民付手机刷卡器", text("tv111"));
		SwiperStandIn.plugIn(2, "DEV0001");
		until(() -> "请刷您的银行卡".equals(text("tv111")));
		SwiperStandIn.swipe(ICBC, "2812");
		await(MainActivity.class);
		assertEquals("6222 02** **** **45", text("swipe_get_card_number"));
		type("swipe_name", "张三");
		type("swipe_idno", "110101199003071234");
		click("next_step");
		await(UmsShuaPayActivity.class);
		assertEquals("中国工商银行借记卡-尾号45", text("tv_bankname"));
		assertEquals(List.of(ICBC), gateway.cardsOf(PHONE));
		keyboard("et_shua", "123456");
		click("re_next_bt22");
		await(UmsPayResultYouActivity.class);
		assertEquals("支付成功", text("tv_jieguo"));
		assertEquals("201612100501", text("tv_orderId"));
		assertEquals("123.45", text("tv_money"));
		assertTrue(gateway.isPaid("201612100501"));
		click("ig_btn_icon13");
		assertTrue(prefs("umspay_config").getString("payResult", "").contains("<respCode>0000</respCode>"));
	}

	@Test
	public void aBoundCardGoesStraightToThePinPage() {
		user(PHONE, "李四", "110101199003071234");
		gateway.bindCard(PHONE, "6214830011223344");
		loginToSwipePage("201612100502");
		swipe("6214830011223344");
		assertFalse(view("name_info").isShown());
		click("next_step");
		await(UmsShuaPayActivity.class);
		assertEquals("招商银行借记卡-尾号44", text("tv_bankname"));
		assertEquals(List.of("6214830011223344"), gateway.cardsOf(PHONE));
	}

	@Test
	public void theWrongProtocolAsksForTheDriverAndTheChoiceIsKept() {
		user(PHONE, "李四", "110101199003071234");
		loginToSwipePage("201612100503");
		SwiperStandIn.plugIn(1, "DEV0001");
		await(SelectDriverActivity.class);
		click("radioButton3");
		await(SwipeCardActivity.class);
		until(() -> "请刷您的银行卡".equals(text("tv111")));
		assertEquals("1", prefs("vpay_pluginSerialNo_info").getString("vpay_pluginSerialNo", ""));
		SwiperStandIn.unplug();
		await(MainActivity.class);
		assertEquals("设备已拔出...", toast());
		SwiperStandIn.plugIn(1, "DEV0001");
		click("click_swipe");
		await(SwipeCardActivity.class);
		until(() -> "请刷您的银行卡".equals(text("tv111")));
	}

	@Test
	public void aMissingOrMalformedNameOrIdIsRefused() {
		user(PHONE, "", "");
		loginToSwipePage("201612100504");
		click("bt_no2");
		await(MainActivity.class);
		assertTrue(view("name_info").isShown());
		String[][] cases = { { "", "", "请输入您的真实姓名" }, { "Zhang San", "", "您输入的真实姓名格式有误" },
				{ "张三", "", "请输入您的身份证号码" }, { "张三", "11010119900307123", "您所输入的身份证号码格式有误" },
				{ "张三", "110101199013071234", "您所输入的身份证号码格式有误" }, { "张三", "110101199003071234", "点击\"点击刷卡\"按钮，再刷卡" } };
		for (String[] c : cases) {
			type("swipe_name", c[0]);
			type("swipe_idno", c[1]);
			click("next_step");
			assertEquals(c[0] + "/" + c[1], c[2], toast());
			assertTrue(top() instanceof MainActivity);
		}
		assertEquals(List.of(), gateway.cardsOf(PHONE));
	}

	@Test
	public void withTenCardsOnlyABoundCardPassesAndTheLimitLeadsToCardManagement() {
		user(PHONE, "李四", "110101199003071234");
		for (int i = 0; i < 10; i++) {
			gateway.bindCard(PHONE, String.format("622202000000%04d", i));
		}
		loginToSwipePage("201612100505");
		swipe("6222020000000003");
		click("next_step");
		await(UmsShuaPayActivity.class);
		assertEquals("中国工商银行借记卡-尾号03", text("tv_bankname"));
		click("btn_back");
		await(MainActivity.class);
		click("click_swipe");
		swipe("6227000011112222");
		click("next_step");
		assertTrue(awaitDialog().contains("目前累计绑卡数量已达上限"));
		clickDialog("bt_yes");
		await(UmsBankListActivity.class);
		assertEquals(10, gateway.cardsOf(PHONE).size());
	}

	private void loginToSwipePage(String orderId) {
		launch(order(orderId, "100"), MainActivity.class);
		chooseSwipe();
		type("swipe_login_account", PHONE);
		keyboard("swipe_login_password", PASSWORD);
		click("next_step");
		await(SwipeCardActivity.class);
	}

	private void chooseSwipe() {
		click("sp_select_paytype");
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.performItemClick(null, 1, 1);
		settle();
	}

	/** Plugs the swiper in (protocol 2) the first time, swipes the card and waits for the pay screen. */
	private void swipe(String pan) {
		await(SwipeCardActivity.class);
		if (!plugged) {
			SwiperStandIn.plugIn(2, "DEV0001");
			plugged = true;
		}
		until(() -> "请刷您的银行卡".equals(text("tv111")));
		SwiperStandIn.swipe(pan, "2812");
		await(MainActivity.class);
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
