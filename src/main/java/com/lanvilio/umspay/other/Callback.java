package com.lanvilio.umspay.other;

public interface Callback {

	void refreshList();

}
