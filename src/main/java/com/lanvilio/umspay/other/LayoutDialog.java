/*
 * Dialog whose content is the layout resource in layoutId, which must be set before onCreate runs.
 */
package com.lanvilio.umspay.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class LayoutDialog extends Dialog {
	int layoutId;

	public LayoutDialog(Context context) {
		super(context);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
}
