package com.lanvilio.umspay.other;

public interface Callback2 {
	
	void onDone();

}
