package com.lanvilio.umspay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chinaums.gateway.GatewayStandIn;
import com.chinaums.umsswipe.drivers.SwiperStandIn;
import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.ConfirmDialog;
import com.lanvilio.umspay.other.SessionData;
import com.lanvilio.umspay.other.UmsResponseHandler;
import com.lanvilio.umspay.util.Utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the plug-in as a user would: the gateway and swiper stand-ins of stubs/, activities started and
 * finished as Android would, the main looper idled while the background tasks talk to the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
	protected static final String PASSWORD = "abc12345";
	protected GatewayStandIn gateway;
	private final List<ActivityController<?>> stack = new ArrayList<>();
	private int seenDialogs;
	/** Intents for other apps (a phone call …), which Android would hand on. */
	protected final List<Intent> outside = new ArrayList<>();

	@Before
	public void resetWorld() {
		gateway = GatewayStandIn.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.umspay_server_url)).getPort());
		SwiperStandIn.reset();
		// the plug-in keeps its state in static fields, which outlive a test
		AppState.activityStack.clear();
		AppState.loggedIn = false;
		AppState.smsRequested = false;
		AppState.lastMobileNumber = "";
		AppState.maskedCardNo = null;
		AppState.cardNumber = null;
		AppState.returnToMerchant = false;
		AppState.resultCode = "";
		SessionData.loginInfo = null;
		UmsResponseHandler.cardDetails.clear();
		UmsResponseHandler.orderInfos.clear();
		MainActivity.cardNumberList.clear();
		MainActivity.cardTextList.clear();
		AppConfig.countdownFinished = true;
	}

	// a gateway for each test: the start example draws in another sandbox, which must find the port free
	@After
	public void stopGateway() {
		gateway.stop();
	}

	/** Registers an order at the gateway, as the merchant's back end does, and returns its launch extras. */
	protected Intent order(String merchantOrderId, String amountFen) {
		gateway.addOrder("T" + merchantOrderId, "C" + merchantOrderId, "S" + merchantOrderId, "M0001", "全民商城有限公司",
				merchantOrderId, "20261210093000", amountFen, "手机一部");
		return new Intent().putExtra("transId", "T" + merchantOrderId).putExtra("chrCode", "C" + merchantOrderId)
				.putExtra("cerSign", "S" + merchantOrderId).putExtra("merchantId", "M0001");
	}

	/** A registered user, with the password encrypted as the plug-in sends it. */
	protected String user(String phone, String realName, String idNo) {
		return gateway.addUser(phone, Utils.encryptToString(PASSWORD, AppConfig.appKey.getBytes()), realName, idNo);
	}

	protected <T extends Activity> T launch(Intent extras, Class<T> expected) {
		stack.add(Robolectric.buildActivity(Initialize.class, extras).setup());
		return await(expected);
	}

	protected Activity top() {
		return stack.isEmpty() ? null : (Activity) stack.get(stack.size() - 1).get();
	}

	/** One turn of the main looper, then the activity changes Android would make. */
	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				outside.add(next);
				continue;
			}
			ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.get().isFinishing()) {
				below.pause();
			}
			stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
			if (below != null && !below.get().isFinishing()) {
				below.stop();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<?> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (wasTop) {
					c.pause();
				}
				c.stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				step();
				if (condition.getAsBoolean()) {
					return;
				}
				assertTrue("timed out; on screen: " + top(), System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected <T extends Activity> T await(Class<T> screen) {
		until(() -> screen.isInstance(top()));
		return screen.cast(top());
	}

	/** Waits for the next message dialog (ConfirmDialog) and returns its text. */
	protected String awaitDialog() {
		until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = seenDialogs; i < shown.size(); i++) {
				if (shown.get(i) instanceof ConfirmDialog) {
					seenDialogs = i + 1;
					return true;
				}
			}
			return false;
		});
		return text(dialog(), "tv_tishi");
	}

	protected Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.get(seenDialogs - 1);
	}

	protected void clickDialog(String button) {
		dialog().findViewById(id(button)).performClick();
		settle();
	}

	/** Lets what is in flight finish: the looper is turned until the screen and dialogs stay the same. */
	protected void settle() {
		for (int i = 0; i < 5; i++) {
			until(() -> true);
		}
	}

	protected static int id(String name) {
		return Utils.getResourceId(Utils.rPackageName, "id", name);
	}

	protected View view(String name) {
		return top().findViewById(id(name));
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	protected static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(id(name))).getText().toString();
	}

	protected void type(String name, String value) {
		((TextView) view(name)).setText(value);
	}

	protected void click(String name) {
		assertTrue(name + " is not shown", view(name).isShown());
		view(name).performClick();
		until(() -> true);
	}

	/** Types a secret into the plug-in's input dialog opened by the given button. */
	protected void keyboard(String button, String value) {
		click(button);
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(id("et_keyboard_input"))).setText(value);
		input.findViewById(id("bt_keyboard_ok")).performClick();
		until(() -> true);
	}

	/** Logs in on the user-mode login screen. */
	protected void logIn(String name, String password) {
		type("et_user", name);
		keyboard("et_mima", password);
		click("ig_btn_icon12");
	}

	/** Waits for the SMS code the gateway sent to the phone. */
	protected String awaitSms(String phone) {
		until(() -> AppState.smsRequested && gateway.lastSmsCode(phone) != null);
		return gateway.lastSmsCode(phone);
	}

	/** The code with its first digit changed. */
	protected static String wrong(String code) {
		return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends a signed request straight to the gateway, as another device would, and expects it to succeed. */
	protected void post(String applicationId, String body) throws Exception {
		String xml = Utils.buildSignedMessage("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"" + applicationId
				+ "\">" + body + "</umspay>");
		HttpRequest request = HttpRequest.newBuilder(URI.create(AppState.serverUrl)).POST(HttpRequest.BodyPublishers.ofString(xml)).build();
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(answer, answer.contains("<respCode>0000</respCode>"));
	}
}
