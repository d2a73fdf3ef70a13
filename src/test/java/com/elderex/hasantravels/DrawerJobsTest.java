/*
 * Walks the navigation drawer and the screens it opens for a guest, an agent and a customer, along
 * with the agent's balance check, the account summary, feedback and contact details. signIn(...)
 * decides which drawer a fresh MainActivity builds, so each check starts a new main screen after
 * signing in. rows(...) reads the account summary list back as pipe-joined strings, and
 * DrawerRulesTest uses it as well.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryDetails;
import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryInput;
import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryList;
import com.elderex.hasantravels.views.nongeneric.cancellation.Cancellation;
import com.elderex.hasantravels.views.nongeneric.contactus.ContactUs;
import com.elderex.hasantravels.views.nongeneric.feedback.Feedback;
import com.elderex.hasantravels.views.nongeneric.history.HistoryInput;
import com.elderex.hasantravels.views.nongeneric.home.ChangePasswordActivity;
import com.elderex.hasantravels.views.nongeneric.home.LoginActivity;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.ProfileActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerJobsTest extends ServerTestBase {

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        // A guest gets five entries, and "My Account" opens the login screen.
        checkMenu("Search", null, "My Account", LoginActivity.class, "Reprint/Cancel", Cancellation.class,
                "Feedback", Feedback.class, "Contact Us", ContactUs.class);
        signIn("4", "agent1", "agent123");
        // An agent's drawer adds history, account summary, password change and logout, and neither
        // Search nor Logout starts a screen.
        checkMenu("Search", null, "My Account", ProfileActivity.class, "Transaction History", HistoryInput.class,
                "Account Summary", AcSummaryInput.class, "Feedback", Feedback.class, "Contact Us", ContactUs.class,
                "Change Password", ChangePasswordActivity.class, "Logout", null);
        signIn("5", "ravi@example.com", "ravi123");
        // A customer gets the agent's drawer without "Account Summary".
        checkMenu("Search", null, "My Account", ProfileActivity.class, "Transaction History", HistoryInput.class,
                "Feedback", Feedback.class, "Contact Us", ContactUs.class,
                "Change Password", ChangePasswordActivity.class, "Logout", null);
    }

    @Test
    public void agentChecksBalance() throws Exception {
        signIn("4", "agent1", "agent123");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals("Hasan Agency", text(main, R.id.tvSBUserTitle1));
        // The balance line holds only its label until the check is tapped.
        assertEquals("Your balance is ", text(main, R.id.tvSBUserTitle2));
        click(main, R.id.tvSBCheckBalance);
        assertEquals("Your balance is 15000.00", text(main, R.id.tvSBUserTitle2));

        signIn("4", "agent2", "agent456");
        main = start(MainActivity.class, new Intent());
        // With the server stopped, agent2's balance still reads UNLIMITED, its animation has
        // started and no toast reports a failure.
        server.stop();
        click(main, R.id.tvSBCheckBalance);
        assertEquals("Your balance is UNLIMITED", text(main, R.id.tvSBUserTitle2));
        assertTrue(main.animation.hasStarted());
        assertEquals(null, toast());
    }

    @Test
    public void agentReadsAccountSummary() throws Exception {
        LocalDate soon = LocalDate.now().plusDays(1), later = LocalDate.now().plusDays(3);
        // Both bookings are made before the agent signs in, and they take HT10001 and HT10002, as
        // the list shows later.
        book("4", "T101", soon, "1");
        book("4", "T105", later, "1");
        signIn("4", "agent1", "agent123");
        MainActivity main = start(MainActivity.class, new Intent());
        entry(main, "Account Summary");
        AcSummaryInput input = next(main, AcSummaryInput.class);
        ((RadioGroup) input.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // The second radio choice lists by travel date, and a To date three days ahead reaches the
        // later trip.
        pickDate(input, R.id.tvASIToDate, later);
        assertEquals(later.format(LABEL), text(input, R.id.tvASIToDate));
        click(input, R.id.btnASIView);

        AcSummaryList list = next(input, AcSummaryList.class);
        // The header row comes first, then the records by travel date, latest first.
        assertEquals(Arrays.asList("PNR|From&To|Travel Date", "HT10002|Chennai - Bangalore|" + later.format(DMY),
                "HT10001|Chennai - Madurai|" + soon.format(DMY)), rows(list));
        type(list, R.id.etToolbarSearch, "ht10001");
        idle();
        // The filter "ht10001" keeps the header and one record, two rows in all, and clearing it
        // brings every row back before the click below.
        assertEquals(2, rows(list).size());
        type(list, R.id.etToolbarSearch, "");
        idle();

        ((RecyclerView) list.findViewById(R.id.acSummaryRecyclerView)).getChildAt(1).performClick();
        // Child 1 is the first record after the header, which is HT10002.
        AcSummaryDetails details = next(list, AcSummaryDetails.class);
        assertEquals("HT10002", text(details, R.id.tvASDPNR));
        assertEquals(later.format(DMY), text(details, R.id.tvASDTravDate));
        assertEquals("735.00", text(details, R.id.tvASDGrossAmt));
        assertEquals("35.00", text(details, R.id.tvASDCommission));
        // The net amount is gross less commission: 735.00 − 35.00 = 700.00.
        assertEquals("700.00", text(details, R.id.tvASDNetAmt));
    }

    @Test
    public void customerSendsFeedback() throws Exception {
        signIn("5", "ravi@example.com", "ravi123");
        MainActivity main = start(MainActivity.class, new Intent());
        entry(main, "Feedback");
        Feedback feedback = next(main, Feedback.class);
        // The form comes filled from the signed-in customer's profile.
        assertEquals("Mr Ravi Kumar", text(feedback, R.id.etFBName));
        assertEquals("ravi@example.com", text(feedback, R.id.etFBEmail));
        assertEquals("9876543210", text(feedback, R.id.etFBPhoneNo));
        ((Spinner) feedback.findViewById(R.id.spinnerFBType)).setSelection(1);
        type(feedback, R.id.etFBComment, "Seats were clean");
        click(feedback, R.id.btnFBSubmit);
        assertEquals("Thank you for your feedback", toast());
        assertTrue(feedback.isFinishing());
        // The server keeps the feedback as a single tilde-joined record.
        assertEquals(Collections.singletonList("1~Mr Ravi Kumar~ravi@example.com~9876543210~Seats were clean"),
                server.feedback());
    }

    @Test
    public void contactUsShown() {
        MainActivity main = start(MainActivity.class, new Intent());
        entry(main, "Contact Us");
        ContactUs contact = next(main, ContactUs.class);
        assertEquals("Contact Us", text(contact, R.id.baseToolBarTitle));
        assertEquals(contact.getString(R.string.contact_address), text(contact, R.id.tvContactAddress));
        assertEquals(contact.getString(R.string.contact_phone), text(contact, R.id.tvContactPhone));
        assertEquals(contact.getString(R.string.contact_email), text(contact, R.id.tvContactEmail));
    }

    /** Pairs of entry title and the screen it starts (null: none), in menu order, on a fresh main screen. */
    private static void checkMenu(Object... entries) {
        MainActivity main = start(MainActivity.class, new Intent());
        // Half the argument count must equal the number of groups, so a missing or extra entry
        // fails here.
        assertEquals(entries.length / 2, main.navMenu.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < entries.length; i += 2) {
            entry(main, (String) entries[i]);
            // Each entry is judged by the next activity it starts, and null on both sides means
            // the entry starts nothing.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(entries[i] + " starts", entries[i + 1] == null ? null : ((Class<?>) entries[i + 1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    /**
     * Joins the PNR, route and date text of each child with "|". Only children the RecyclerView
     * has laid out are seen, and the header row is one of them.
     */
    static List<String> rows(AcSummaryList list) {
        RecyclerView view = list.findViewById(R.id.acSummaryRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(text(row, R.id.tvASLTransactionID) + "|" + text(row, R.id.tvASLFromTo) + "|" + text(row, R.id.tvASLDate));
        }
        return rows;
    }
}
