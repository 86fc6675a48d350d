// Stand-in for the UMS audio-jack card swiper SDK (the device and its vendor library are not available here):
// a driver of one protocol type; its state lives in SwiperStandIn, every callback is posted to the main looper; see README.
package com.chinaums.umsswipe.drivers;

import android.os.Handler;
import android.os.Looper;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;

import java.util.Hashtable;
import java.util.function.Consumer;

final class SimulatedSwipeDriver extends UMSSwipeBasic {
	final int type;
	private volatile UMSSwipeBasicDelegate delegate;
	String[] checkCardArgs;

	SimulatedSwipeDriver(int type) {
		this.type = type;
	}

	/** Posts a callback to the main looper; the delegate is looked up when it runs. */
	void post(Consumer<UMSSwipeBasicDelegate> callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			UMSSwipeBasicDelegate d = delegate;
			if (d != null) {
				callback.accept(d);
			}
		});
	}

	@Override
	public void setUMSSwipeDelegate(UMSSwipeBasicDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean isDevicePresent() {
		boolean present = SwiperStandIn.isPresentFor(this);
		post(d -> d.onReturnCheckDeviceResult(present));
		return present;
	}

	@Override
	public void startAudio() {
		SwiperStandIn.listen(this, true);
	}

	@Override
	public void stopAudio() {
		SwiperStandIn.listen(this, false);
	}

	@Override
	public void checkCard(String a, String b, String c) {
		if (SwiperStandIn.waitForCard(this, new String[] { a, b, c })) {
			post(UMSSwipeBasicDelegate::onWaitingForCard);
		} else {
			post(UMSSwipeBasicDelegate::onNoDeviceDetected);
		}
	}

	@Override
	public void getDeviceInfo() {
		Hashtable<String, String> info = new Hashtable<>();
		String id = SwiperStandIn.deviceId();
		if (id != null) {
			info.put("deviceId", id);
		}
		post(d -> d.onReturnDeviceInfo(info));
	}

	@Override
	public void resetUMSSwipe() {
		SwiperStandIn.stopWaiting(this);
	}
}
