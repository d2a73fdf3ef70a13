/*
 * Draws one clickable seat cell in a seat map and reports taps to a SearchDialogListener. The
 * constructor reads the Seat's number, status and type to set the label, the size and the starting
 * background. setSelected and setIsBooked redraw the background from the seat-number prefix and
 * gender. onClick sends the cell to onAdd or onRemove, depending on whether its status made it
 * available or booked. The neighbour gender and type fields only hold values for callers and start
 * as empty strings.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.SearchDialogListener;
import com.elderex.hasantravels.data.model.Seat;
import com.elderex.hasantravels.util.Utils;

public class SeatView extends LinearLayout implements View.OnClickListener {

	private TextView seatNoView;
	private Seat seatDetails;
	private boolean selected;
	private boolean available;
	private boolean booked;
	private SearchDialogListener listener;
	private String leftSeatGender;
	private String rightSeatGender;
	private String leftSeatType;
	private String rightSeatType;

	public SeatView(Context context, Seat seat,
			SearchDialogListener listener) {
		super(context);
		leftSeatGender = "";
		rightSeatGender = "";
		leftSeatType = "";
		rightSeatType = "";
		selected = false;
		available = false;
		booked = false;
		this.listener = listener;
		seatDetails = seat;

		setOrientation(VERTICAL);
		View v = LayoutInflater.from(context).inflate(R.layout.seat_cell, this,
				false);
		seatNoView = ((TextView) v.findViewById(R.id.tvSeatNo));

		// A seat number of "0" leaves the label blank; numbers starting with u or l, in either
		// case, get a smaller 10 sp label.
		if (!seat.getSeatNo().equals("0")) {
			seatNoView.setText(seat.getSeatNo());

			if (seat.getSeatNo().toLowerCase().startsWith("u")) {
				seatNoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else if (seat.getSeatNo().toLowerCase().startsWith("l")) {
				seatNoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
		}

		// Status "2" marks the seat available and draws it vacant; each of "3" to "12" marks it
		// booked; an empty or any other status sets neither flag, so taps do nothing and the
		// inflated background stays.
		String seatStatus = seat.getSeatStatus();

		if (!TextUtils.isEmpty(seatStatus)) {

			if (seatStatus.equalsIgnoreCase("2"))
			{

				available = true;
				// seatNoView is already bound at this point, which setSelected and setIsBooked
				// need because they draw on it.
				setSelected(false);
			} else if (seatStatus.equalsIgnoreCase("3"))
			{
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("4")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("5")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("6")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("9")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("10")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("11")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("12")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("7")) {
				setIsBooked(true);
			} else if (seatStatus.equalsIgnoreCase("8")) {
				setIsBooked(true);
			}
		}
		LinearLayout llSeatContainer = (LinearLayout) v
				.findViewById(R.id.llSeatContainer);

		int width, height;

		// "seater", in any case, or an empty type gives a 48 x 48 dp cell; any other type is drawn
		// as a berth, 36 dp wide and 72 dp tall.
		if (!TextUtils.isEmpty(seat.getSeatType())) {

			if (seat.getSeatType().equalsIgnoreCase("seater")) {

				width = (int) Utils.dpToPx(48, context);
				height = (int) Utils.dpToPx(48, context);
				llSeatContainer
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
			} else {

				width = (int) Utils.dpToPx(36, context);
				height = (int) Utils.dpToPx(72, context);
				llSeatContainer
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));

			}

		} else {

			width = (int) Utils.dpToPx(48, context);
			height = (int) Utils.dpToPx(48, context);
			llSeatContainer.setLayoutParams(new LinearLayout.LayoutParams(
					width, height));

		}

		setOnClickListener(this);
		addView(v);

	}

	public String getLeftSeatGender() {
		return leftSeatGender;
	}

	public String getLeftSeatType() {
		return leftSeatType;
	}

	public String getRightSeatGender() {
		return rightSeatGender;
	}

	public String getRightSeatType() {
		return rightSeatType;
	}

	public Seat getSeatDetails() {
		return seatDetails;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void onClick(View v) {
		// The constructor never sets both available and booked, so a tap calls at most one of
		// onAdd and onRemove.
		if (available) {
			listener.onAdd(this);
		} else if (booked) {
			listener.onRemove(this);
		}
	}

	/**
	 * Redraws only when isBooked is true; false just clears the flag and keeps the current
	 * background. An empty or null gender counts as "M", "F" or "L" picks the ladies drawables,
	 * and any other value picks the standard booked ones; numbers starting with u, l or d use
	 * berth drawables, e.g. "L5" with "F" gets seat_booked_ladies_berth_bg.
	 */
	public void setIsBooked(boolean isBooked) {

		String gender = this.seatDetails.getGender();

		if (TextUtils.isEmpty(gender)) {
			gender = "M";
		}

		if (isBooked) {

			if (gender.equalsIgnoreCase("M")) {
				String seatNo = seatDetails.getSeatNo().toLowerCase();
				if (seatNo.startsWith("u") || seatNo.startsWith("l")
						|| seatNo.startsWith("d")) {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_berth_bg);
				} else {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_bg);
				}

				seatNoView.setTextColor(Color.BLACK);

			} else if (gender.equalsIgnoreCase("F")
					|| gender.equalsIgnoreCase("L")) {

				String seatNo = seatDetails.getSeatNo().toLowerCase();
				if (seatNo.startsWith("u") || seatNo.startsWith("l")
						|| seatNo.startsWith("d")) {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_ladies_berth_bg);
				} else {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_ladies_bg);
				}

				seatNoView.setTextColor(Color.BLACK);

			} else {

				String seatNo = seatDetails.getSeatNo().toLowerCase();
				if (seatNo.startsWith("u") || seatNo.startsWith("l")
						|| seatNo.startsWith("d")) {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_berth_bg);
				} else {
					Utils.setViewBackground(seatNoView, getContext(),
							R.drawable.seat_booked_bg);
				}

				seatNoView.setTextColor(Color.BLACK);
			}
		}
		booked = isBooked;
	}

	public void setLeftSeatGender(String leftSeatGender) {
		this.leftSeatGender = leftSeatGender;
	}

	public void setLeftSeatType(String leftSeatType) {
		this.leftSeatType = leftSeatType;
	}

	public void setRightSeatGender(String rightSeatGender) {
		this.rightSeatGender = rightSeatGender;
	}

	public void setRightSeatType(String rightSeatType) {
		this.rightSeatType = rightSeatType;
	}

	/**
	 * Replaces the Seat without redrawing; later setSelected or setIsBooked calls use the new
	 * seat's number and gender.
	 */
	public void setSeatDetails(Seat seatDetails) {
		this.seatDetails = seatDetails;
	}

	/**
	 * Does not call the superclass, so the View's own selected state is untouched and isSelected
	 * reports this field instead. true draws the selected background and false the vacant one,
	 * with berth drawables for numbers starting with u, l or d.
	 */
	@Override
	public void setSelected(boolean select) {
		if (select) {
			String seatNo = seatDetails.getSeatNo().toLowerCase();
			if (seatNo.startsWith("u") || seatNo.startsWith("l")
					|| seatNo.startsWith("d")) {
				Utils.setViewBackground(seatNoView, getContext(),
						R.drawable.seat_selected_berth_bg);
			} else {
				Utils.setViewBackground(seatNoView, getContext(),
						R.drawable.seat_selected_bg);
			}
			seatNoView.setTextColor(Color.BLACK);

		} else {

			String seatNo = seatDetails.getSeatNo().toLowerCase();
			if (seatNo.startsWith("u") || seatNo.startsWith("l")
					|| seatNo.startsWith("d")) {
				Utils.setViewBackground(seatNoView, getContext(),
						R.drawable.seat_vacant_berth_bg);
			} else {
				Utils.setViewBackground(seatNoView, getContext(),
						R.drawable.seat_vacant_bg);
			}
			seatNoView.setTextColor(Color.BLACK);
		}
		selected = select;
	}
}
