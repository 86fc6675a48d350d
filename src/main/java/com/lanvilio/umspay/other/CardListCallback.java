package com.lanvilio.umspay.other;

public interface CardListCallback {

	void selectCard(String cardNo);

}
