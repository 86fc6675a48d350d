package com.lanvilio.umspay.other;

public interface DoneCallback {

	void clearInputs();

}
