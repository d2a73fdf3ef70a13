package com.elderex.hasantravels;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elderex.hasantravels.views.nongeneric.home.CitySelection;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.SearchRequestActivity;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends ServerTestBase {
    static final String TODAY = day(0), TOMORROW = day(1);

    static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the city list from a box of the search form, searches, returns its rows after picking {@code city} (if shown). */
    static List<String> pick(MainActivity main, int box, String search, String city) {
        click(main, box);
        Intent request = shadowOf(main).peekNextStartedActivity();
        CitySelection list = next(main, CitySelection.class);
        type(list, R.id.etToolbarSearch, search);
        ListView view = list.findViewById(R.id.lvSearchCity);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        if (city == null) {
            list.onBackPressed();
        } else {
            view.performItemClick(null, rows.indexOf(city), rows.indexOf(city));
        }
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return rows;
    }

    static TableDisplay search(String from, String to) {
        MainActivity main = start(MainActivity.class, new Intent());
        pick(main, R.id.llSearchInFromContainer, "", from);
        pick(main, R.id.llSearchInToContainer, "", to);
        click(main, R.id.btnSearch);
        return next(main, TableDisplay.class);
    }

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
            trips.add(text(row.findViewById(R.id.tvSRBusName)) + " " + text(row.findViewById(R.id.tvSRBusPrice))
                    + " " + text(row.findViewById(R.id.tvSRBusSeats)));
        }
        return trips;
    }

    @Test
    public void launchShowsRoutesFromServerAndBackAsksBeforeClosing() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals("Bangalore", text(main, R.id.tvSearchInFrom));
        assertEquals("Chennai", text(main, R.id.tvSearchInTo));
        assertEquals(View.GONE, main.findViewById(R.id.pbProgressContainer).getVisibility());
        main.onBackPressed();
        assertEquals("Do you want to close app?", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvDAMessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDANeutral).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDAPositive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchTakesCitiesFromListAndDateThenOpensTripList() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(asList("Bangalore", "Chennai", "Madurai", "Trichy"), pick(main, R.id.llSearchInFromContainer, "", "Chennai"));
        assertEquals("Chennai", text(main, R.id.tvSearchInFrom));
        assertEquals("Bangalore", text(main, R.id.tvSearchInTo));
        assertEquals(asList("Madurai"), pick(main, R.id.llSearchInToContainer, "MA", "Madurai"));
        assertEquals("Madurai", text(main, R.id.tvSearchInTo));
        click(main, R.id.llSearchInDateContainer);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("dd  EEEE, MMM yyyy", Locale.US).format(tomorrow.getTime()), text(main, R.id.tvSearchInDate));
        click(main, R.id.btnSearch);
        TableDisplay list = next(main, TableDisplay.class);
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
        click(list, R.id.imgViewSRLeft);
        click(list, R.id.imgViewSRLeft);
        assertEquals(TODAY, text(list, R.id.tvSRSelectedDate));
        assertNull(toast());
        assertEquals(all, trips(list));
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
        click(list, R.id.llAfter5To11);
        ((SeekBar) list.findViewById(R.id.seekBarSFFare)).setProgress(250);
        assertEquals("650", text(list, R.id.tvRangebarRightPrice));
        click(list, R.id.btnSFApply);
        assertEquals(asList(all.get(0)), trips(list));
        click(list, R.id.fabFilter);
        click(list, R.id.tvSFReset);
        assertEquals(all, trips(list));
        click(list, R.id.tvSFBoardingPoint);
        List<String> points = new ArrayList<>();
        for (View row : rows(list, R.id.rvSFBoarding)) {
            points.add(text(row.findViewById(R.id.tvSFBoardingName)));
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
        assertEquals(asList("RQ1001~4~5~T111~" + TODAY + "~2~Ravi Kumar~9876543210~ravi@example.com~Window seat~0"), server.requests());
    }
}
