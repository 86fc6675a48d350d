package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class StartRulesTest extends PluginTest {

	@Test
	public void anAnswerWhoseSignDoesNotMatchIsRefused() {
		gateway.tamperNextAnswer();
		launch(order("201612100002", "100"), Initialize.class);
		assertEquals("网络连接超时，请重试！", awaitDialog());
		settle();
		assertEquals(Initialize.class, top().getClass());
	}

	@Test
	public void textTheParserHandsOverInPiecesIsKeptWhole() {
		// the parser hands "H&M" over in three pieces: "H", "&", "M"
		gateway.addOrder("T201612100004", "C201612100004", "S201612100004", "M0001", "H&M 全民商城", "201612100004", "20261210093000",
				"100", "衬衫");
		launch(new Intent().putExtra("transId", "T201612100004").putExtra("chrCode", "C201612100004")
				.putExtra("cerSign", "S201612100004").putExtra("merchantId", "M0001"), MainActivity.class);
		assertEquals("H&M 全民商城", text("tv_merchant"));
	}

	@Test
	public void anExpiredSessionShowsItsMessage() {
		launch(order("201612100003", "100"), MainActivity.class);
		type("input_card_num", "6222020000000001234");
		type("input_phone_num", "13800138000");
		gateway.tamperNextAnswer();
		view("next_step").performClick();
		// ten minutes without an answer: the session timer runs out while the look-up waits
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", awaitDialog());
	}
}
