/*
 * Robolectric tests of booking: a search lists trips, a tap opens the seat map, and the chosen
 * seats lead to the passenger screen. Booking then opens either the payment screen or, for an
 * agent paying cash, the ticket directly. The static helpers walk this chain: seatMap taps a trip
 * row, passengerDetails picks seats and taps Done, fill chooses a boarding point and completes
 * every passenger form, and bookNow confirms. find locates views by a regular expression over
 * their full text, and the seat, trip and row lookups all rely on it.
 */
package com.elderex.hasantravels;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.billdesk.sdk.PaymentOptions;
import com.elderex.hasantravels.views.custom.SeatView;
import com.elderex.hasantravels.views.nongeneric.home.BoardingList;
import com.elderex.hasantravels.views.nongeneric.home.BookingDetails;
import com.elderex.hasantravels.views.nongeneric.home.PassengerDetails;
import com.elderex.hasantravels.views.nongeneric.home.SeatMap;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the lists lay out every row, because the helpers only walk views that exist
 * as children.
 */
@Config(qualifiers = "h1600dp")
public class BookingJobsTest extends ServerTestBase {

    @Test
    public void seatMapTakesFiveSeatsOnBothDecksWithTheTripsDiscount() {
        SeatMap map = seatMap(search("Chennai", "Madurai"), "AC Sleeper");
        assertEquals(View.VISIBLE, map.findViewById(R.id.lowerUpperContainer).getVisibility());
        for (String no : new String[] {"L1", "L2", "L3"}) {
            // Three lower seats are taken, then the upper deck is shown and three more are tried,
            // so the sixth seat overall is refused.
            seat(map, R.id.llSeatLayout1, no).performClick();
        }
        click(map, R.id.btnSSUpper);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llSeatLayout2).getVisibility());
        for (String no : new String[] {"U1", "U2", "U3"}) {
            seat(map, R.id.llSeatLayout2, no).performClick();
        }
        idle();
        assertNotNull(find(map.getWindow().getDecorView(), "Cannot select more than 5 seats"));
        assertFalse(seat(map, R.id.llSeatLayout2, "U3").isSelected());
        // The seat map shows the fare after the discount: the 4400.00 total less the 440.00 promo
        // gives 3960.0.
        assertEquals("Rs 3960.0", text(map, R.id.tvSSFare));
        click(map, R.id.btnSSDone);
        PassengerDetails pd = next(map, PassengerDetails.class);
        assertEquals(5, ((ViewGroup) pd.findViewById(R.id.llPassengerContainer)).getChildCount());
        assertEquals("4400.00", text(pd, R.id.tvPDTotFare));
        assertEquals("440.00", text(pd, R.id.tvPDPromoAmt));
        // The net amount adds 277.20 on top of the discounted 3960.
        assertEquals("4237.20", text(pd, R.id.tvPDNetAmt));
    }

    @Test
    public void passengerDetailsFillsTheFormsAndBooks() {
        PassengerDetails pd = passengerDetails(seatMap(search("Chennai", "Madurai"), "Volvo AC Seater"), "1");
        fill(pd, "M");
        bookNow(pd, "guest@example.com", "9876543210");
        // Without a signed-in agent, booking opens the payment screen for a result instead of
        // showing a ticket.
        assertEquals(PaymentOptions.class.getName(), shadowOf(pd).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void agentBooksForCashAndIsDebited() throws Exception {
        signIn("4", "agent1", "agent123");
        TableDisplay trips = search("Chennai", "Madurai");
        PassengerDetails pd = passengerDetails(seatMap(trips, "Non AC Seater"), "1");
        assertEquals("Hasan Agency", text(pd, R.id.tvSBUserTitle1));
        fill(pd, "F");
        bookNow(pd, "agency@hasan.example", "9876543210");
        BookingDetails ticket = next(pd, BookingDetails.class);
        assertEquals("HT10001", text(ticket, R.id.tvTicketNo));
        assertEquals("Chennai - Madurai", text(ticket, R.id.tvfromTo));
        // The total of 393.75 is a 375.00 base plus the 18.75 service tax.
        assertEquals("393.75", text(ticket, R.id.tvTotalFare));
        assertEquals("18.75", text(ticket, R.id.tvServiceTax));
        // Each passenger line is labelled with the ticket number and a running index, so the first
        // one is HT10001-1.
        assertNotNull(find(ticket.findViewById(R.id.llBDPassContainer), "HT10001-1"));

        // The same search screen is reused. Opening the trip again shows seat 1 as booked with the
        // ladies' background, because the passenger was female.
        SeatMap map = seatMap(trips, "Non AC Seater");
        SeatView booked = seat(map, R.id.llSeatLayout1, "1");
        assertEquals(R.drawable.seat_booked_ladies_bg,
                shadowOf(booked.findViewById(R.id.tvSeatNo).getBackground()).getCreatedFromResId());
        booked.performClick();
        idle();
        assertNotNull(find(map.getWindow().getDecorView(), "Selected seat already booked"));
        click(map, R.id.tvSBCheckBalance);
        // The balance is read after the booking, through the header's check-balance link.
        assertEquals("Your balance is 14625.00", text(map, R.id.tvSBUserTitle2));
    }

    @Test
    public void customerAndGuestPayOnline() throws Exception {
        signIn("5", "ravi@example.com", "ravi123");
        payOnline(search("Chennai", "Madurai"), null, false, "2", "HT10001");
        // Clearing the session turns the second round into a guest booking, which must type its
        // own contact.
        app().clearSession();
        payOnline(search("Chennai", "Madurai"), "guest@example.com", true, "6", "HT10003");
    }

    /** With unpaidFirst books seat 5 left unpaid (failure dialog); then the seat paid (confirmed ticket); a null email keeps the profile's. */
    private void payOnline(TableDisplay trips, String email, boolean unpaidFirst, String paidSeat, String pnr) {
        for (boolean paid : unpaidFirst ? new boolean[] {false, true} : new boolean[] {true}) {
            // Each round sets the payment screen's outcome before booking, so the result it
            // returns decides the branch below.
            PaymentOptions.setPaidForTests(paid);
            PassengerDetails pd = passengerDetails(seatMap(trips, "Volvo AC Seater"), paid ? paidSeat : "5");
            fill(pd, "M");
            bookNow(pd, email, "9876543210");
            Intent pay = shadowOf(pd).getNextStartedActivityForResult().intent;
            assertTrue(pay.getStringExtra("msg").startsWith("HASANBUS|A00013421"));
            Activity payment = start(PaymentOptions.class, pay);
            if (!paid) {
                // On failure the result is handed back to the passenger screen by hand, which
                // answers with a dialog and no ticket.
                shadowOf(pd).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
                assertEquals("Payment has been cancelled or failed", dialog());
                continue;
            }
            BookingDetails ticket = next(payment, BookingDetails.class);
            assertEquals(pnr, text(ticket, R.id.tvTicketNo));
            assertEquals("695.50", text(ticket, R.id.tvTotalFare));
            assertEquals(View.GONE, ticket.findViewById(R.id.pbProgressContainer).getVisibility());
            assertNotNull(find(ticket.findViewById(R.id.llBDPassContainer), pnr + "-1"));
        }
    }

    static SeatMap seatMap(TableDisplay trips, String bus) {
        RecyclerView list = trips.findViewById(R.id.srRecyclerView);
        // Only trip rows already laid out are children of the list, which is why the class needs a
        // tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), bus) != null) {
                list.getChildAt(i).performClick();
                idle();
                return next(trips, SeatMap.class);
            }
        }
        throw new AssertionError("no trip " + bus);
    }

    static SeatView seat(Activity map, int deck, String no) {
        // The seat number has to match the whole text, so "1" finds the label reading 1 but not
        // one reading 10.
        View label = find(map.findViewById(deck), no);
        assertNotNull("no seat " + no, label);
        View view = label;
        // The label sits inside the SeatView, so walking up its parents reaches the clickable seat
        // itself.
        while (!(view instanceof SeatView)) {
            view = (View) view.getParent();
        }
        return (SeatView) view;
    }

    static PassengerDetails passengerDetails(SeatMap map, String... seats) {
        for (String no : seats) {
            // Seats are always looked up on the first layout, so this helper only picks lower-deck
            // or single-deck seats.
            seat(map, R.id.llSeatLayout1, no).performClick();
        }
        click(map, R.id.btnSSDone);
        return next(map, PassengerDetails.class);
    }

    /** Picks a boarding point through the list and fills every passenger form. */
    static void fill(PassengerDetails pd, String gender) {
        click(pd, R.id.tvPDBoarding);
        // Guindy.* matches the first boarding row whose text begins with Guindy.
        choose(pd, BoardingList.class, R.id.lvSearchBoarding, "Guindy.*");
        ViewGroup forms = pd.findViewById(R.id.llPassengerContainer);
        for (int i = 0; i < forms.getChildCount(); i++) {
            ((EditText) forms.getChildAt(i).findViewById(R.id.etPDName)).setText("Passenger " + i);
            ((EditText) forms.getChildAt(i).findViewById(R.id.etPDAge)).setText("30");
            // The gender radio is clicked rather than set checked, so the form's own click
            // handling runs.
            forms.getChildAt(i).findViewById(gender.equals("F") ? R.id.rbPDFemale : R.id.rbPDMale).performClick();
        }
    }

    /** Gives the contact (null keeps what is shown), taps Book Now and answers Yes. */
    static void bookNow(PassengerDetails pd, String email, String mobile) {
        if (email != null) {
            type(pd, R.id.etPDMailID, email);
            type(pd, R.id.etPDMobileNo, mobile);
        }
        click(pd, R.id.btnPDBookNow);
        confirm("Do you want to continue booking?");
    }

    /** Starts the list screen {@code from} asked a result of, taps the row showing {@code text}, hands back its result. */
    static void choose(Activity from, Class<? extends Activity> screen, int listId, String text) {
        // Robolectric records the next activity but does not launch it, so the list screen is
        // started here with the exact intent the caller asked a result for.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity chooser = start(screen, request);
        ListView list = chooser.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                list.performItemClick(null, i, i);
                // Hands the chosen row's result back to the caller, as the system would when the
                // list screen closes.
                shadowOf(from).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** The first text view (depth first) whose whole text matches the pattern. */
    static View find(View view, String text) {
        // String.matches needs the whole text to fit the pattern, so plain strings act as exact
        // matches and ".*" widens them.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(text)) {
            return view;
        }
        // The loop condition fails at once for a view that is not a group, so leaf views are
        // checked only by the test above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
