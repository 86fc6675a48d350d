/*
 * Applies countdown updates to the owner's button. Each message's bundle supplies the label under
 * "time", and a true "enabled" flag re-enables the button, while false leaves it unchanged.
 */
package com.lanvilio.umspay.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TimeHandler extends Handler {
final CountdownController owner;
public TimeHandler(CountdownController owner){
    super();
    this.owner=owner;
}
public void handleMessage(Message msg) {

    super.handleMessage(msg);
    Bundle bundle = msg.getData();
    String text =bundle.getString("time");
    owner.button.setText(text);
    if (bundle.getBoolean("enabled")) owner.button.setEnabled(true);

}
}
