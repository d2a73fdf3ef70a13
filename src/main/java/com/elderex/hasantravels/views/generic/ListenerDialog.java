/*
 * A themed Dialog that registers itself for its own show and dismiss events, which gives
 * subclasses onShow and onDismiss hooks; here both do nothing.
 */
package com.elderex.hasantravels.views.generic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ListenerDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	
	public ListenerDialog(Context context, int theme) {
		super(context, theme);
		setOnShowListener(this);
		setOnDismissListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
