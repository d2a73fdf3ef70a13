/*
 * Shows a non-cancelable alert with a title, a message and one or two buttons, and routes button
 * taps to an ActionListener. The constructor inflates the layout, binds the views and wires
 * clicks, and callers can relabel the buttons with the setters before calling show.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.views.generic.ListenerDialog;

public class ConfirmDialog extends ListenerDialog implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button neutralButton;
	private ActionListener listener;

	// buttonCount: 1 shows only the positive button, 2 shows positive and neutral buttons
	public ConfirmDialog(Context context, int buttonCount, String title,
			String message, ActionListener listener) {
		super(context, R.style.CustomAlertDialogTheme);

		// The content view must be set before the findViewById calls below, which look up views
		// inside this layout.
		setContentView(R.layout.dialog_alert_layout);
		if (listener != null) {
			this.listener = listener;
		}

		titleView = (TextView) findViewById(R.id.tvDATitle);
		messageView = (TextView) findViewById(R.id.tvDAMessage);
		positiveButton = (Button) findViewById(R.id.btnDAPositive);
		neutralButton = (Button) findViewById(R.id.btnDANeutral);

		setTitleText(title);
		// A null message is shown as empty text.
		setMessageText(message == null ? "" : message);
		if (buttonCount == 1) {
			positiveButton.setOnClickListener(this);
			neutralButton.setOnClickListener(null);
			// With one button, the neutral button is hidden and detached, leaving the positive
			// button as the only way to answer.
			neutralButton.setVisibility(View.GONE);
		}
		if (buttonCount == 2) {
			positiveButton.setOnClickListener(this);
			neutralButton.setOnClickListener(this);
		}
		// The back key and outside touches do not close the dialog; it closes itself only from a
		// button tap.
		this.setCancelable(false);
	}

	private void setTitleText(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	private void setMessageText(String message) {
		if (messageView != null)
			messageView.setText(message);
	}

	public void setPositiveText(String txt) {
		if (positiveButton != null)
			positiveButton.setText(txt);
	}

	public void setNeutralText(String txt) {
		if (neutralButton != null)
			neutralButton.setText(txt);
	}

	@Override
	public void onClick(View view) {

		// The dialog is dismissed before the callback runs: positive calls onPositive, neutral
		// calls onNegative, and a null listener only closes the dialog.
		if (view.getId() == R.id.btnDAPositive) {
			dismiss();
			if (listener != null)
				listener.onPositive();
		} else if (view.getId() == R.id.btnDANeutral) {
			dismiss();
			if (listener != null)
				listener.onNegative();
		}
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	@Override
	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		super.setOnShowListener(listener);
	}

}
