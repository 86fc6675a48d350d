/*
 * Single-method callback that receives a view when a card removal is reported.
 */
package com.lanvilio.umspay.other;

import android.view.View;

public interface ViewClickListener {

	void onCardRemoved(View view);

}
