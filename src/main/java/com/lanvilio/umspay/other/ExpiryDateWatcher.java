/*
 * Keeps an expiry-date field in MM/YY form and colours it black or red depending on whether the
 * value is plausible. beforeTextChanged records the old length. onTextChanged records the new text
 * and length, and arms one formatting pass when the length passes 2 and differs from the last
 * formatted length. afterTextChanged then rebuilds the text, sets it and moves the caret, using
 * the old and new lengths to tell an insertion from a deletion.
 */
package com.lanvilio.umspay.other;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.activity.UmsInputPayActivity;

import java.util.Calendar;

public class ExpiryDateWatcher implements TextWatcher
{
	final UmsInputPayActivity activity;
	
	private int previousLength;
	private int lastFormattedLength;
	private int currentLength;
	
	private boolean canFormat;
	/**
	 * formatPending and canFormat act as a latch. onTextChanged sets pending and clears canFormat.
	 * afterTextChanged clears pending first but restores canFormat only at its end, so text
	 * changes raised by its own setText cannot arm another pass.
	 */
	private boolean formatPending;
	
	private String lastText;
	
	public ExpiryDateWatcher(UmsInputPayActivity activity){
		
		this.activity = activity;
		
		this.previousLength = 0;
		// -1 never equals a length, so the first edit past two characters is always eligible for
		// formatting.
		this.lastFormattedLength = -1;
		this.currentLength = 0;
		
		this.canFormat = true;
		this.formatPending = false;
		
		this.lastText = "";
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		if(formatPending) {
			// This is captured before setText, so it reflects the user's edit rather than the
			// reformatting.
			boolean additionHappened = (currentLength > previousLength) ? true : false;
			formatPending = false;
			String raw = "";
			// Slashes are dropped and a single one is put after the second digit, but only when
			// more digits follow. For example, "123" becomes "12/3", "1234" becomes "12/34", and
			// "12/" becomes "12".
			for(int i = 0; i < lastText.length(); i++) {
				if(!(lastText.toCharArray()[i] == '/')) {
					raw += lastText.toCharArray()[i];
				}
			}
			// 格式化为 MM/YY
			String formatted = "";
			for(int i = 0; i < raw.length(); i++) {
				formatted += raw.toCharArray()[i];
				if(i == 1 && !(i == raw.length()-1)) {
					formatted += "/";
				}
			}
			int selectionEnd = UmsInputPayActivity.getExpiryInput(activity).getSelectionEnd();
			// val is 1 when the edited text has three characters, the case where a slash has just
			// been inserted, so the caret steps past it.
			int val = (s.length()==3)? 1 : 0;
			
			// For lengths 3 and 4 only the month is checked (1 to 12). Length 5 also requires YY
			// to lie between the current two-digit year and ten years later.
			if(formatted.length()>2&&!(formatted.length()==5)){
				if(Integer.parseInt(formatted.substring(0,2))<=12
						&&Integer.parseInt(formatted.substring(0,2))>=1 ){
					UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
				}else{
					UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
				}}
			else if(formatted.length()==5){
				int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
				if(Integer.parseInt(formatted.substring(3,5))<=year+10
						&&Integer.parseInt(formatted.substring(3,5))>=year
						&&Integer.parseInt(formatted.substring(0,2))<=12
						&&Integer.parseInt(formatted.substring(0,2))>=1 ){
					UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
				}else{
					UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
				}}
			
			UmsInputPayActivity.getExpiryInput(activity).setText(formatted);
			// Worked case: after typing "123", the caret is at 3, which equals s.length(), and val
			// is 1, so the caret lands at 4, after "12/3". At the end, a shrink moves the caret
			// back one, but not below 0.
			if(selectionEnd == s.length()) {
				if(currentLength > previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd + val);
				}
				else if(currentLength < previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(((selectionEnd-1)<0)?0:(selectionEnd-1));
				}
				else if(currentLength == previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd + val);
				}
			}
			else if(selectionEnd == 3) {
				int correctionFactor = 1;
				if(additionHappened)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd + (correctionFactor));
				else
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd - (correctionFactor));				
			}
			else {
				if(currentLength > previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd + val);
				}
				else if(currentLength < previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(((selectionEnd-1)<0)?0:(selectionEnd-1));
				}
				else if(currentLength == previousLength) {
					UmsInputPayActivity.getExpiryInput(activity).setSelection(selectionEnd);
				}	
			}
			canFormat = true;
			// A later edit that leaves the length equal to this value does not arm formatting.
			lastFormattedLength = formatted.length();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousLength = s.length();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		lastText = s.toString();	
		currentLength = s.length();
		
		if(currentLength < 2){
			UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
		}
		
		// A two-digit entry above 12 turns red right away, without waiting for formatting.
		if(currentLength == 2 && Integer.parseInt(s.toString())>12){
			UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
		}
		
		if(!(currentLength == lastFormattedLength)) {
			if(currentLength > 2) {
				if(!formatPending && canFormat) {
					lastFormattedLength = currentLength;
					formatPending = true;
					canFormat = false;
				}
			}
		}
	}
}
