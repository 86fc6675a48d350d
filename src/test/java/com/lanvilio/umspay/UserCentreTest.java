package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.SustainBankList;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.user.adpater.UmsChangePs;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user centre: cards, paid orders, password, phone number, about us; supported banks. */
public class UserCentreTest extends PluginTest {
	private static final String PHONE = "13800138000";

	@Test
	public void cardsAreListedAddedAndUnbound() {
		centre();
		gateway.bindCard(PHONE, "6222020000000011");
		gateway.bindCard(PHONE, "6225880000000022");
		open("re_banklist", UmsBankListActivity.class);
		assertEquals(List.of("622202********11 借记卡", "622588********22 信用卡"), rows("tv_list_one", "tv_list_two"));
		assertEquals(logo("gs"), logo(0));
		assertEquals(logo("zs"), logo(1));

		click("btn_home");
		assertTrue(view("et_add_xingm").isShown() && view("et_add_shenf").isShown());
		type("et_add_card", "6227000000000033");
		assertEquals("6227 0000 0000 0033", text("et_add_card"));
		type("et_add_xingm", "张三");
		type("et_add_shenf", "110101199003071234");
		click("ig_btn_icon12");
		Dialog bound = awaitBound();
		press(bound, "bt_yes"); // 继续添加: an empty form, name and ID known now
		assertEquals("", text("et_add_card"));
		assertTrue(view("et_add_card").isShown());
		assertFalse(view("et_add_xingm").isShown());
		type("et_add_card", "6228480000000044");
		click("ig_btn_icon12");
		bound = awaitBound();
		assertEquals("继续添加", text(bound, "bt_yes"));
		assertEquals("返回列表", text(bound, "bt_no1"));
		press(bound, "bt_no1");
		assertFalse(view("re_addcardtwo").isShown());
		assertEquals(4, list().getChildCount());
		assertEquals("622848********44 借记卡", rows("tv_list_one", "tv_list_two").get(3));
		assertEquals(List.of("6222020000000011", "6225880000000022", "6227000000000033", "6228480000000044"), gateway.cardsOf(PHONE));

		list().getChildAt(1).findViewById(id("jiechu")).performClick();
		assertEquals("您确定解除绑定该银行卡吗？解绑后再次使用该卡支付时需重新绑定。", awaitDialog());
		clickDialog("bt_yes");
		until(() -> list().getChildCount() == 3);
		assertEquals(List.of("622202********11", "622700********33", "622848********44"), rows("tv_list_one"));
		assertEquals(List.of("6222020000000011", "6227000000000033", "6228480000000044"), gateway.cardsOf(PHONE));
	}

	@Test
	public void tenCardsHideThePlus() {
		user(PHONE, "张三", "110101199003071234");
		for (int i = 11; i < 20; i++) {
			gateway.bindCard(PHONE, "62220200000000" + i);
		}
		login(PHONE, PASSWORD);
		open("re_banklist", UmsBankListActivity.class);
		click("btn_home");
		assertFalse(view("et_add_xingm").isShown()); // the account has a name and ID
		type("et_add_card", "6214830000000099");
		click("ig_btn_icon12");
		Dialog bound = awaitBound();
		assertFalse(bound.findViewById(id("shuang")).isShown()); // no "继续添加" at the limit
		press(bound, "bt_no2");
		assertEquals(10, list().getChildCount());
		assertEquals(View.GONE, view("btn_home").getVisibility());
		open("btn_back", UmsUser.class);
		open("re_banklist", UmsBankListActivity.class);
		assertEquals(View.GONE, view("btn_home").getVisibility());

		list().getChildAt(0).findViewById(id("jiechu")).performClick();
		awaitDialog();
		clickDialog("bt_yes");
		until(() -> list().getChildCount() == 9);
		assertEquals(View.VISIBLE, view("btn_home").getVisibility());
		assertEquals(9, gateway.cardsOf(PHONE).size());
	}

	@Test
	public void paidOrdersArePagedNewestFirst() throws Exception {
		pay(centre(), 12);
		open("re_orderlist", UmsOrderListActivity.class);
		assertEquals(View.GONE, view("tv_order").getVisibility());
		assertEquals(10, list().getChildCount());
		assertEquals("商户12 12.01元 2026-12-10 09:30:12 订单号: 201612100012 商品12 支付成功",
				rows("tv_order_merchant", "tv_order_amount", "tv_order_time", "tv_order_id", "tv_order_remark", "tv_order_status").get(0));
		scrollToBottom();
		until(() -> list().getChildCount() == 12);
		assertEquals("商户1", rows("tv_order_merchant").get(11));

		open("btn_back", UmsUser.class);
		open("re_orderlist", UmsOrderListActivity.class);
		assertEquals(10, list().getChildCount());
	}

