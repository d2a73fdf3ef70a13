package com.elderex.hasantravels;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerJobsTest extends ServerTestBase {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd MMM yyyy EEEE", Locale.US);

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        checkMenu("Search", null, "My Account", LoginActivity.class, "Reprint/Cancel", Cancellation.class,
                "Feedback", Feedback.class, "Contact Us", ContactUs.class);
        signIn("4", "agent1", "agent123");
        checkMenu("Search", null, "My Account", ProfileActivity.class, "Transaction History", HistoryInput.class,
                "Account Summary", AcSummaryInput.class, "Feedback", Feedback.class, "Contact Us", ContactUs.class,
                "Change Password", ChangePasswordActivity.class, "Logout", null);
        signIn("5", "ravi@example.com", "ravi123");
        checkMenu("Search", null, "My Account", ProfileActivity.class, "Transaction History", HistoryInput.class,
                "Feedback", Feedback.class, "Contact Us", ContactUs.class,
                "Change Password", ChangePasswordActivity.class, "Logout", null);
    }

    @Test
    public void agentChecksBalance() throws Exception {
        signIn("4", "agent1", "agent123");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals("Hasan Agency", text(main, R.id.tvSBUserTitle1));
        assertEquals("Your balance is ", text(main, R.id.tvSBUserTitle2));
        click(main, R.id.tvSBCheckBalance);
        assertEquals("Your balance is 15000.00", text(main, R.id.tvSBUserTitle2));

        signIn("4", "agent2", "agent456");
        main = start(MainActivity.class, new Intent());
        server.stop();
        click(main, R.id.tvSBCheckBalance);
        assertEquals("Your balance is UNLIMITED", text(main, R.id.tvSBUserTitle2));
        assertTrue(main.animation.hasStarted());
        assertEquals(null, toast());
    }

    @Test
    public void agentReadsAccountSummary() throws Exception {
        LocalDate soon = LocalDate.now().plusDays(1), later = LocalDate.now().plusDays(3);
        book("T101", soon);
        book("T105", later);
        signIn("4", "agent1", "agent123");
        MainActivity main = start(MainActivity.class, new Intent());
        entry(main, "Account Summary");
        AcSummaryInput input = next(main, AcSummaryInput.class);
        ((RadioGroup) input.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        pick(input, R.id.tvASIToDate, later);
        assertEquals(later.format(LABEL), text(input, R.id.tvASIToDate));
        click(input, R.id.btnASIView);

        AcSummaryList list = next(input, AcSummaryList.class);
        assertEquals(Arrays.asList("PNR|From&To|Travel Date", "HT10002|Chennai - Bangalore|" + later.format(DAY),
                "HT10001|Chennai - Madurai|" + soon.format(DAY)), rows(list));
        ((EditText) list.findViewById(R.id.etToolbarSearch)).setText("ht10001");
        idle();
        assertEquals(2, rows(list).size());
        ((EditText) list.findViewById(R.id.etToolbarSearch)).setText("");
        idle();

        ((RecyclerView) list.findViewById(R.id.acSummaryRecyclerView)).getChildAt(1).performClick();
        AcSummaryDetails details = next(list, AcSummaryDetails.class);
        assertEquals("HT10002", text(details, R.id.tvASDPNR));
        assertEquals(later.format(DAY), text(details, R.id.tvASDTravDate));
        assertEquals("735.00", text(details, R.id.tvASDGrossAmt));
        assertEquals("35.00", text(details, R.id.tvASDCommission));
        assertEquals("700.00", text(details, R.id.tvASDNetAmt));
    }

    @Test
    public void customerSendsFeedback() throws Exception {
        signIn("5", "ravi@example.com", "ravi123");
        MainActivity main = start(MainActivity.class, new Intent());
        entry(main, "Feedback");
        Feedback feedback = next(main, Feedback.class);
        assertEquals("Mr Ravi Kumar", text(feedback, R.id.etFBName));
        assertEquals("ravi@example.com", text(feedback, R.id.etFBEmail));
        assertEquals("9876543210", text(feedback, R.id.etFBPhoneNo));
        ((Spinner) feedback.findViewById(R.id.spinnerFBType)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.etFBComment)).setText("Seats were clean");
        click(feedback, R.id.btnFBSubmit);
        assertEquals("Thank you for your feedback", toast());
        assertTrue(feedback.isFinishing());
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
        ExpandableListAdapter menu = main.navMenu.getExpandableListAdapter();
        assertEquals(entries.length / 2, menu.getGroupCount());
        for (int i = 0; i < entries.length; i += 2) {
            entry(main, (String) entries[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(entries[i] + " starts", entries[i + 1] == null ? null : ((Class<?>) entries[i + 1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    /** Opens the side menu and taps the entry showing that title. */
    static void entry(MainActivity main, String title) {
        main.drawerLayout.openDrawer(Gravity.START);
        ExpandableListAdapter menu = main.navMenu.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            View row = menu.getGroupView(i, false, null, main.navMenu);
            if (title.equals(((TextView) row.findViewById(R.id.tvNavMenuTitle)).getText().toString())) {
                main.navMenu.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Stores the session as LoginActivity does after the server's login and profile replies. */
    static void signIn(String type, String user, String password) throws Exception {
        String[] f = soap("WebLoginService", "TransType", type, "Username", user, "password", password)
                .split("[`|]")[1].split("~");
        HasanApplication app = (HasanApplication) RuntimeEnvironment.getApplication();
        app.setProfile(soap("WebGetCustomerProfileService", "TransType", type, "AgentID", type.equals("4") ? f[0] : f[7])
                .substring(2));
        app.setTransType(type);
        app.setSessionId(type.equals("4") ? "A|" + f[0] + "||" + f[1] + "|" + f[2] + "|" + f[3] + "|1|"
                : "C|" + f[2] + "||" + f[0] + "|" + f[1] + "|1|");
        app.setLoginName(user);
    }

    /** An agent1 cash booking of seat 1, posted to the server as the app posts it. */
    static void book(String trip, LocalDate date) throws Exception {
        assertTrue(soap("WebGetBookingDetailsService", "TRIPID", trip, "TRAVELDATE", date.format(DAY), "TRANSTYPE", "4",
                "BOOKINGINFO", "Ravi~M~30~0~1~1~seater~BP11|", "MOBILENO", "9876543210", "MailID", "",
                "UserRefID", "A100").startsWith("0`"));
    }

    static String soap(String method, String... properties) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < properties.length; i += 2) {
            request.addProperty(properties[i], properties[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(RuntimeEnvironment.getApplication().getString(R.string.app_service_url))
                .call("http://tempuri.org/" + method, envelope);
        return envelope.getResponse().toString();
    }

    static void pick(Activity screen, int id, LocalDate date) {
        click(screen, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> rows(AcSummaryList list) {
        RecyclerView view = list.findViewById(R.id.acSummaryRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvASLTransactionID)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvASLFromTo)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvASLDate)).getText());
        }
        return rows;
    }
}
