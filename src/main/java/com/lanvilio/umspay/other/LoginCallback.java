/*
 * Callback interface with one method, call, that takes no arguments.
 */
package com.lanvilio.umspay.other;

public interface LoginCallback
{
    public void call();
}
