/*
 * Collects one passenger's name, age and gender for a seat and blocks a gender that clashes with a
 * neighbour in the same seat group. The constructor inflates the inputs. bind attaches the Seat
 * and turns on the radio listeners. onCheckedChanged enforces the neighbour rule with an alert.
 * validate checks the inputs and writes the chosen gender back to the Seat. bind must run before
 * validate, because validate reads seatDetails.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.data.model.Seat;
import com.elderex.hasantravels.util.Utils;

public class PassengerDetailsView extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener {

	private Seat seatDetails;
	private TextView seatNoView;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private EditText nameInput;
	private EditText ageInput;
	private Context context;
	private boolean readOnly;

	public PassengerDetailsView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.passenger_seat_details_input, this,
				false);

		maleRadio = ((RadioButton) v.findViewById(R.id.rbPDMale));
		femaleRadio = ((RadioButton) v.findViewById(R.id.rbPDFemale));
		// Both radios start cleared so that validate can detect when no gender was picked.
		maleRadio.setChecked(false);
		femaleRadio.setChecked(false);
		seatNoView = (TextView) v.findViewById(R.id.tvPDSeatNo);
		nameInput = ((EditText) v.findViewById(R.id.etPDName));
		ageInput = ((EditText) v.findViewById(R.id.etPDAge));

		addView(v);
	}

	// returns true when no male co-passenger shares this seat
	private boolean isFemaleAllowed() {

		// Only neighbours whose group id matches this seat's group id count: a left neighbour with
		// gender "M" in the same group returns false, while the same neighbour in another group is
		// ignored.
		if ((seatDetails.getLeftSeatGender().equalsIgnoreCase("M") && seatDetails.getGroupId()
				.equalsIgnoreCase(seatDetails.getLeftSeatGroupId()))
				|| (seatDetails.getRightSeatGender().equalsIgnoreCase("M") && seatDetails.getGroupId()
						.equalsIgnoreCase(seatDetails.getRightSeatGroupId()))) {
			return false;
		} else
			return true;

	}

	// returns true when no female co-passenger shares this seat
	private boolean isMaleAllowed() {
		// Both "F" and "L" count as female, compared case-insensitively, and again only for
		// neighbours in the same group.
		if ((seatDetails.getLeftSeatGender().equalsIgnoreCase("F") || seatDetails.getLeftSeatGender()
				.equalsIgnoreCase("L"))
				&& seatDetails.getGroupId().equalsIgnoreCase(seatDetails.getLeftSeatGroupId())
				|| ((seatDetails.getRightSeatGender().equalsIgnoreCase("F") || seatDetails.getRightSeatGender()
						.equalsIgnoreCase("L")) && seatDetails.getGroupId()
						.equalsIgnoreCase(seatDetails.getRightSeatGroupId()))) {
			return false;
		} else
			return true;

	}

	public void bind(Seat seatDetails, boolean readOnly) {
		this.seatDetails = seatDetails;
		this.seatNoView.setText(seatDetails.getSeatNo());
		this.readOnly = readOnly;

		// The listeners are attached here rather than in the constructor, so the clash checks
		// never run before seatDetails is set; readOnly, stored just above, switches the checks
		// off.
		femaleRadio.setOnCheckedChangeListener(this);
		maleRadio.setOnCheckedChangeListener(this);
	}

	public boolean validate() {
		boolean validated = false;
		// Checks run in the order name, age, gender and stop at the first failure, which gets an
		// error or a toast. Only when all three pass is the Seat's gender set to "M" or "F" and
		// true returned.
		if (nameInput.getText().toString().length() == 0) {
			nameInput.setError(Utils.createRedText("Please enter passenger name"));
			nameInput.requestFocus();
		} else {
			nameInput.setError(null);
			if (ageInput.getText().toString().length() == 0) {
				ageInput.setError(Utils.createRedText("Please enter age"));
				ageInput.requestFocus();
			} else {
				ageInput.setError(null);
				if (!femaleRadio.isChecked() && !maleRadio.isChecked()) {
					ToastHelper.getInstance().showToast(getContext(),
							"Please select gender for seat "
									.concat(seatDetails.getSeatNo()), Toast.LENGTH_SHORT);
				} else {
					if (maleRadio.isChecked()) {
						seatDetails.setGender("M");
					} else if (femaleRadio.isChecked()) {
						seatDetails.setGender("F");
					}
					validated = true;
				}
			}
		}
		return validated;
	}

	public String getAge() {
		return ageInput.getText().toString();
	}

	public String getName() {
		return nameInput.getText().toString();
	}

	public Seat getSeatDetails() {
		return seatDetails;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a change to checked is acted on. On a clash both radios are cleared, which calls
		// this method again with isChecked false, so it does nothing more; then a one-button alert
		// is shown.
		if (!readOnly) {
			if (buttonView.getId() == femaleRadio.getId()) {
				if (isChecked) {
					if (!isFemaleAllowed()) {
						femaleRadio.setChecked(false);
						maleRadio.setChecked(false);

						// The alert's listener callbacks are empty, so OK only closes it and the
						// user has to choose again.
						final ConfirmDialog confirmDialog = new ConfirmDialog(
								context,
								1,
								"Alert",
								"Co-passenger of this seat("
										+ seatDetails.getSeatNo()
										+ ") is male. You cannot book this seat for female.",
								new ActionListener() {

									@Override
									public void onPositive() {
									}

									@Override
									public void onNegative() {
									}
								});
						confirmDialog.setPositiveText("OK");
						confirmDialog.show();
					}
				}
			} else if (buttonView.getId() == maleRadio.getId()) {
				if (isChecked) {
					if (!isMaleAllowed()) {
						femaleRadio.setChecked(false);
						maleRadio.setChecked(false);

						final ConfirmDialog confirmDialog = new ConfirmDialog(
								context,
								1,
								"Booking Confirmation",
								"Co-passenger of this seat("
										+ seatDetails.getSeatNo()
										+ ") is female. You cannot book this seat for male.",
								new ActionListener() {

									@Override
									public void onPositive() {
									}

									@Override
									public void onNegative() {
									}
								});

						confirmDialog.setPositiveText("OK");
						confirmDialog.show();
					}
				}
			}
		}
	}

}
