package com.lanvilio.umspay.other;

public interface Callback3
{
    public void call();
}
