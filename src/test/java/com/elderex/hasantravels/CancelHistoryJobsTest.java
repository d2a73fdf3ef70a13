/*
 * Runs two full cancellation and history journeys against the test server. A guest finds a booking
 * by PNR and mobile number and cancels one of its two tickets. An agent lists bookings by travel
 * date, filters them and opens one. Each step reaches the next screen through next(...), and the
 * end state is checked both on screen and by asking the server directly.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elderex.hasantravels.views.nongeneric.cancellation.Cancellation;
import com.elderex.hasantravels.views.nongeneric.cancellation.SelectTicket;
import com.elderex.hasantravels.views.nongeneric.history.BookingHisListActivity;
import com.elderex.hasantravels.views.nongeneric.history.HistoryInput;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CancelHistoryJobsTest extends ServerTestBase {

    @Test
    public void guestLooksUpBookingAndCancelsOneTicketWithRefundPreview() throws Exception {
        LocalDate date = LocalDate.now().plusDays(3);
        String pnr = book("6", "T101", date, "1", "2");
        Cancellation lookup = start(Cancellation.class, new Intent());
        type(lookup, R.id.etCancelTransID, pnr);
        type(lookup, R.id.etCancelPhoneNo, MOBILE);
        click(lookup, R.id.btnCancelSubmit);

        SelectTicket tickets = next(lookup, SelectTicket.class);
        assertEquals("Chennai - Madurai", text(tickets, R.id.tvPDPNRRoute));
        assertEquals("Travel Date : " + date.format(DMY), text(tickets, R.id.tvPDPNRTravelDate));
        // Only the booked date is checked here, because the time of booking follows it.
        assertTrue(text(tickets, R.id.tvPDPNRBookedDate).startsWith("Booked Date & time : " + LocalDate.now().format(DMY)));
        LinearLayout rows = tickets.findViewById(R.id.llSelectTicketContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("Pax 1", text(rows.getChildAt(0), R.id.tvPDName));
        assertEquals("Fare(Rs) : 650.00", text(rows.getChildAt(0), R.id.tvPDFare));
        // The penalty on a 650.00 fare is 65.00, which is ten percent.
        assertEquals("Penalty(Rs) : 65.00", text(rows.getChildAt(0), R.id.tvPDPenalty));

        rows.getChildAt(0).findViewById(R.id.chktvCancelTicket).performClick();
        // With one ticket ticked the totals are a gross of 650.00, less the 65.00 penalty, which
        // leaves a net refund of 585.00.
        assertEquals("65.00", text(tickets, R.id.tvPDPNRPenality));
        assertEquals("650.00", text(tickets, R.id.tvPDPNRGrossRefund));
        assertEquals("585.00", text(tickets, R.id.tvPDPNRNetRefund));
        click(tickets, R.id.btnSTCancel);
        confirm("Do you want to cancel tickets?");
        confirm("Ticket has been cancelled");
        assertEquals(MainActivity.class.getName(), shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());

        // The server's own record marks ticket 1 cancelled with its penalty, while the booking as
        // a whole stays "Booked" because ticket 2 is still live.
        String rowsNow = soap("WebGetPenalTyDetailsService", "PnrNo", pnr);
        assertTrue(rowsNow, rowsNow.contains(pnr + "-1~Pax 1~1~M~650.00~65.00~Cancelled^"));
        assertTrue(rowsNow, rowsNow.contains("~Booked|"));
        // Seat 1 can be sold again once it is cancelled, and the new booking takes the next PNR,
        // HT10002.
        assertEquals("HT10002", book("4", "T101", date, "1", "3"));
    }

    @Test
    public void agentListsBookingsByTravelDateFiltersByPnrAndOpensTickets() throws Exception {
        signIn("4", "agent1", "agent123");
        String near = book("4", "T101", LocalDate.now().plusDays(2), "5", "6");
        String far = book("4", "T105", LocalDate.now().plusDays(5), "7", "8");
        HistoryInput input = start(HistoryInput.class, new Intent());
        ((RadioGroup) input.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // The second radio choice lists bookings by travel date, and a To date nine days ahead
        // covers both trips, which are two and five days out.
        pickDate(input, R.id.tvBHIToDate, LocalDate.now().plusDays(9));
        click(input, R.id.btnBHIView);

        BookingHisListActivity list = next(input, BookingHisListActivity.class);
        RecyclerView rows = list.findViewById(R.id.bhlRecyclerView);
        assertEquals(2, rows.getChildCount());
        // Rows are ordered by travel date, latest first, so the five-day trip comes before the
        // two-day one.
        assertEquals(far, text(rows.getChildAt(0), R.id.tvBHLTransactionID));
        assertEquals("Chennai - Bangalore", text(rows.getChildAt(0), R.id.tvBHLFromTo));
        assertEquals("Travel Date", text(rows.getChildAt(0), R.id.tvBHLDateTitle));
        assertEquals(near, text(rows.getChildAt(1), R.id.tvBHLTransactionID));
        assertEquals("Live", text(rows.getChildAt(1), R.id.tvBHLPNRStatus));

        // Filtering with the lower-case PNR still matches, so the search ignores case.
        type(list, R.id.etToolbarSearch, near.toLowerCase());
        idle();
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        idle();

        SelectTicket tickets = next(list, SelectTicket.class);
        assertEquals("Chennai - Madurai", text(tickets, R.id.tvPDPNRRoute));
        LinearLayout ticketRows = tickets.findViewById(R.id.llSelectTicketContainer);
        assertEquals(2, ticketRows.getChildCount());
        // The second ticket row carries the PNR with suffix -2 and seat 6, the second seat booked.
        assertEquals(near + "-2", text(ticketRows.getChildAt(1), R.id.tvPDTicketNo));
        assertEquals("Seat no: 6", text(ticketRows.getChildAt(1), R.id.tvPDSeatNo));
        assertEquals("CANCEL", text(tickets, R.id.btnSTCancel));
    }
}
