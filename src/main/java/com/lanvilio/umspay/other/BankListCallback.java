/*
 * Declares a single callback, onDone, which takes no arguments and returns nothing.
 */
package com.lanvilio.umspay.other;

public interface BankListCallback {
	
	void onDone();

}
