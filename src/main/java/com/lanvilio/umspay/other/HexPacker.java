/*
 * Packs a hex digit string into a fixed 8-byte block. Byte 0 holds the string length, the
 * following bytes take the digits in pairs, an odd final digit is padded with F, and unused bytes
 * become 0xFF, so "12345" gives 05 12 34 5F FF FF FF FF. Invalid digits, or more than 14 digits,
 * raise an exception that is swallowed, and the bytes filled so far are returned.
 */
package com.lanvilio.umspay.other;

public class HexPacker {
	// 首字节为长度，其后每两位十六进制打包为一个字节，不足8字节以0xFF填充
	public static byte[] encodeHex(String hex) {
		int decLen = hex.length();
		byte[] result = new byte[8];
		try {
			result[0] = (byte) decLen;
			int fillIndex = 1;
			if(hex.length() % 2 == 0){
				for (int index = 0; index < hex.length(); index = index + 2) {
					result[fillIndex] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
					if(index == hex.length() - 2 && fillIndex < 7){
						for(int fillIndex2 = fillIndex + 1; fillIndex2 < 8; fillIndex2++){
							result[fillIndex2] = (byte) Integer.parseInt("FF", 16);
						}
					}
					fillIndex++;
				}
			}else{
				//奇数
				for (int index = 0; index < hex.length() -1; index = index + 2) {
					result[fillIndex] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
					if(index == hex.length() - 3){//最后一个字节
						result[fillIndex + 1] = (byte) Integer.parseInt(hex.substring(hex.length() - 1 ) + "F", 16);
						if(fillIndex + 1 < 7){
							for(int fillIndex2 = fillIndex + 2; fillIndex2 < 8; fillIndex2++){
								result[fillIndex2] = (byte) Integer.parseInt("FF", 16);
							}
						}
					}
					fillIndex++;
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
