package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

public class BackToListListener implements View.OnClickListener {
	final UmsBankListActivity activity;

	public BackToListListener(UmsBankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		UmsBankListActivity.refreshCardList(activity);
	}
}
