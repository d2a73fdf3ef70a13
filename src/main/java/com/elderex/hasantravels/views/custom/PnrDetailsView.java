/*
 * Shows one passenger's ticket from a PNR lookup and lets the user mark it for cancellation. The
 * constructor fills the text views from a PassengerInfo, skipping each null field, and hides the
 * cancel control when the status already mentions cancellation. Each tap on the cancel checkbox
 * flips its state and reports the new state to OnCancelToggleListener, while isCancelTicketChecked
 * and setCancelTicketChecked let the owner read or reset it.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.entity.PassengerInfo;
import com.elderex.hasantravels.util.Utils;

import java.text.DecimalFormat;

public class PnrDetailsView extends LinearLayout {

    private OnCancelToggleListener listener;
    private CheckedTextView cancelCheckBox;
    private PassengerInfo ticketDet;

    /**
     * Called on every tap of the cancel checkbox, with the state after the tap and the ticket this
     * row was built for.
     */
    public interface OnCancelToggleListener {
        void onCancelToggled(boolean checked, PassengerInfo tktDet);
    }

    public boolean isCancelTicketChecked() {
        return cancelCheckBox.isChecked();
    }

    public PnrDetailsView(Context context, final PassengerInfo ticketDet, OnCancelToggleListener listener) {
        super(context);
        this.ticketDet = ticketDet;
        this.listener = listener;
        setOrientation(VERTICAL);

        View v = LayoutInflater.from(context).inflate(R.layout.pnr_details_view, this, false);
        LinearLayout.LayoutParams params = (LayoutParams) v.getLayoutParams();
        // Adds a 5 dp top margin, converted to pixels, between consecutive rows.
        params.setMargins(0, (int) Utils.dpToPx(5, getContext()), 0, 0);

        TextView tvPDTicketNo = (TextView) v.findViewById(R.id.tvPDTicketNo);
        TextView tvPDName = (TextView) v.findViewById(R.id.tvPDName);
        TextView tvPDSeatNo = (TextView) v.findViewById(R.id.tvPDSeatNo);
        TextView tvPDGender = (TextView) v.findViewById(R.id.tvPDGender);
        TextView tvPDFare = (TextView) v.findViewById(R.id.tvPDFare);
        TextView tvPDPenalty = (TextView) v.findViewById(R.id.tvPDPenalty);
        TextView tvPDStatus = (TextView) v.findViewById(R.id.tvPDStatus);
        LinearLayout llPDCancelContainer = (LinearLayout) v.findViewById(R.id.llPDCancelContainer);
        View pnrDivider1 = v.findViewById(R.id.pnrDivider1);
        cancelCheckBox = (CheckedTextView) v.findViewById(R.id.chktvCancelTicket);
        if (ticketDet.getTicketNo() != null) {
            tvPDTicketNo.setText(ticketDet.getTicketNo());
        }
        if (ticketDet.getName() != null) {
            tvPDName.setText(ticketDet.getName());
        }
        if (ticketDet.getSeatNo() != null) {
            tvPDSeatNo.setText("Seat no: " + ticketDet.getSeatNo());
        }
        if (ticketDet.getGender() != null) {
            // "M" or "male", in any case, shows male; any other non-null value shows female.
            tvPDGender.setText(ticketDet.getGender().equalsIgnoreCase("M") || ticketDet.getGender().equalsIgnoreCase("male") ? "male" : "female");
        }
        if (ticketDet.getFare() != null) {
            // The fare is parsed as a double and shown with two decimals, e.g. "450" becomes
            // "Fare(Rs) : 450.00"; text that is not a number makes Double.valueOf throw
            // NumberFormatException, and the penalty below follows the same rule.
            double fareDouble = Double.valueOf(ticketDet.getFare());
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            tvPDFare.setText("Fare(Rs) : " + decimalFormat.format(fareDouble));

        }
        if (ticketDet.getCancellationCharge() != null) {
            double penaltyDouble = Double.valueOf(ticketDet.getCancellationCharge());
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            tvPDPenalty.setText("Penalty(Rs) : " + decimalFormat.format(penaltyDouble));
        }

        if (ticketDet.getStatus() != null) {
            // Lowercasing first makes the match case-insensitive, so "Cancelled" hides the cancel
            // control and its divider; a null status leaves both as inflated.
            if (ticketDet.getStatus().toLowerCase().contains("cancel")) {
                llPDCancelContainer.setVisibility(GONE);
                pnrDivider1.setVisibility(GONE);
            } else {
                llPDCancelContainer.setVisibility(VISIBLE);
                pnrDivider1.setVisibility(VISIBLE);
            }
            tvPDStatus.setText("Status: " + ticketDet.getStatus());
        }

        cancelCheckBox.setChecked(false);
        cancelCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler flips the checked state itself before notifying, and it reports the
                // constructor argument captured here, not a value later stored by setTicketDet.
                if (cancelCheckBox.isChecked()) {
                    cancelCheckBox.setChecked(false);
                    PnrDetailsView.this.listener.onCancelToggled(false, ticketDet);
                } else {
                    cancelCheckBox.setChecked(true);
                    PnrDetailsView.this.listener.onCancelToggled(true, ticketDet);
                }

            }
        });
        addView(v);
    }

    public PassengerInfo getTicketDet() {
        return ticketDet;
    }

    /**
     * The listener is not notified, because it is called only from the click handler.
     */
    public void setCancelTicketChecked(boolean isChecked) {
        cancelCheckBox.setChecked(isChecked);
    }

    /**
     * Replaces the entry that getTicketDet returns; the text views are not refreshed.
     */
    public void setTicketDet(PassengerInfo ticketDet) {
        this.ticketDet = ticketDet;
    }

}
