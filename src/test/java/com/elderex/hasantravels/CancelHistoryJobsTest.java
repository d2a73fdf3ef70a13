package com.elderex.hasantravels;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elderex.hasantravels.views.nongeneric.cancellation.Cancellation;
import com.elderex.hasantravels.views.nongeneric.cancellation.SelectTicket;
import com.elderex.hasantravels.views.nongeneric.history.BookingHisListActivity;
import com.elderex.hasantravels.views.nongeneric.history.HistoryInput;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CancelHistoryJobsTest extends ServerTestBase {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String MOBILE = "9876543210";

    static String soap(String method, String... properties) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < properties.length; i += 2) {
            request.addProperty(properties[i], properties[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("http://127.0.0.1:8095/Service.asmx").call("http://tempuri.org/" + method, envelope);
        return envelope.getResponse().toString();
    }

    /** Books seats of a Chennai trip as the app's booking path does (a guest's is then paid); returns the PNR. */
    static String book(String type, String trip, LocalDate date, String seat1, String seat2) throws Exception {
        String info = "", track = trip + date.getDayOfYear() + seat1;
        for (String seat : new String[] {seat1, seat2}) {
            info += "Pax " + seat + "~M~30~0~1~" + seat + "~S~BP11|";
        }
        String[] f = soap("WebGetBookingDetailsService", "TRIPID", trip, "TRAVELDATE", date.format(DMY), "TRANSTYPE", type,
                "USERTRACTID", track, "BOOKINGINFO", info, "MOBILENO", MOBILE, "UserRefID", "A100").split("[`~]");
        if (type.equals("6")) {
            soap("WebGetTicketPaymentConfirmationDetailsService", "msg", "HASANBUS|" + track + "|NA|NA|" + f[2] + "|||||||||NA|0300");
        }
        return f[1];
    }

    /** Taps the positive button of the dialog on top; returns the message it showed. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDAPositive).performClick();
        idle();
        return text(dialog.getWindow().getDecorView(), R.id.tvDAMessage);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void guestLooksUpBookingAndCancelsOneTicketWithRefundPreview() throws Exception {
        LocalDate date = LocalDate.now().plusDays(3);
        String pnr = book("6", "T101", date, "1", "2");
        Cancellation lookup = start(Cancellation.class, new Intent());
        ((EditText) lookup.findViewById(R.id.etCancelTransID)).setText(pnr);
        ((EditText) lookup.findViewById(R.id.etCancelPhoneNo)).setText(MOBILE);
        click(lookup, R.id.btnCancelSubmit);

        SelectTicket tickets = next(lookup, SelectTicket.class);
        View screen = tickets.getWindow().getDecorView();
        assertEquals("Chennai - Madurai", text(screen, R.id.tvPDPNRRoute));
        assertEquals("Travel Date : " + date.format(DMY), text(screen, R.id.tvPDPNRTravelDate));
        assertTrue(text(screen, R.id.tvPDPNRBookedDate).startsWith("Booked Date & time : " + LocalDate.now().format(DMY)));
        LinearLayout rows = tickets.findViewById(R.id.llSelectTicketContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("Pax 1", text(rows.getChildAt(0), R.id.tvPDName));
        assertEquals("Fare(Rs) : 650.00", text(rows.getChildAt(0), R.id.tvPDFare));
        assertEquals("Penalty(Rs) : 65.00", text(rows.getChildAt(0), R.id.tvPDPenalty));

        rows.getChildAt(0).findViewById(R.id.chktvCancelTicket).performClick();
        assertEquals("65.00", text(screen, R.id.tvPDPNRPenality));
        assertEquals("650.00", text(screen, R.id.tvPDPNRGrossRefund));
        assertEquals("585.00", text(screen, R.id.tvPDPNRNetRefund));
        click(tickets, R.id.btnSTCancel);
        assertEquals("Do you want to cancel tickets?", confirm());
        assertEquals("Ticket has been cancelled", confirm());
        assertEquals(MainActivity.class.getName(), shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());

        String rowsNow = soap("WebGetPenalTyDetailsService", "PnrNo", pnr);
        assertTrue(rowsNow, rowsNow.contains(pnr + "-1~Pax 1~1~M~650.00~65.00~Cancelled^"));
        assertTrue(rowsNow, rowsNow.contains("~Booked|"));
        assertEquals("HT10002", book("4", "T101", date, "1", "3"));
    }

    static void pick(int id, HistoryInput screen, LocalDate date) {
        click(screen, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void signInAgent() {
        HasanApplication app = (HasanApplication) RuntimeEnvironment.getApplication();
        app.setTransType("4");
        app.setSessionId("A|A100||Hasan Agency|9876543210|agency@hasan.example|1|");
    }

    @Test
    public void agentListsBookingsByTravelDateFiltersByPnrAndOpensTickets() throws Exception {
        signInAgent();
        String near = book("4", "T101", LocalDate.now().plusDays(2), "5", "6");
        String far = book("4", "T105", LocalDate.now().plusDays(5), "7", "8");
        HistoryInput input = start(HistoryInput.class, new Intent());
        ((RadioGroup) input.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        pick(R.id.tvBHIToDate, input, LocalDate.now().plusDays(9));
        click(input, R.id.btnBHIView);

        BookingHisListActivity list = next(input, BookingHisListActivity.class);
        RecyclerView rows = list.findViewById(R.id.bhlRecyclerView);
        assertEquals(2, rows.getChildCount());
        assertEquals(far, text(rows.getChildAt(0), R.id.tvBHLTransactionID));
        assertEquals("Chennai - Bangalore", text(rows.getChildAt(0), R.id.tvBHLFromTo));
        assertEquals("Travel Date", text(rows.getChildAt(0), R.id.tvBHLDateTitle));
        assertEquals(near, text(rows.getChildAt(1), R.id.tvBHLTransactionID));
        assertEquals("Live", text(rows.getChildAt(1), R.id.tvBHLPNRStatus));

        ((EditText) list.findViewById(R.id.etToolbarSearch)).setText(near.toLowerCase());
        idle();
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        idle();

        View tickets = next(list, SelectTicket.class).getWindow().getDecorView();
        assertEquals("Chennai - Madurai", text(tickets, R.id.tvPDPNRRoute));
        LinearLayout ticketRows = tickets.findViewById(R.id.llSelectTicketContainer);
        assertEquals(2, ticketRows.getChildCount());
        assertEquals(near + "-2", text(ticketRows.getChildAt(1), R.id.tvPDTicketNo));
        assertEquals("Seat no: 6", text(ticketRows.getChildAt(1), R.id.tvPDSeatNo));
        assertEquals("CANCEL", text(tickets, R.id.btnSTCancel));
    }
}
