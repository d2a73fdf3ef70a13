/*
 * A date picker dialog that uses the app's custom date picker theme and registers itself as its
 * own show and dismiss listener. Subclasses can override onShow and onDismiss to react to those
 * events; here both do nothing.
 */
package com.elderex.hasantravels.views.generic;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elderex.hasantravels.R;

public class ListenerDatePickerDialog extends DatePickerDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	public ListenerDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, R.style.CustomDatePickerStyle, listener, year, month, dayOfMonth);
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
