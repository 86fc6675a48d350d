package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsUserMode;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the merchant, launches the plug-in (Initialize) with and without an order and prints
 * the first screen that settles; a PNG of it is saved in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends PluginTest {

	@Test
	public void launchedWithAnOrderShowsThePayScreen() {
		MainActivity pay = launch(order("201612100001", "12345"), MainActivity.class);
		show(pay, "merchant " + text("tv_merchant") + ", amount " + text("tv_money") + " yuan, order " + text("tv_mernumber"));
		assertEquals("全民商城有限公司", text("tv_merchant"));
		assertEquals("123.45", text("tv_money"));
		assertEquals("201612100001", text("tv_mernumber"));
	}

	@Test
	public void launchedWithoutAnOrderShowsTheLoginScreen() {
		UmsUserMode login = launch(new Intent(), UmsUserMode.class);
		show(login, "login: user name and password");
		assertEquals(View.VISIBLE, view("ig_btn_icon12").getVisibility());
	}

	private static void show(Activity screen, String what) {
		String name = screen.getClass().getSimpleName();
		System.out.println("[start] screen " + name + ": " + what);
		View decor = screen.getWindow().getDecorView();
		try (FileOutputStream png = new FileOutputStream("target/start-" + name + ".png")) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			System.out.println("[start] picture: target/start-" + name + ".png");
		} catch (Exception e) {
			System.out.println("[start] no picture: " + e);
		}
	}
}
