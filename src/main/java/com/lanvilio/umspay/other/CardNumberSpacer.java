/*
 * Reformats a card-number field into groups of four characters as the user types.
 * beforeTextChanged records the old length, onTextChanged decides whether a reformat is due, and
 * afterTextChanged strips spaces, rebuilds the grouped string, writes it to the activity's edit
 * field and repositions the cursor.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.activity.MainActivity;

/**
 * 
 * 格式化银行卡号, 每4位间加入一个空格分隔
 * 
 */
public class CardNumberSpacer implements TextWatcher
{
	private int prevLength = 0;
	private int lastLength = -1;
	private int currentLength = 0;
	/**
	 * Cleared while a reformat is running, so the onTextChanged fired by setText itself does not
	 * schedule another pass.
	 */
	private boolean canFormat = true;
	private boolean pendingFormat = false;
	private String text = "";
	
	final MainActivity activity;
	public CardNumberSpacer(MainActivity activity)
	{
		this.activity = activity;
	}
	

	@Override
	public void beforeTextChanged(CharSequence s,int start,int count,int after)
	{
		prevLength = s.length();
	}
	

	@Override
	public void onTextChanged(CharSequence s,int start,int before,int count)
	{
		text = s.toString();
		currentLength = s.length();
		
		// Only lengths above 3 qualify, since no separator is needed before the fifth character.
		if (currentLength != lastLength
				&& currentLength > 3
				&& !pendingFormat
				&& canFormat) {
			lastLength = currentLength;
			pendingFormat = true;
			canFormat = false;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		if (pendingFormat) {
			boolean delete = (currentLength > prevLength) ? true : false;
				
			pendingFormat = false;
			String formatted = "";
			String cardNumber = "";
				
			// Spaces are stripped first, so "1234 56" and "123456" both yield the same digit
			// string before regrouping.
			for (int i = 0; i < text.length(); ++i) {
				char c = text.toCharArray()[i];
				if (c != ' ') {
					cardNumber = cardNumber + text.toCharArray()[i];
				}
			}

			for (int j = 0; j < cardNumber.length(); ++j) {
				formatted = formatted + cardNumber.toCharArray()[j];
				// A space follows positions 3, 7, 11 and 15 unless that is the last character:
				// "12345" becomes "1234 5" but "1234" stays unchanged.
				if ((j == 3 || j == 7 || j == 11 || j == 15)
						&& j != cardNumber.length() - 1) {
					formatted = formatted + " ";
				}
			}

			// Read before setText replaces the content, so it refers to the text the user edited.
			int cursorPos = MainActivity.getSwipeCardNumberEdit(activity).getSelectionEnd();
			boolean spaceHere = false;
			
			if (s.length() == 5 || s.length() == 10 || s.length() == 15
					|| s.length() == 20) {
				spaceHere = true;
			}

			MainActivity.getSwipeCardNumberEdit(activity).setText(formatted);

			if (cursorPos == s.length()) {
				
				if (currentLength > prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos + (spaceHere ? 1 : 0));
				} else if (currentLength < prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection((cursorPos - 1) < 0 ? 0
							: (cursorPos - 1));
				} else if (currentLength == prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos + (spaceHere ? 1 : 0));
				}
				
			} else if (cursorPos == 5 || cursorPos == 10 || cursorPos == 15
					|| cursorPos == 20) {
				spaceHere = true;
				if (delete) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos + 1);
				} else {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos - 1);
				}
				
			} else {
				
				if (currentLength > prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos + (spaceHere ? 1 : 0));
				} else if (currentLength < prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection((cursorPos - 1) < 0 ? 0
							: (cursorPos - 1));
				} else if (currentLength == prevLength) {
					MainActivity.getSwipeCardNumberEdit(activity).setSelection(cursorPos);
				}
			}
			
			canFormat = true;
			// Stored as the formatted length so a later callback reporting that same length is not
			// reformatted again.
			lastLength = formatted.length();
		}
	}
	
}
