/*
 * Checks the search screens on failures and edge input: a stopped StubServer, a city search with
 * no match, an origin without routes, trips without boarding points, back presses in the trip list
 * and the request form's field checks. Tests stop the server and start a new one on DEFAULT_PORT
 * mid-test; the new one is stored back into the base class's field because the @After method stops
 * whatever server that field holds.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.SearchRequestActivity;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

import static com.elderex.hasantravels.SearchJobsTest.TODAY;
import static com.elderex.hasantravels.SearchJobsTest.rows;
import static com.elderex.hasantravels.SearchJobsTest.trips;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchRulesTest extends ServerTestBase {
    /**
     * The text the screens show, as progress text or toast, when a server call gets no reply.
     */
    static final String FAILED = "No response or Connection failed. Please try again!";

    @Test
    public void withoutRoutesFormRefusesAndRetryLoadsThem() throws Exception {
        // With the server stopped before launch the route load fails and the form stays empty, so
        // the search button and both city boxes each refuse with their own toast.
        server.stop();
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(FAILED, text(main, R.id.tvProgressText));
        click(main, R.id.btnSearch);
        assertEquals("Please select your origin city", toast());
        click(main, R.id.llSearchInFromContainer);
        assertEquals("No Information Available", toast());
        click(main, R.id.llSearchInToContainer);
        assertEquals("Please select your origin first", toast());
        // Retry on the progress panel reloads the routes from the new server and fills in the
        // default pair.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        click(main, R.id.btnProgressAction);
        assertEquals("Bangalore", text(main, R.id.tvSearchInFrom));
        assertEquals("Chennai", text(main, R.id.tvSearchInTo));
    }

    @Test
    public void failedSearchOrDayChangeKeepsScreen() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        server.stop();
        // A failed search starts no activity; after the restart the same button opens the trip
        // list.
        click(main, R.id.btnSearch);
        assertEquals(FAILED, toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        server = StubServer.start(StubServer.DEFAULT_PORT);
        click(main, R.id.btnSearch);
        TableDisplay list = next(main, TableDisplay.class);
        server.stop();
        // A failed day change keeps today's date and the one trip of the default Bangalore to
        // Chennai search.
        click(list, R.id.imgViewSRRight);
        assertEquals(FAILED, toast());
        assertEquals(TODAY, text(list, R.id.tvSRSelectedDate));
        assertEquals(1, trips(list).size());
    }

    @Test
    public void cityListMatchesNameStartAndBackKeepsChoice() {
        MainActivity main = start(MainActivity.class, new Intent());
        // "dur" occurs inside Madurai but at no name start, so the list is empty; passing null
        // backs out and leaves both boxes as they were.
        assertEquals(Collections.emptyList(), pickCity(main, R.id.llSearchInFromContainer, "dur", null));
        assertEquals("Bangalore", text(main, R.id.tvSearchInFrom));
        assertEquals("Chennai", text(main, R.id.tvSearchInTo));
    }

    @Test
    public void anOriginWithoutRoutesLeavesTheDestinationToPick() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Kochi is put straight into the loaded origins and has no routes in the server's data, so
        // picking it clears the destination and the search asks for one.
        AppState.getInstance().getItinerary().getOrigins().put("6", "Kochi");
        pickCity(main, R.id.llSearchInFromContainer, "Kochi", "Kochi");
        assertEquals("", text(main, R.id.tvSearchInTo));
        click(main, R.id.btnSearch);
        assertEquals("Please select your destination city", toast());
    }

    @Test
    public void tripsWithoutBoardingPointsShowAnEmptyBoardingList() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.btnSearch);
        // The segments are cleared after the search has stored the trip info but before the trip
        // list is created, so the list builds its boarding points from nothing.
        AppState.getInstance().getTripInfo().getSegments().clear();
        TableDisplay list = next(main, TableDisplay.class);
        click(list, R.id.fabFilter);
        click(list, R.id.tvSFBoardingPoint);
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchFilterBoardingContainer).getVisibility());
        assertEquals(Collections.emptyList(), rows(list, R.id.rvSFBoarding));
    }

    /** Runs the drawer's slide, which the screen's drawing drives on a device. */
    static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give one second of looper time, each followed by computeScroll so
        // the drawer's scroller moves on; callers then expect the drawer fully open or shut.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void tripListBackLeavesBoardingListThenDrawerThenScreen() {
        // Back unwinds one layer per press: the boarding list gives way to the filter panel with
        // the drawer still open, the next press closes the drawer without finishing, and only the
        // third finishes the screen.
        TableDisplay list = search("Chennai", "Madurai");
        DrawerLayout drawer = list.findViewById(R.id.search_drawer_layout);
        click(list, R.id.fabFilter);
        settle(drawer);
        click(list, R.id.tvSFBoardingPoint);
        list.onBackPressed();
        assertTrue(list.findViewById(R.id.searchFilterContainer).isShown());
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        list.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void requestFormChecksFieldsInOrderAndShowsServerRefusal() {
        TableDisplay list = search("Bangalore", "Coimbatore");
        rows(list, R.id.srRecyclerView).get(0).performClick();
        SearchRequestActivity form = next(list, SearchRequestActivity.class);
        // The three arrays pair up by index: each submit shows the error of the first field still
        // failing, then the loop types that field's value. Email and phone appear twice because
        // the first value typed into each is rejected with a second message before the accepted
        // one is typed. A name of spaces only gets past the name check, as the next error is for
        // email.
        int[] fields = {R.id.etRequestPassName, R.id.etRequestPassEmail, R.id.etRequestPassEmail, R.id.etRequestPassPhoneNo,
                R.id.etRequestPassPhoneNo, R.id.etRequestPassRemarks};
        String[] errors = {"Please Enter Name", "Please Enter E-Mail", "Please Enter Valid E-Mail", "Please Enter Phone Number",
                "Please Enter Valid Mobile Number", "Please Enter Remarks"};
        String[] values = {"   ", "ravi@", "ravi@example.com", "6876543210", "9876543210", "Any bus"};
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.btnRequestSubmit);
            assertEquals(errors[i], error(form, fields[i]));
            type(form, fields[i], values[i]);
        }
        // With every field set, the submit still ends in a toast, leaves the form open and sends
        // no request the server records; the earlier email error is gone.
        click(form, R.id.btnRequestSubmit);
        assertEquals("Please enter your name and phone number", toast());
        assertFalse(form.isFinishing());
        assertNull(error(form, R.id.etRequestPassEmail));
        assertEquals(Collections.emptyList(), server.requests());
    }
}
