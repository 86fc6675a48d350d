/*
 * Keeps a bank card number field grouped in blocks of four characters separated by spaces while
 * the user types or deletes. beforeTextChanged records the old length. onTextChanged records the
 * new text and arms a single formatting pass. afterTextChanged then rebuilds the spaced text,
 * writes it back to the activity's card number field and moves the cursor. Two flags stop that
 * write-back from arming another pass.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

public class BankCardTextWatcher implements TextWatcher {
    /**
     * Length before the current edit, compared with currentLength to tell an insertion from a
     * deletion.
     */
    private int previousLength;

    /**
     * Length after the last formatting pass. It starts at -1 so the first edit longer than three
     * characters always triggers a pass.
     */
    private int lastFormattedLength;

    private int currentLength;

    /**
     * True while no pass is pending; it stays false until afterTextChanged finishes formatting.
     */
    private boolean canFormat;

    /**
     * True when onTextChanged has armed a pass for the next afterTextChanged call.
     */
    private boolean canFormat2;

    private String currentText;
    final UmsBankListActivity activity;
    public BankCardTextWatcher(UmsBankListActivity activity){
        this.activity=activity;
        previousLength = 0;
        lastFormattedLength = -1;
        currentLength = 0;
        canFormat = true;
        canFormat2 = false;
        currentText = "";
    }

    public void afterTextChanged(Editable editable) {
        if (canFormat2) {
            boolean isInsertAction;

            if (currentLength > previousLength) {
                isInsertAction = true;
            } else {
                isInsertAction = false;
            }
            // Cleared before setText, and canFormat is still false, so the change that setText
            // causes is not formatted again.
            canFormat2 = false;
            int formatToLength;
            int i;
            String formated;
            formated = "";
            String text;
            text = "";
            i = 0;
            // Drops existing spaces so the grouping restarts from the raw characters.
            while (i < currentText.length()) {
                if (currentText.toCharArray()[i] != ' ') {
                    text = text + currentText.toCharArray()[i];
                }
                i++;
            }
            // group the digits in blocks of four
            for (i = 0; i < text.length(); i++) {
                formated = formated + text.toCharArray()[i];
                // A space follows the 4th, 8th, 12th and 16th character unless that character is
                // last, so "12345" becomes "1234 5". Characters after the sixteenth get no further
                // spaces.
                if ((i == 3 || i == 7 || i == 11 || i == 15) && i != text.length() - 1) {
                    formated = formated + " ";
                }
            }
            // Read before setText replaces the text, so this is the cursor position in the
            // unformatted input.
            int length = UmsBankListActivity.getCardNumberEdit(activity).getSelectionEnd();
            // At lengths 5, 10, 15 and 20 a new space appears, so the cursor moves one step
            // further. Typing a fifth character after "1234" gives cursor 5, and "1234 5" puts it
            // at 6.
            if(editable.length()==5||editable.length()==10||editable.length()==15||editable.length()==20){
                formatToLength=1;
            }else{
                formatToLength=0;
            }
            UmsBankListActivity.getCardNumberEdit(activity).setText(formated);
            // With the cursor at the end, an insertion shifts it by formatToLength and a deletion
            // steps it back one, never below 0.
            if(length==editable.length()){
                if(currentLength>previousLength){
                    UmsBankListActivity.getCardNumberEdit(activity).setSelection(length+formatToLength);
                }else if(currentLength<previousLength){
                    if(length-1<0){
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(0);
                    }else{
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(length-1);
                    }
                }else if(currentLength==previousLength){
                    UmsBankListActivity.getCardNumberEdit(activity).setSelection(length+formatToLength);
                }
            }else{
                // With the cursor inside the text at a group boundary, it skips the space: forward
                // on insertion, backward on deletion.
                if(length==5||length==10||length==15||length==20){
                    if(isInsertAction){
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(length+1);
                    }else{
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(length-1);
                    }
                }else{
                    if(currentLength>previousLength){
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(length+formatToLength);
                    }else if(currentLength<previousLength){
                        if(length-1<0){
                            UmsBankListActivity.getCardNumberEdit(activity).setSelection(0);
                        }else{
                            UmsBankListActivity.getCardNumberEdit(activity).setSelection(length-1);
                        }
                    }else if(currentLength==previousLength){
                        UmsBankListActivity.getCardNumberEdit(activity).setSelection(length);
                    }
                }
            }
            canFormat = true;
            // Stored so onTextChanged ignores the length that formatting itself produced.
            lastFormattedLength = formated.length();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentText = s.toString();
        currentLength = s.length();
        if (currentLength != lastFormattedLength && currentLength > 3
                && !canFormat2 && canFormat) {
            lastFormattedLength = currentLength;
            canFormat2 = true;
            canFormat = false;
        }
    }
}
