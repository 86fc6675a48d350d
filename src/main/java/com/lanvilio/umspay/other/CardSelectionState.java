package com.lanvilio.umspay.other;

public class CardSelectionState {
	// 刷卡器编号(boxSid)
	public static String deviceId;
	public static String loginNum;
}
