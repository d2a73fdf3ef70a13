/*
 * Checks the refusals along the cancellation and history paths. These cover form errors on the PNR
 * lookup, a server that rejects the lookup or a ticket already cancelled, a partly cancelled
 * booking in the agent's history, and the history form's date rules. Bookings and cancellations
 * made straight on the server with soap(...) set up the states the screens must then show.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.nongeneric.cancellation.Cancellation;
import com.elderex.hasantravels.views.nongeneric.cancellation.SelectTicket;
import com.elderex.hasantravels.views.nongeneric.history.BookingHisListActivity;
import com.elderex.hasantravels.views.nongeneric.history.HistoryInput;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CancelHistoryRulesTest extends ServerTestBase {

    /**
     * Fills both lookup fields and submits, then returns the PNR field's error if there is one,
     * otherwise the phone field's, or null when neither field was flagged.
     */
    private static String submit(Cancellation lookup, String pnr, String phone) {
        EditText pnrField = lookup.findViewById(R.id.etCancelTransID), phoneField = lookup.findViewById(R.id.etCancelPhoneNo);
        pnrField.setText(pnr);
        phoneField.setText(phone);
        click(lookup, R.id.btnCancelSubmit);
        return Objects.toString(pnrField.getError() != null ? pnrField.getError() : phoneField.getError(), null);
    }

    @Test
    public void lookupChecksTheFormThenShowsTheServersRefusal() throws Exception {
        String pnr = book("6", "T101", LocalDate.now().plusDays(3), "1", "2");
        Cancellation lookup = start(Cancellation.class, new Intent());
        assertEquals("Please Enter PNR Number", submit(lookup, "", MOBILE));
        assertEquals("Please Enter Phone Number", submit(lookup, pnr, ""));
        // A ten-digit number starting with 6 is refused by the form.
        assertEquals("Please Enter Valid Mobile Number", submit(lookup, pnr, "6876543210"));
        // A well-formed number that does not match the booking passes the form, so no field is
        // flagged; the server's refusal then arrives as a toast and no next screen starts.
        assertNull(submit(lookup, pnr, "9000000000"));
        assertEquals("Invalid PNR or mobile number", toast());
        assertNull(shadowOf(lookup).getNextStartedActivity());
    }

    @Test
    public void cancelNeedsATickAndShowsTheServersRefusal() throws Exception {
        String pnr = book("6", "T101", LocalDate.now().plusDays(3), "1", "2");
        Cancellation lookup = start(Cancellation.class, new Intent());
        submit(lookup, pnr, MOBILE);
        SelectTicket tickets = next(lookup, SelectTicket.class);
        click(tickets, R.id.btnSTCancel);
        assertEquals("Please select ticket to cancel", toast());
        // With nothing ticked the confirmation dialog never opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        click(tickets, R.id.chktvPDPNRAll);
        // Ticking all selects both tickets, so the penalty is 2 × 65.00 = 130.00 and the net
        // refund is 1300.00 − 130.00 = 1170.00.
        assertEquals("130.00", text(tickets, R.id.tvPDPNRPenality));
        assertEquals("1170.00", text(tickets, R.id.tvPDPNRNetRefund));
        // Ticket 1 is cancelled straight on the server while the screen still shows it as live, so
        // the later request names a ticket that is already cancelled.
        soap("WebGetCancelTicketDetailsService", "CancelInfo", pnr + "-1~65.00,", "TransType", "6", "UserRefID", "0");
        click(tickets, R.id.btnSTCancel);
        confirm("Do you want to cancel tickets?");
        assertEquals("Ticket " + pnr + "-1 is already cancelled", toast());
        assertNull(shadowOf(tickets).getNextStartedActivity());
    }

    @Test
    public void historyByBookedDateShowsAPartlyCancelledBookingWithItsCancelledTicketLocked() throws Exception {
        signIn("4", "agent1", "agent123");
        String pnr = book("4", "T101", LocalDate.now().plusDays(3), "1", "2");
        // One of the two tickets is cancelled before the history is fetched, which makes the
        // booking partly cancelled.
        soap("WebGetCancelTicketDetailsService", "CancelInfo", pnr + "-1~65.00,", "TransType", "4", "UserRefID", "A100");
        HistoryInput input = start(HistoryInput.class, new Intent());
        // With no mode chosen the list goes by booked date, which is why the row shows "Booked
        // Date" with today's date.
        click(input, R.id.btnBHIView);

        BookingHisListActivity list = next(input, BookingHisListActivity.class);
        View row = ((RecyclerView) list.findViewById(R.id.bhlRecyclerView)).getChildAt(0);
        TextView status = row.findViewById(R.id.tvBHLPNRStatus);
        assertEquals("Partially Cancelled", status.getText().toString());
        assertEquals(ContextCompat.getColor(list, R.color.orange), status.getCurrentTextColor());
        // Blanking the status in the shared AppState and rebinding the same row shows that binding
        // rewrites the status text rather than keeping the old one.
        AppState.getInstance().getBookingHistory().getBookings().get(0).setStatus("");
        RecyclerView recycler = list.findViewById(R.id.bhlRecyclerView);
        recycler.getAdapter().onBindViewHolder(recycler.getChildViewHolder(row), 0);
        assertEquals("", status.getText().toString());
        assertEquals("Booked Date", text(row, R.id.tvBHLDateTitle));
        assertEquals(LocalDate.now().format(DMY), text(row, R.id.tvBHLDate));
        row.performClick();
        idle();

        LinearLayout rows = next(list, SelectTicket.class).findViewById(R.id.llSelectTicketContainer);
        assertEquals("Status: Cancelled", text(rows.getChildAt(0), R.id.tvPDStatus));
        // The cancelled ticket's row hides its cancel controls, while the live ticket keeps them.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.llPDCancelContainer).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.llPDCancelContainer).getVisibility());
    }

    @Test
    public void historyDatesAcceptToEqualToFromAndKeepTheRangeOrdered() throws Exception {
        signIn("4", "agent1", "agent123");
        LocalDate from = LocalDate.now().minusDays(3);
        HistoryInput input = start(HistoryInput.class, new Intent());
        pickDate(input, R.id.tvBHIFromDate, from);
        TimeZone zone = TimeZone.getDefault();
        // each Calendar.getInstance() then reads a later millisecond, as on a slow phone
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset(), "slow") {
            @Override
            public Object clone() {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.clone();
            }
        });
        // The zone is swapped only around this pick and restored in finally, so a failure cannot
        // leave the slow zone in place for later tests.
        try {
            pickDate(input, R.id.tvBHIToDate, from);
        } finally {
            TimeZone.setDefault(zone);
        }
        // A To date equal to From is kept even though the clock has moved on by a few
        // milliseconds.
        assertEquals(from.format(LABEL), text(input, R.id.tvBHIToDate));

        // Moving From past To carries To along to the same day.
        pickDate(input, R.id.tvBHIFromDate, from.plusDays(1));
        assertEquals(from.plusDays(1).format(LABEL), text(input, R.id.tvBHIToDate));
        click(input, R.id.btnBHIView);
        // An empty result gives "No Transaction History", while a stopped server gives the
        // connection failure instead.
        assertEquals("No Transaction History", toast());
        server.stop();
        click(input, R.id.btnBHIView);
        assertEquals("No response or Connection failed. Please try again!", toast());
    }
}
