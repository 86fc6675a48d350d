// Stand-in for the UMS audio-jack card swiper SDK (the device and its vendor library are not available here):
// hands out simulated drivers talking to the one SwiperStandIn swiper; see README.
package com.chinaums.umsswipe.drivers;

import android.content.Context;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

public final class UmsSwipeDriverFactory {
	private UmsSwipeDriverFactory() {
	}

	/** A new driver for the given protocol (1 or 2); the swiper is present to it only when plugged in with that protocol. */
	public static UMSSwipeBasic newDriverInstance(int driverType, Context context) {
		return new SimulatedSwipeDriver(driverType);
	}
}
