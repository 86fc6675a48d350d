// Stand-in for the UMS audio-jack card swiper SDK (the device and its vendor library are not available here):
// the one simulated swiper the test harness plugs in, swipes a card through and unplugs; see README.
package com.chinaums.umsswipe.drivers;

import com.chinaums.umsswipe.api.UMSSwipeBasic.CheckCardResult;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SwiperStandIn {
	private static final Set<SimulatedSwipeDriver> listening = new LinkedHashSet<>();
	private static final Set<SimulatedSwipeDriver> waiting = new LinkedHashSet<>();
	private static boolean plugged;
	private static int protocol;
	private static String deviceId;

	private SwiperStandIn() {
	}

	/** Plugs the swiper in: listening drivers of this protocol get onDevicePlugged, the others onNoDeviceDetected. */
	public static synchronized void plugIn(int protocol, String deviceId) {
		if (protocol != 1 && protocol != 2) {
			throw new IllegalArgumentException("protocol must be 1 or 2: " + protocol);
		}
		plugged = true;
		SwiperStandIn.protocol = protocol;
		SwiperStandIn.deviceId = deviceId;
		for (SimulatedSwipeDriver driver : listening) {
			driver.post(driver.type == protocol ? UMSSwipeBasicDelegate::onDevicePlugged : UMSSwipeBasicDelegate::onNoDeviceDetected);
		}
	}

	/** Swipes a card: each listening driver waiting for a card gets onReturnCheckCardResult(MCR, ...) and stops waiting. */
	public static synchronized void swipe(String pan, String expiryYYMM) {
		if (pan == null || !pan.matches("\\d{10,19}") || expiryYYMM == null || !expiryYYMM.matches("\\d{4}")) {
			throw new IllegalArgumentException("pan must be 10-19 digits and expiry YYMM: " + pan + ", " + expiryYYMM);
		}
		if (!plugged) {
			return;
		}
		for (SimulatedSwipeDriver driver : waiting) {
			if (!listening.contains(driver)) {
				continue;
			}
			String[] args = driver.checkCardArgs;
			Hashtable<String, String> data = new Hashtable<>();
			data.put("maskedPAN", pan.substring(0, 6) + "*" + pan.substring(pan.length() - 4));
			data.put("encTrack2RSA", hex((pan + "=" + expiryYYMM).getBytes(StandardCharsets.US_ASCII)));
			data.put("deviceId", deviceId);
			data.put("authData", md5(deviceId + args[0] + args[1] + args[2]));
			driver.post(d -> d.onReturnCheckCardResult(CheckCardResult.MCR, data));
		}
		waiting.removeIf(listening::contains);
	}

	/** Unplugs the swiper: listening drivers get onDeviceUnplugged; no driver waits for a card any more. */
	public static synchronized void unplug() {
		plugged = false;
		waiting.clear();
		for (SimulatedSwipeDriver driver : listening) {
			driver.post(UMSSwipeBasicDelegate::onDeviceUnplugged);
		}
	}

	/** Unplugged, no device id, no driver listening or waiting; posts nothing. */
	public static synchronized void reset() {
		plugged = false;
		protocol = 0;
		deviceId = null;
		listening.clear();
		waiting.clear();
	}

	static synchronized boolean isPresentFor(SimulatedSwipeDriver driver) {
		return plugged && protocol == driver.type;
	}

	static synchronized String deviceId() {
		return plugged ? deviceId : null;
	}

	static synchronized void listen(SimulatedSwipeDriver driver, boolean on) {
		if (on) {
			listening.add(driver);
		} else {
			listening.remove(driver);
		}
	}

	static synchronized boolean waitForCard(SimulatedSwipeDriver driver, String[] args) {
		if (!isPresentFor(driver)) {
			return false;
		}
		driver.checkCardArgs = args;
		waiting.add(driver);
		return true;
	}

	static synchronized void stopWaiting(SimulatedSwipeDriver driver) {
		waiting.remove(driver);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