	@Test
	public void pagingStopsAtTheTotal() throws Exception {
		String loginNum = centre();
		open("re_orderlist", UmsOrderListActivity.class);
		assertEquals(View.VISIBLE, view("tv_order").getVisibility()); // no orders: the empty text
		pay(loginNum, 10);
		open("btn_back", UmsUser.class);
		open("re_orderlist", UmsOrderListActivity.class);
		scrollToBottom();
		assertEquals(10, list().getChildCount());
		assertEquals(1, AppState.pageCounter); // all 10 shown: no second page asked for
	}

	@Test
	public void passwordIsChanged() {
		centre();
		assertFalse(prefs("mm").isEmpty()); // remembered at login
		open("re_changeps", UmsChangePs.class);
		assertEquals("138****8000", text("tvshouji"));
		keyboard("bt_changeps_yuan", PASSWORD);
		keyboard("bt_chang_xinps", "newpass88");
		keyboard("bt_chang_xinpque", "newpass88");
		click("huoqu");
		until(() -> AppState.smsRequested);
		keyboard("duanxinma", gateway.lastSmsCode(PHONE));
		click("queding");
		assertEquals("成功", awaitDialog());
		assertEquals(Utils.encryptToString("newpass88", AppConfig.appKey.getBytes()), gateway.passwordOf(PHONE));
		assertEquals("", text("bt_changeps_yuan") + text("bt_chang_xinps") + text("bt_chang_xinpque") + text("duanxinma"));
		assertEquals("", prefs("mm"));

		launch(new Intent(), UmsUserMode.class);
		type("et_user", PHONE);
		keyboard("et_mima", PASSWORD);
		click("ig_btn_icon12");
		assertEquals("用户名或密码错误", awaitDialog());
		clickDialog("bt_no2");
		signIn(PHONE, "newpass88");
	}

	@Test
	public void passwordChecksShowTheirMessages() {
		centre();
		open("re_changeps", UmsChangePs.class);
		keyboard("bt_changeps_yuan", PASSWORD);
		assertEquals("新密码长度有误", submit("abc12", "abc12"));
		assertEquals("新密码不能与原密码相同", submit(PASSWORD, PASSWORD));
		assertEquals("您两次输入的密码不一致", submit("newpass88", "newpass99"));
		assertEquals("请先获取到短信验证码！", submit("newpass88", "newpass88"));
		click("huoqu");
		until(() -> AppState.smsRequested);
		String code = gateway.lastSmsCode(PHONE);
		keyboard("duanxinma", wrong(code));
		assertEquals("请输入正确的短信验证码！", submit("newpass88", "newpass88"));
		keyboard("duanxinma", code);
		keyboard("bt_changeps_yuan", "wrongpw1");
		click("queding");
		assertEquals("原密码错误", awaitDialog()); // refused by the gateway
		assertEquals("newpass88", text("bt_chang_xinps")); // inputs kept
		assertEquals(Utils.encryptToString(PASSWORD, AppConfig.appKey.getBytes()), gateway.passwordOf(PHONE));
	}

	@Test
	public void phoneNumberIsChanged() {
		centre();
		String phone = "13900139000";
		type("et_newphone", phone);
		click("bt_getcode");
		until(() -> AppState.smsRequested);
		type("et_mobilecode", gateway.lastSmsCode(phone));
		click("bt_changemobile");
		assertEquals("成功", awaitDialog());
		assertEquals("", text("et_newphone") + text("et_mobilecode"));
		login(phone, PASSWORD);
		assertEquals(phone, text("tv_account"));
	}

	@Test
	public void aboutUsCallsTheNumberInTheCode() {
		centre();
		open("re_more", UmsMore.class);
		assertEquals("关于我们", text("top_title"));
		view("cr_bt_lianxi").performClick(); // checked before the harness would start it as an activity
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550123", call.getDataString());
	}

