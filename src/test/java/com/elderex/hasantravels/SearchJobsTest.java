/*
 * Drives the search path end to end against the StubServer that ServerTestBase starts: main search
 * form, city list, trip list with its day arrows and filters, and the request form for a full
 * trip. Each test starts MainActivity and reaches later screens through next(), which launches
 * whatever activity the previous screen asked for. Trip cards are read through trips() and rows(),
 * which force a layout pass so the rows exist. TODAY, TOMORROW, rows and trips are reused by
 * SearchRulesTest.
 */
package com.elderex.hasantravels;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.SearchRequestActivity;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchJobsTest extends ServerTestBase {
    /**
     * Both are fixed once, when the class loads, in ServerTestBase's DMY form (dd/MM/yyyy), the
     * form the trip list and request form show dates in.
     */
    static final String TODAY = LocalDate.now().format(DMY), TOMORROW = LocalDate.now().plusDays(1).format(DMY);

    /**
     * In Robolectric nothing draws, so a RecyclerView has no child rows until it is measured and
     * laid out by hand. This forces a 1000 by 5000 pixel pass, and rows that would fall below that
     * height are not created and so are not returned. A list that is not VISIBLE gives an empty
     * result, so a hidden list reads as having no rows.
     */
    static List<View> rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The trip cards shown: bus name, lowest fare and seats. */
    static List<String> trips(TableDisplay list) {
        List<String> trips = new ArrayList<>();
        for (View row : rows(list, R.id.srRecyclerView)) {
            // Each card becomes its three texts joined by single spaces, e.g. the fare "650" and
            // seats "40 Seats" follow the bus name as "<name> 650 40 Seats".
            trips.add(text(row, R.id.tvSRBusName) + " " + text(row, R.id.tvSRBusPrice) + " " + text(row, R.id.tvSRBusSeats));
        }
        return trips;
    }

    @Test
    public void launchShowsRoutesFromServerAndBackAsksBeforeClosing() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Routes load on launch and the form comes up with Bangalore to Chennai already filled in,
        // with the progress container hidden once they arrive.
        assertEquals("Bangalore", text(main, R.id.tvSearchInFrom));
        assertEquals("Chennai", text(main, R.id.tvSearchInTo));
        assertEquals(View.GONE, main.findViewById(R.id.pbProgressContainer).getVisibility());
        main.onBackPressed();
        assertEquals("Do you want to close app?", dialog());
        // The neutral button only dismisses the close prompt; only the positive one finishes the
        // activity.
        answer(R.id.btnDANeutral);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(R.id.btnDAPositive);
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchTakesCitiesFromListAndDateThenOpensTripList() {
        MainActivity main = start(MainActivity.class, new Intent());
        // An empty search lists all four origins; picking Chennai, the current destination, swaps
        // the two boxes, so Bangalore moves to the destination.
        assertEquals(asList("Bangalore", "Chennai", "Madurai", "Trichy"), pickCity(main, R.id.llSearchInFromContainer, "", "Chennai"));
        assertEquals("Chennai", text(main, R.id.tvSearchInFrom));
        assertEquals("Bangalore", text(main, R.id.tvSearchInTo));
        // "MA" still matches Madurai, so the match does not depend on case.
        assertEquals(asList("Madurai"), pickCity(main, R.id.llSearchInToContainer, "MA", "Madurai"));
        assertEquals("Madurai", text(main, R.id.tvSearchInTo));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        pickDate(main, R.id.llSearchInDateContainer, tomorrow);
        // The date box shows a longer US English label than the trip list: day number, weekday,
        // short month and year.
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("dd EEEE, MMM yyyy", Locale.US)), text(main, R.id.tvSearchInDate));
        click(main, R.id.btnSearch);
        TableDisplay list = next(main, TableDisplay.class);
        // The toolbar joins origin and destination with " - ", and the date bar shows the chosen
        // day as dd/MM/yyyy.
        assertEquals("Chennai - Madurai", text(list, R.id.baseToolBarTitle));
        assertEquals(TOMORROW, text(list, R.id.tvSRSelectedDate));
        assertEquals(3, trips(list).size());
    }

    @Test
    public void tripListChangesDayAndFiltersTrips() {
        TableDisplay list = search("Chennai", "Madurai");
        List<String> all = asList("Volvo AC Seater 650 40 Seats", "AC Sleeper 850+ 36 Seats", "Non AC Seater 400 30 Seats");
        assertEquals(all, trips(list));
        click(list, R.id.imgViewSRRight);
        assertEquals(TOMORROW, text(list, R.id.tvSRSelectedDate));
        // Two left taps from tomorrow end on today: the second tap, made on today, leaves the date
        // as it is and shows no toast.
        click(list, R.id.imgViewSRLeft);
        click(list, R.id.imgViewSRLeft);
        assertEquals(TODAY, text(list, R.id.tvSRSelectedDate));
        assertNull(toast());
        assertEquals(all, trips(list));
        // A second tap on a type button clears its filter, so each check starts from all three
        // trips: AC keeps the first two, non-AC the third, sleeper the second.
        click(list, R.id.fabAC);
        assertEquals(asList(all.get(0), all.get(1)), trips(list));
        click(list, R.id.fabAC);
        click(list, R.id.fabNonAC);
        assertEquals(asList(all.get(2)), trips(list));
        click(list, R.id.fabNonAC);
        click(list, R.id.fabSleeper);
        assertEquals(asList(all.get(1)), trips(list));
        click(list, R.id.fabSleeper);

        click(list, R.id.fabFilter);
        // The llAfter5To11 slot plus the fare bar at progress 250, which the right label reads as
        // 650, leave only the first trip.
        click(list, R.id.llAfter5To11);
        ((SeekBar) list.findViewById(R.id.seekBarSFFare)).setProgress(250);
        assertEquals("650", text(list, R.id.tvRangebarRightPrice));
        click(list, R.id.btnSFApply);
        assertEquals(asList(all.get(0)), trips(list));
        click(list, R.id.fabFilter);
        click(list, R.id.tvSFReset);
        assertEquals(all, trips(list));
        // The boarding list shows the route's points in server order; picking the fourth, Porur,
        // and Done writes it to the boarding box, and applying keeps only the third trip.
        click(list, R.id.tvSFBoardingPoint);
        List<String> points = new ArrayList<>();
        for (View row : rows(list, R.id.rvSFBoarding)) {
            points.add(text(row, R.id.tvSFBoardingName));
        }
        assertEquals(asList("Koyambedu", "Guindy", "Tambaram", "Porur"), points);
        rows(list, R.id.rvSFBoarding).get(3).performClick();
        click(list, R.id.btnSFBoardDone);
        assertEquals("Porur", text(list, R.id.tvSFBoardingPoint));
        click(list, R.id.tvSFApply);
        assertEquals(asList(all.get(2)), trips(list));
    }

    @Test
    public void fullTripTakesTicketRequest() {
        TableDisplay list = search("Bangalore", "Coimbatore");
        assertEquals(asList("Scania AC Seater 800 No Seats"), trips(list));
        rows(list, R.id.srRecyclerView).get(0).performClick();
        // Clicking a row does not drain the looper as click() does, so idle() is needed before the
        // toast can be read.
        idle();
        assertEquals("No Seats Available", toast());
        SearchRequestActivity form = next(list, SearchRequestActivity.class);
        assertEquals(asList("Bangalore - Coimbatore", TODAY, "09:00 PM", "Scania AC Seater"), asList(text(form, R.id.tvRequestTripName),
                text(form, R.id.tvRequestDate), text(form, R.id.tvRequestBusTime), text(form, R.id.tvRequestBusType)));
        type(form, R.id.etRequestPassName, "Ravi Kumar");
        type(form, R.id.etRequestPassEmail, "ravi@example.com");
        type(form, R.id.etRequestPassPhoneNo, "9876543210");
        type(form, R.id.etRequestPassRemarks, "Window seat");
        ((Spinner) form.findViewById(R.id.spinnerRequestSeat)).setSelection(1);
        click(form, R.id.btnRequestSubmit);
        assertEquals("Your request has been registered", toast());
        assertTrue(form.isFinishing());
        // The server keeps each submitted request as one ~-separated line; after today's date and
        // one more field come the typed name, phone number, email and remarks, in that order.
        assertEquals(asList("RQ1001~4~5~T111~" + TODAY + "~2~Ravi Kumar~9876543210~ravi@example.com~Window seat~0"), server.requests());
    }
}
