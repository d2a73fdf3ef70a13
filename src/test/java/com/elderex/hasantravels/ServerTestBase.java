/*
 * Shared setup and helpers for the Robolectric tests. Before each test a StubServer starts on
 * DEFAULT_PORT, AsyncTask work is made to run inside execute(), and every part of the AppState
 * singleton is set to null; afterwards the payment switch is reset and the server stopped. UI
 * helpers make one change and then drain the main looper, so a test reads the outcome on the next
 * line. next() and pickCity() follow intents and results between activities by hand, while soap(),
 * signIn() and book() call the service directly to set up server and session state.
 */
package com.elderex.hasantravels;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.billdesk.sdk.PaymentOptions;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.views.generic.SideBarBaseActivity;
import com.elderex.hasantravels.views.nongeneric.home.CitySelection;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.TableDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on the app's service address, with the process-wide AppState
 * emptied (Robolectric keeps static state between tests); AsyncTasks run at execute().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Day/month/year with slashes, the form dates take in service calls and on the trip screens.
     */
    protected static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Fixed to US English so month and weekday names do not depend on the machine's locale.
     */
    protected static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd MMM yyyy EEEE", Locale.US);
    /**
     * The phone number sent with every booking made by book().
     */
    protected static final String MOBILE = "9876543210";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Runnable::run makes each AsyncTask's background work run synchronously on the calling
        // thread, so its result is already posted to the main looper when execute() returns and
        // idle() delivers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppState state = AppState.getInstance();
        // AppState is a singleton that outlives each test, so every part a screen may fill is
        // cleared here.
        state.setItinerary(null);
        state.setTripInfo(null);
        state.setFilter(null);
        state.setPassengerInfo(null);
        state.setSearchParams(null);
        state.setBookingDetails(null);
        state.setBookingHistory(null);
        state.setAcSummary(null);
    }

    @After
    public void stopServer() {
        // The payment switch is static too, so a test that turned it on must not carry it into the
        // next.
        PaymentOptions.setPaidForTests(false);
        server.stop();
    }

    protected static void idle() {
        // Runs everything queued on the paused main looper that is due now; the clock does not
        // move, so delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume; idle() then
        // runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed once; pickCity peeks first so it can keep the intent without taking it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Fails at once when the screen asked for a different activity than the test expects.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        // A missing view fails here with its id instead of with a NullPointerException in
        // performClick.
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    protected static String toast() {
        // The latest toast shown anywhere in the test, not only one raised by the last step; null
        // if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static HasanApplication app() {
        return (HasanApplication) RuntimeEnvironment.getApplication();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The message of the dialog on top. */
    protected static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Reads tvDAMessage from the dialog's decor view, so only dialogs built from the app's
        // layout with that id can be read.
        return text(dialog.getWindow().getDecorView(), R.id.tvDAMessage);
    }

    protected static void answer(int button) {
        // Clicks a button in the latest dialog, e.g. btnDAPositive or btnDANeutral, then drains
        // the looper.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Taps the positive button of the dialog on top after checking it shows the message. */
    protected static void confirm(String message) {
        assertEquals(message, dialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(R.id.btnDAPositive);
    }

    /** Taps the view that opens a date picker and sets the date. */
    protected static void pickDate(Activity screen, int id, LocalDate date) {
        click(screen, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0 to 11 while LocalDate's run 1 to 12, so March, month 3, is
        // passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the city list from a box of the search form, searches, returns its rows after picking {@code city} (if shown). */
    protected static List<String> pickCity(MainActivity main, int box, String search, String city) {
        click(main, box);
        // The request intent is kept because the result must be handed back against it after
        // next() has taken it from the queue.
        Intent request = shadowOf(main).peekNextStartedActivity();
        CitySelection list = next(main, CitySelection.class);
        type(list, R.id.etToolbarSearch, search);
        ListView view = list.findViewById(R.id.lvSearchCity);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows are read from the adapter, not from laid-out views, so no layout pass is needed.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        // A null city backs out without a choice; a city not in the list gives position -1.
        if (city == null) {
            list.onBackPressed();
        } else {
            view.performItemClick(null, rows.indexOf(city), rows.indexOf(city));
        }
        // Robolectric does not carry a result back between activities on its own, so the list's
        // result code and intent are passed to main's onActivityResult here.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return rows;
    }

    /** Searches today's trips from the main screen's form. */
    protected static TableDisplay search(String from, String to) {
        MainActivity main = start(MainActivity.class, new Intent());
        // Picking the current destination as origin swaps the boxes, so the origin is picked first
        // and the destination then overwrites what the swap left.
        pickCity(main, R.id.llSearchInFromContainer, "", from);
        pickCity(main, R.id.llSearchInToContainer, "", to);
        click(main, R.id.btnSearch);
        return next(main, TableDisplay.class);
    }

    /** Opens the side menu and taps the entry showing that title. */
    protected static void entry(SideBarBaseActivity screen, String title) {
        // Menu rows are built through the adapter with no convertView instead of being taken from
        // the screen; only group rows are searched and matched on tvNavMenuTitle, and a title with
        // no match fails the test.
        screen.drawerLayout.openDrawer(Gravity.START);
        ExpandableListAdapter menu = screen.navMenu.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            View row = menu.getGroupView(i, false, null, screen.navMenu);
            if (title.equals(text(row, R.id.tvNavMenuTitle))) {
                screen.navMenu.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Stores the session as LoginActivity does after the server's login and profile replies. */
    protected static void signIn(String type, String user, String password) throws Exception {
        // The login reply is cut at ` and | and its second piece split at ~ into f. With type "4"
        // the profile is fetched for f[0] and the session string is built from f[0] to f[3]; any
        // other type uses f[7] for the profile and f[0] to f[2] for the session.
        String[] f = soap("WebLoginService", "TransType", type, "Username", user, "password", password)
                .split("[`|]")[1].split("~");
        // substring(2) drops the first two characters of the profile reply before it is stored.
        app().setProfile(soap("WebGetCustomerProfileService", "TransType", type, "AgentID", type.equals("4") ? f[0] : f[7])
                .substring(2));
        app().setTransType(type);
        app().setSessionId(type.equals("4") ? "A|" + f[0] + "||" + f[1] + "|" + f[2] + "|" + f[3] + "|1|"
                : "C|" + f[2] + "||" + f[0] + "|" + f[1] + "|1|");
        app().setLoginName(user);
    }

    /** Books seats of a Chennai trip as the app's booking path does (agent A100's; a guest's is then paid); returns the PNR. */
    protected static String book(String type, String trip, LocalDate date, String... seats) throws Exception {
        // seats needs at least one entry, as seats[0] is read. The tracking id is trip, day of
        // year and first seat joined, e.g. trip T111 on day 65 with seat 7 gives T111657.
        String info = "", track = trip + date.getDayOfYear() + seats[0];
        for (String seat : seats) {
            // Each seat adds one |-ended passenger record, e.g. seat 7 gives "Pax
            // 7~M~30~0~1~7~S~BP11|", and two seats give two such records back to back.
            info += "Pax " + seat + "~M~30~0~1~" + seat + "~S~BP11|";
        }
        String reply = soap("WebGetBookingDetailsService", "TRIPID", trip, "TRAVELDATE", date.format(DMY), "TRANSTYPE", type,
                "USERTRACTID", track, "BOOKINGINFO", info, "MOBILENO", MOBILE, "UserRefID", "A100");
        // A reply not starting with 0` fails the test, with the reply as the message.
        assertTrue(reply, reply.startsWith("0`"));
        // Cut at both ` and ~, f[1] is returned as the PNR and f[2] is put into the payment
        // message.
        String[] f = reply.split("[`~]");
        // Only type "6" goes on to the payment confirmation call; other types return straight
        // after booking.
        if (type.equals("6")) {
            soap("WebGetTicketPaymentConfirmationDetailsService", "msg", "HASANBUS|" + track + "|NA|NA|" + f[2] + "|||||||||NA|0300");
        }
        return f[1];
    }

    protected static String soap(String method, String... properties) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        // Arguments are name and value pairs in turn; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < properties.length; i += 2) {
            request.addProperty(properties[i], properties[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet the property elements are written in the method's namespace instead of in
        // none.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The SOAP action is the namespace plus the method name, and the address is the service
        // URL from the app's own resources, so tests reach the same server the screens use.
        new HttpTransportSE(app().getString(R.string.app_service_url)).call("http://tempuri.org/" + method, envelope);
        // A fault reply throws SoapFault from getResponse; otherwise this is the text of the reply
        // element's first child.
        return envelope.getResponse().toString();
    }
}
