/*
 * Feeds an Android list from the static MainActivity.cardTextList, treating a null list as empty.
 * Each row is inflated from a layout found by name through Utils.getResourceId and shows the card
 * text. Its remove icon gets a RemoveCardListener that holds this adapter and the row position.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

public class CardListAdapter extends BaseAdapter {
	Context context;

	public CardListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MainActivity.cardTextList == null ? 0 : MainActivity.cardTextList.size();
	}

	@Override
	public Object getItem(int position) {
		return MainActivity.cardTextList == null ? null : (String) MainActivity.cardTextList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return MainActivity.cardTextList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(context).inflate(
				Utils.getResourceId(Utils.rPackageName, "layout", "umspay_card_item"), null);
		TextView cardInfoView = (TextView) view.findViewById(Utils
				.getResourceId(Utils.rPackageName, "id", "card_info"));
		ImageView imgRemoveCardView = (ImageView) view.findViewById(Utils
				.getResourceId(Utils.rPackageName, "id", "img_remove_card"));

		// The list only asks for positions below getCount, which is 0 when the list is null.
		cardInfoView.setText((CharSequence) MainActivity.cardTextList.get(position));
		imgRemoveCardView.setOnClickListener(new RemoveCardListener(this,position));
		return view;
	}

}
