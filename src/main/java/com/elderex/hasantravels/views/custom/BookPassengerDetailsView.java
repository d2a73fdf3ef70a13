/*
 * Builds one row showing a booked ticket, inflated from book_pass_details_view, with the ticket
 * number and seat number taken from a "~"-separated string.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.util.Utils;

public class BookPassengerDetailsView extends LinearLayout {

	public BookPassengerDetailsView(Context context, String ticketDet,
			Boolean pnrOnBook) {
		super(context);
		setOrientation(VERTICAL);

		View v = LayoutInflater.from(context).inflate(
				R.layout.book_pass_details_view, this, false);
		LinearLayout.LayoutParams params = (LayoutParams) v.getLayoutParams();

		// The 5 dp top margin, converted to pixels, spaces consecutive rows; the params exist
		// because the layout was inflated against this parent without attaching.
		params.setMargins(0, (int) Utils.dpToPx(5, getContext()), 0, 0);

		TextView tvBPDTicketNo = (TextView) v.findViewById(R.id.tvBPDTicketNo);
		TextView tvBPDSeatNo = (TextView) v.findViewById(R.id.tvBPDSeatNo);
		
		// Field 0 is the ticket number and field 2 the seat number; a string with fewer fields
		// leaves the matching text view as inflated, e.g. "T1~X" sets only the ticket number.
		String arr[] = Utils.splitString(ticketDet, "~");

		if (pnrOnBook) {
			if (arr.length > 0)
				tvBPDTicketNo.setText(arr[0]);
			if (arr.length > 2)
				tvBPDSeatNo.setText(arr[2]);

		} else {
			if (arr.length > 0)
				tvBPDTicketNo.setText(arr[0]);
			if (arr.length > 2)
				tvBPDSeatNo.setText(arr[2]);
		}

		addView(v);
	}
}
