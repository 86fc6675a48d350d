/*
 * Click handler fixed to one list position at creation; a click removes that card through
 * AppState.removeCard and then asks the adapter to redraw the list.
 */
package com.lanvilio.umspay.other;

import android.view.View;
import android.view.View.OnClickListener;

class RemoveCardListener implements OnClickListener {
	private final int position;
	final CardListAdapter adapter;

	RemoveCardListener(CardListAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AppState.removeCard(position);
		adapter.notifyDataSetChanged();
	}
}
