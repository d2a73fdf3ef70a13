/*
 * Checks the rules behind the drawer screens: the reply and date helpers in Utils, the account
 * summary date range and its record order, and the feedback form's field checks. Date pickers,
 * toasts and the server come from ServerTestBase, and the summary list is read through
 * DrawerJobsTest.rows.
 */
package com.elderex.hasantravels;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elderex.hasantravels.model.data.AcSummaryHolder;
import com.elderex.hasantravels.model.entity.AcSummaryRecord;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryInput;
import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryList;
import com.elderex.hasantravels.views.nongeneric.feedback.Feedback;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerRulesTest extends ServerTestBase {

    @Test
    public void repliesAndValidators() {
        // Replies are split on the backquote, and one starting with code 0 and carrying a value
        // counts as ok, while a bare "0" or code 1 does not.
        assertTrue(Utils.isResponseOk(Utils.splitString("0`15000.00|", "`")));
        assertFalse(Utils.isResponseOk(Utils.splitString("0", "`")));
        assertFalse(Utils.isResponseOk(Utils.splitString("1`Agent not found|", "`")));
        // 31/02/2000 does not exist, so it is refused rather than rolled over.
        assertFalse(Utils.isValidDate("dd/MM/yyyy", "31/02/2000"));
        LocalDate eighteen = LocalDate.now().minusYears(18);
        // A person whose eighteenth birthday is today counts as 18, and one born a day later does
        // not.
        assertTrue(Utils.isOlderThan18("dd/MM/yyyy", eighteen.format(DMY)));
        assertFalse(Utils.isOlderThan18("dd/MM/yyyy", eighteen.plusDays(1).format(DMY)));
    }

    @Test
    public void summaryDateRange() throws Exception {
        signIn("4", "agent1", "agent123");
        AcSummaryInput input = start(AcSummaryInput.class, new Intent());
        LocalDate today = LocalDate.now();
        // In the default mode a From date two days ahead is refused: the label stays empty and a
        // toast explains why.
        pickDate(input, R.id.tvASIFromDate, today.plusDays(2));
        assertEquals("", text(input, R.id.tvASIFromDate));
        assertEquals("Selected date not allowed", toast());

        ((RadioGroup) input.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // Once the second mode is chosen future dates are allowed, and a From of day 7 set past a
        // To of day 5 moves To along to day 7.
        pickDate(input, R.id.tvASIToDate, today.plusDays(5));
        pickDate(input, R.id.tvASIFromDate, today.plusDays(7));
        assertEquals(today.plusDays(7).format(LABEL), text(input, R.id.tvASIToDate));
        pickDate(input, R.id.tvASIFromDate, today.plusDays(2));
        // A To of day 1 against a From of day 2 is refused and the old To of day 7 is kept,
        // whereas a To equal to From is accepted.
        pickDate(input, R.id.tvASIToDate, today.plusDays(1));
        assertEquals("'To date' smaller than 'From Date' ", toast());
        assertEquals(today.plusDays(7).format(LABEL), text(input, R.id.tvASIToDate));
        pickDate(input, R.id.tvASIToDate, today.plusDays(2));
        assertEquals(today.plusDays(2).format(LABEL), text(input, R.id.tvASIToDate));

        // An empty range only shows "No Summary Data" and starts nothing.
        click(input, R.id.btnASIView);
        assertEquals("No Summary Data", toast());
        assertNull(shadowOf(input).getNextStartedActivity());
        server.stop();
        click(input, R.id.btnASIView);
        assertEquals("No response or Connection failed. Please try again!", toast());
    }

    @Test
    public void summaryListPutsRecordsWithoutADateLast() {
        ArrayList<AcSummaryRecord> records = new ArrayList<>();
        for (String[] pnrAndDate : new String[][] {{"HT1", "01/02/2017"}, {"HT2", ""}, {"HT3", "10/02/2017"}}) {
            AcSummaryRecord record = new AcSummaryRecord();
            record.setPnrNo(pnrAndDate[0]);
            record.setBookedDate(pnrAndDate[1]);
            record.setTravelDate(pnrAndDate[1]);
            records.add(record);
        }
        AcSummaryHolder holder = new AcSummaryHolder();
        holder.setRecords(records);
        AppState.getInstance().setAcSummary(holder);
        // Records sort by date, latest first, so 10/02/2017 comes before 01/02/2017 and the
        // undated HT2 goes last; the route reads "null - null" because no places were set.
        AcSummaryList list = start(AcSummaryList.class, new Intent().putExtra("datewise", "2"));
        assertEquals(Arrays.asList("PNR|From&To|Travel Date", "HT3|null - null|10/02/2017", "HT1|null - null|01/02/2017",
                "HT2|null - null|"), DrawerJobsTest.rows(list));
    }

    @Test
    public void feedbackFormChecksAndRefusal() {
        Feedback feedback = start(Feedback.class, new Intent());
        // Each value typed is judged by the next submit, so a name of three spaces passes the
        // form.
        check(feedback, R.id.etFBName, "Please Enter Name", "   ");
        check(feedback, R.id.etFBEmail, "Please Enter E-Mail", "ravi@");
        check(feedback, R.id.etFBEmail, "Please Enter Valid E-Mail", "ravi@example.com");
        check(feedback, R.id.etFBPhoneNo, "Please Enter Phone Number", "98765");
        check(feedback, R.id.etFBPhoneNo, "Please Enter Valid Mobile Number", "9876543210");
        check(feedback, R.id.etFBComment, "Please Enter Feedback Comment", "Late bus");
        // With every field past the form, the server's refusal comes back as a toast, and the
        // screen stays open with nothing stored.
        click(feedback, R.id.btnFBSubmit);
        assertEquals("Please enter your name and comments", toast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }

    /** Submits, expects the field's error with the focus on it and nothing sent, then types the next value. */
    private void check(Feedback feedback, int field, String error, String value) {
        // Only the first failing field gets the error and the focus.
        click(feedback, R.id.btnFBSubmit);
        EditText edit = feedback.findViewById(field);
        assertEquals(error, String.valueOf(edit.getError()));
        assertTrue(edit.hasFocus());
        assertTrue(server.feedback().isEmpty());
        edit.setText(value);
    }
}
