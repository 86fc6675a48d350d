/*
 * When a saved-card history row is tapped, this finds the full card number by row position and
 * shows a masked copy in the card field. It then keeps the full number on the activity and hides
 * the local card list.
 */
package com.lanvilio.umspay.other;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.lanvilio.umspay.activity.MainActivity;

public class HistoryItemClickListener implements OnItemClickListener
{
	final MainActivity activity;
	
	public HistoryItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		// Needs at least six characters, or the substring calls throw; a 16-digit number keeps its
		// length, 6+8+2.
		final String cardNum = (String) MainActivity.cardNumberList.get(position);
		// Show the card number masked: first six and last two digits only
		MainActivity.getCardNumberEdit(activity).setText(
				cardNum.substring(0, 6)
				+ "********"
				+ cardNum.substring(cardNum.length() - 2));
		
		// The field now shows only the masked text, so the full number is kept here.
		activity.cardNumber = cardNum;
		activity.savedCardNumber = cardNum;
		MainActivity.hideLocalCards(activity);
	}
}
