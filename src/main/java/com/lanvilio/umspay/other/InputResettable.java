package com.lanvilio.umspay.other;

public interface InputResettable {

	void reset();

}