	@Test
	public void supportedBanksComeFromTheConfig() {
		launch(order("201612100001", "100"), MainActivity.class);
		open("input_support_bank", SustainBankList.class);
		ListAdapter banks = ((ListView) view("lv_banks")).getAdapter();
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < banks.getCount(); i++) {
			shown.add(banks.getItem(i));
		}
		assertEquals(List.of("中国工商银行股份有限公司  信用卡:不支持  借记卡:支持", "中国建设银行股份有限公司  信用卡:不支持  借记卡:支持",
				"招商银行股份有限公司  信用卡:支持  借记卡:支持", "中信银行股份有限公司  信用卡:支持  借记卡:不支持",
				"中国农业银行股份有限公司  信用卡:不支持  借记卡:支持"), shown);
	}

	@Test
	public void payScreenHomeOpensTheUserCentre() {
		user(PHONE, "", "");
		launch(order("201612100001", "100"), MainActivity.class);
		open("btn_home", UmsUserMode.class);
		signIn(PHONE, PASSWORD);
		open("btn_back", MainActivity.class);
		open("btn_home", UmsUser.class); // logged in now: straight to the user centre
		assertEquals(PHONE, text("tv_account"));
	}

	@Test
	public void addCardChecks() {
		centre();
		gateway.bindCard(PHONE, "6222020000000011");
		open("re_banklist", UmsBankListActivity.class);
		click("btn_home");
		String card = "6227000000000033", name = "张三", idNo = "110101199003071234";
		assertEquals("请输入您的银行卡号", bind("", "", ""));
		assertEquals("银行卡号格式有误", bind("62270000000003", "", ""));
		assertEquals("请输入您的真实姓名", bind(card, "", ""));
		assertEquals("您输入的真实姓名格式有误", bind(card, "Zhang", ""));
		assertEquals("请输入您的身份证号码", bind(card, name, ""));
		assertEquals("您所输入的身份证号码格式有误", bind(card, name, "110101199013071234"));
		bind("6229990000000033", name, idNo);
		assertEquals("卡号无法识别", awaitDialog());
		clickDialog("bt_no2");
		bind("6222020000000011", name, idNo);
		assertEquals("该卡已绑定", awaitDialog());
		assertEquals(List.of("6222020000000011"), gateway.cardsOf(PHONE));
	}

	@Test
	public void phoneChangeChecks() {
		String other = "13900139000";
		centre();
		user(other, "", "");
		type("et_newphone", "1390013900");
		click("bt_getcode");
		assertEquals("请输入有效的手机号码", toast());
		type("et_newphone", other);
		click("bt_changemobile");
		assertEquals("请先获取到短信验证码！", toast());
		click("bt_getcode");
		until(() -> AppState.smsRequested);
		String code = gateway.lastSmsCode(other);
		type("et_mobilecode", wrong(code));
		click("bt_changemobile");
		assertEquals("请输入正确的短信验证码！", toast());
		type("et_mobilecode", code);
		click("bt_changemobile");
		assertEquals("该手机号已注册", awaitDialog()); // refused by the gateway
		assertEquals(other, text("et_newphone"));
	}

	private void open(String button, Class<? extends android.app.Activity> screen) {
		click(button);
		await(screen);
	}

	/** A phone account logged in, on the user centre; returns its loginNum. */
	private String centre() {
		String loginNum = user(PHONE, "", "");
		login(PHONE, PASSWORD);
		return loginNum;
	}

	private void login(String phone, String password) {
		launch(new Intent(), UmsUserMode.class);
		signIn(phone, password);
	}

	private void signIn(String phone, String password) {
		logIn(phone, password);
		await(UmsUser.class);
	}

	private String submit(String newPassword, String confirm) {
		keyboard("bt_chang_xinps", newPassword);
		keyboard("bt_chang_xinpque", confirm);
		click("queding");
		return toast();
	}

	private String bind(String card, String name, String idNo) {
		type("et_add_card", card);
		type("et_add_xingm", name);
		type("et_add_shenf", idNo);
		click("ig_btn_icon12");
		return toast();
	}

	private Dialog awaitBound() {
		until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id("tv_tishi")) != null && "银行卡绑定成功".equals(text(d, "tv_tishi"));
		});
		return ShadowDialog.getLatestDialog();
	}

	private void press(Dialog dialog, String button) {
		dialog.findViewById(id(button)).performClick();
		settle();
	}

	private ViewGroup list() {
		return (ViewGroup) view("list_Layout");
	}

	/** Each row of list_Layout: the texts of the given views. */
	private List<String> rows(String... names) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++) {
			String row = "";
			for (String name : names) {
				row += " " + ((TextView) list().getChildAt(i).findViewById(id(name))).getText();
			}
			rows.add(row.trim());
		}
		return rows;
	}

	private int logo(int row) {
		return shadowOf(list().getChildAt(row).findViewById(id("image")).getBackground()).getCreatedFromResId();
	}

	private static int logo(String bank) {
		return Utils.getResourceId(Utils.rPackageName, "drawable", "umspay_bj_card_list_logo_" + bank);
	}

	private String prefs(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("uu_and_mm", 0).getString(key, "");
	}

	/** Scrolls the order list to its bottom and lifts the finger there. */
	private void scrollToBottom() {
		ScrollView sv = (ScrollView) view("sv_layout");
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
	}

	/** Pays n orders at the gateway under loginNum, oldest first. */
	private void pay(String loginNum, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			String id = String.format("2016121000%02d", i);
			gateway.addOrder("T" + id, "C" + id, "S" + id, "M0001", "商户" + i, id, String.format("202612100930%02d", i),
					String.valueOf(i * 100 + 1), "商品" + i);
			post("001040", "<mobileNumber>" + PHONE + "</mobileNumber><msgType>02</msgType>");
			post("002020", "<payType>1</payType><transId>T" + id + "</transId><chrCode>C" + id + "</chrCode><cerSign>S" + id
					+ "</cerSign><mobileNumber>" + PHONE + "</mobileNumber><mobileMac>" + gateway.lastSmsCode(PHONE)
					+ "</mobileMac><pan>6222020000000011</pan><pin>x</pin><loginNum>" + loginNum + "</loginNum>");
		}
	}
}
