/*
 * Resets the card entry form: it empties the card number, hides the ID-number and name rows, then
 * dismisses the activity's dialog.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

public class ClearButtonListener implements View.OnClickListener {
    final UmsBankListActivity activity;

    public ClearButtonListener(UmsBankListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UmsBankListActivity.getCardNumberEdit(activity).setText("");
        UmsBankListActivity.getIdNumberRow(activity).setVisibility(View.GONE);
        UmsBankListActivity.getNameRow(activity).setVisibility(View.GONE);
        activity.dialog.dismiss();
    }
}
