// Stand-in for the UMS audio-jack card swiper SDK (the device and its vendor library are not available here):
// the callbacks a driver reports to, exactly those SwipeCardActivity implements; see README.
package com.chinaums.umsswipe.api;

import java.util.Hashtable;

public interface UMSSwipeBasicDelegate {
	void onReturnCheckDeviceResult(boolean hasDevice);
	void onWaitingForCard();
	void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult result, Hashtable decodeData);
	void onReturnDeviceInfo(Hashtable deviceInfoData);
	void onReturnKsn(Hashtable ksnData);
	void onBatteryLow(UMSSwipeBasic.BatteryStatus status);
	void onReturnAuthenticateDeviceResult(String result, String message);
	void onReturnPINResult(UMSSwipeBasic.PINResult pinResult, String pinData, String ksnData);
	void onDevicePlugged();
	void onDeviceUnplugged();
	void onNoDeviceDetected();
	void onError(UMSSwipeBasic.ErrorCode errorCode, String errorMessage);
	void onDisplayText(String text);
	void onPowerDown();
}
