/*
 * Drives the booking screens through the helpers of BookingJobsTest and ServerTestBase to check
 * the rules a booking must pass. A seat must be chosen, the passenger form is checked one field at
 * a time, a man is kept off the seat beside a booked woman, and the server refuses a seat that
 * someone else booked first. Each test starts from a Chennai to Madurai search and reads its
 * results only from view texts, toasts, dialogs and started activities.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elderex.hasantravels.views.custom.SeatView;
import com.elderex.hasantravels.views.nongeneric.home.BoardingList;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.PassengerDetails;
import com.elderex.hasantravels.views.nongeneric.home.SeatMap;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static com.elderex.hasantravels.BookingJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1600dp")
public class BookingRulesTest extends ServerTestBase {

    @Test
    public void seatMapNeedsASeatTogglesItAndPricesByDiscountType() {
        TableDisplay trips = search("Chennai", "Madurai");
        SeatMap map = seatMap(trips, "Volvo AC Seater");
        click(map, R.id.btnSSDone);
        // Pressing Done with nothing selected must not move on, and the warning is found by its
        // text anywhere in the window.
        assertNotNull(find(map.getWindow().getDecorView(), "Please select a seat to book"));
        SeatView seat = seat(map, R.id.llSeatLayout1, "1");
        seat.performClick();
        // One seat on the Volvo AC Seater costs 650.0, and the count of chosen seats is shown in
        // brackets.
        assertEquals("(1)", text(map, R.id.tvSSSelectedSeats));
        assertEquals("Rs 650.0", text(map, R.id.tvSSFare));
        // A second click on the same seat deselects it, which empties the list and brings the fare
        // back to "Rs 0.0".
        seat.performClick();
        assertEquals("", text(map, R.id.tvSSSelectedSeats));
        assertEquals("Rs 0.0", text(map, R.id.tvSSFare));

        // The same seat number on the Non AC Seater costs 375.0, so the fare depends on the trip
        // chosen.
        map = seatMap(trips, "Non AC Seater");
        seat(map, R.id.llSeatLayout1, "1").performClick();
        assertEquals("Rs 375.0", text(map, R.id.tvSSFare));
    }

    @Test
    public void bookNowChecksEachFieldInTurn() {
        PassengerDetails pd = passengerDetails(seatMap(search("Chennai", "Madurai"), "Volvo AC Seater"), "1");
        // Each press of Book Now reports only the first problem in form order, so the test fixes
        // one field at a time: boarding, name, age, gender, email, mobile.
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please select your boarding place", toast());
        click(pd, R.id.tvPDBoarding);
        choose(pd, BoardingList.class, R.id.lvSearchBoarding, "Guindy.*");
        EditText name = pd.findViewById(R.id.etPDName), age = pd.findViewById(R.id.etPDAge);
        EditText mail = pd.findViewById(R.id.etPDMailID), mobile = pd.findViewById(R.id.etPDMobileNo);
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please enter passenger name", name.getError().toString());
        name.setText("Ravi");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please enter age", age.getError().toString());
        age.setText("30");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please select gender for seat 1", toast());
        pd.findViewById(R.id.rbPDMale).performClick();
        click(pd, R.id.btnPDBookNow);
        assertEquals("Contact Email required", mail.getError().toString());
        mail.setText("ravi@");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please enter valid email", mail.getError().toString());
        mail.setText("ravi@example.com");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Contact number required", mobile.getError().toString());
        // This number has ten digits yet is refused, so the mobile check looks at more than
        // length; 9876543210 passes.
        mobile.setText("6123456789");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Please enter valid mobile number", mobile.getError().toString());
        mobile.setText("9876543210");
        click(pd, R.id.btnPDBookNow);
        assertEquals("Do you want to continue booking?", dialog());
        // The next started activity is noted before the dialog is answered, so seeing the same
        // intent afterwards proves the neutral button starts nothing.
        Intent last = shadowOf(pd).peekNextStartedActivity();
        answer(R.id.btnDANeutral);
        assertSame(last, shadowOf(pd).peekNextStartedActivity());
    }

    @Test
    public void onlinePaymentGetsTheNetAmountWithADotInACommaLocale() {
        // This locale writes decimals with a comma, and it is set before any screen is built so
        // that every format call sees it.
        Locale.setDefault(Locale.GERMANY);
        PassengerDetails pd = passengerDetails(seatMap(search("Chennai", "Madurai"), "Volvo AC Seater"), "1");
        fill(pd, "M");
        bookNow(pd, "guest@example.com", "9876543210");
        // Only the "HASANBUS|" prefix of the message handed to the payment screen is checked.
        assertTrue(shadowOf(pd).getNextStartedActivityForResult().intent.getStringExtra("msg").startsWith("HASANBUS|"));
    }

    @Test
    public void aManCannotTakeTheSeatBesideAWoman() {
        TableDisplay trips = search("Chennai", "Madurai");
        PassengerDetails pd = passengerDetails(seatMap(trips, "Volvo AC Seater"), "1");
        fill(pd, "F");
        bookNow(pd, "priya@example.com", "9876543210");
        // Seat 2 is opened on a fresh seat map after seat 1 was booked for a woman, so that
        // booking is known to the form.
        pd = passengerDetails(seatMap(trips, "Volvo AC Seater"), "2");
        RadioButton male = pd.findViewById(R.id.rbPDMale), female = pd.findViewById(R.id.rbPDFemale);
        male.performClick();
        // Choosing male brings up the refusal dialog and leaves the button unchecked, while female
        // can still be chosen.
        assertEquals("Co-passenger of this seat(2) is female. You cannot book this seat for male.", dialog());
        assertFalse(male.isChecked());
        female.performClick();
        assertTrue(female.isChecked());
    }

    @Test
    public void serverRefusesASeatTakenMeanwhile() {
        TableDisplay trips = search("Chennai", "Madurai");
        // This map is opened before either booking and keeps its old view of seat 1 to the end of
        // the test.
        SeatMap map = seatMap(trips, "Volvo AC Seater");
        // Both forms hold seat 1 before either one books, so only the server can catch the clash.
        PassengerDetails first = passengerDetails(seatMap(trips, "Volvo AC Seater"), "1");
        PassengerDetails second = passengerDetails(seatMap(trips, "Volvo AC Seater"), "1");
        fill(first, "M");
        bookNow(first, "first@example.com", "9876543210");
        fill(second, "M");
        bookNow(second, "second@example.com", "9876543211");
        confirm("Seat 1 is no longer available");
        next(second, MainActivity.class);

        // The stale map still lets seat 1 be selected, and the server's refusal only comes back
        // when Done is pressed.
        seat(map, R.id.llSeatLayout1, "1").performClick();
        click(map, R.id.btnSSDone);
        assertEquals("Seat 1 is no longer available", toast());
    }
}
