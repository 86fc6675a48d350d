// Stand-in for the UMS audio-jack card swiper SDK (the device and its vendor library are not available here):
// the driver base class, with only what SwipeCardActivity uses; see README.
package com.chinaums.umsswipe.api;

public abstract class UMSSwipeBasic {
	public enum BatteryStatus { LOW, CRITICALLY_LOW }
	public enum CheckCardResult { MCR, OLD_DEVICE, NO_CARD, BAD_SWIPE }
	public enum ErrorCode { UNKNOWN, TIMEOUT }
	public enum PINResult { ENTERED, CANCEL }

	public abstract void setUMSSwipeDelegate(UMSSwipeBasicDelegate delegate);
	/** Whether the swiper is plugged in and speaks this driver's protocol; also posts onReturnCheckDeviceResult. */
	public abstract boolean isDevicePresent();
	public abstract void startAudio();
	public abstract void stopAudio();
	public abstract void checkCard(String a, String b, String c);
	public abstract void getDeviceInfo();
	public abstract void resetUMSSwipe();
}
