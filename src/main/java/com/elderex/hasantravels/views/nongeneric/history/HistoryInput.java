/*
 * Lets the user pick a From and To date and a date mode (booking or the other radio option),
 * checks the range, then fetches ticket history from a SOAP web service and opens a list screen
 * with the parsed records. Each date is held twice: as year, month and day ints (month zero-based
 * as in Calendar, -1 meaning no date) and as a "dd/MM/yyyy" string. The string is sent to the
 * service and parsed back to fill the label. The StringListener callbacks share soapResponse:
 * runInBackground fills it with the raw reply and onTaskFinished parses it.
 */
package com.elderex.hasantravels.views.nongeneric.history;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.entity.BookingRecord;
import com.elderex.hasantravels.model.data.Fare;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.ListenerDatePickerDialog;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 *  Transaction History Inputs screen.
 *
 */

public class HistoryInput extends BaseActivity implements View.OnClickListener, StringListener {
    // Variables
    private int fromYear = -1, fromMonth = -1, fromDay = -1;
    /**
     * The To fields mirror the From fields above. All six start at -1, are set to today by
     * initDates, and go back to -1 when a picked date is rejected.
     */
    private int toYear = -1, toMonth = -1, toDay = -1;
    /**
     * fromDate and toDate are "dd/MM/yyyy" strings, or empty after a rejected pick, which onClick
     * treats as not selected. soapResponse is written by runInBackground and read by
     * onTaskFinished.
     */
    private String fromDate, toDate, soapResponse;
    // View Variables
    private TextView fromDateView, toDateView;
    private Button viewButton;
    private RadioGroup dateRadioGroup;
    private RadioButton bookingRadio;
    /**
     * Null whenever no loading dialog is held; showLoading and hideLoading keep that rule.
     */
    private LoadingDialog loadingDialog;
    private ImageView homeImage;

    // Bind Views
    private void bindViews() {
        // Each id must exist in the layout this activity shows, or the cast view is null and the
        // listener setup in onCreate fails.
        homeImage = (ImageView) findViewById(R.id.imgHome);
        fromDateView = (TextView) findViewById(R.id.tvBHIFromDate);
        toDateView = (TextView) findViewById(R.id.tvBHIToDate);
        bookingRadio = (RadioButton) findViewById(R.id.rbBHIBooking);
        dateRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        viewButton = (Button) findViewById(R.id.btnBHIView);
    }

    /**
     * Resets both dates to today and refreshes both labels. For example, on 5 March 2024 the month
     * field is 2 and both strings become "05/03/2024". Runs at creation and on every radio change,
     * so switching mode discards earlier picks.
     */
    private void initDates() {
        Calendar c = Calendar.getInstance();
        fromYear = toYear = c.get(Calendar.YEAR);
        fromMonth = toMonth = c.get(Calendar.MONTH);
        fromDay = toDay = c.get(Calendar.DAY_OF_MONTH);
        fromDate = String.format(Locale.US, "%02d", fromDay).concat("/");
        fromDate = fromDate + String.format(Locale.US, "%02d", fromMonth + 1).concat("/");
        fromDate = fromDate + String.valueOf(fromYear);
        toDate = fromDate;
        updateFromDateLabel();
        updateToDateLabel();
    }

    /**
     * Copies From's time of day into To before setting To's date, so only the dates differ and
     * equal dates return false. onClick calls this only after both strings are non-empty, so the
     * fields are set by then.
     */
    private boolean isFromAfterTo() {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.YEAR, fromYear);
        from.set(Calendar.MONTH, fromMonth);
        from.set(Calendar.DAY_OF_MONTH, fromDay);
        Calendar to = Calendar.getInstance();
        to.setTime(from.getTime());
        to.set(Calendar.YEAR, toYear);
        to.set(Calendar.MONTH, toMonth);
        to.set(Calendar.DAY_OF_MONTH, toDay);
        return from.after(to);
    }

    /**
     * Opens at the stored From date, or at today when any field is -1 after a rejected pick.
     */
    private void showFromDatePicker() {
        int year, month, day;
        if (fromYear >= 0 && fromMonth >= 0 && fromDay >= 0) {
            year = fromYear;
            month = fromMonth;
            day = fromDay;
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        ListenerDatePickerDialog datePickerDialog = new ListenerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // The limit is today at 23:59 and the picked date carries the current time of day.
                // Any date up to today therefore passes and tomorrow onward is rejected, but only
                // in booking mode.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                Calendar calendarToCompare = Calendar.getInstance();
                calendarToCompare.set(year, month, day);
                if (calendarToCompare.after(calendar) && bookingRadio.isChecked()) {
                    // Setting the fields to -1 makes the next picker open on today instead of the
                    // rejected date. No From date is held until one is picked.
                    fromYear = -1;
                    fromMonth = -1;
                    fromDay = -1;
                    fromDate = "";
                    fromDateView.setText("");
                    ToastHelper.getInstance().showToast(view.getContext(), "Selected date not allowed", Toast.LENGTH_SHORT);
                } else {
                    // Re-picking the same date does nothing. If the new From is later than To, To
                    // is moved to match. For example, From 10/06/2024 with To 05/06/2024 makes
                    // both 10/06/2024, which keeps From no later than To.
                    if (year != fromYear || month != fromMonth || day != fromDay) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        fromYear = cal.get(Calendar.YEAR);
                        fromMonth = cal.get(Calendar.MONTH);
                        fromDay = cal.get(Calendar.DAY_OF_MONTH);
                        fromDate = String.format(Locale.US, "%02d", fromDay).concat("/");
                        fromDate = fromDate + String.format(Locale.US, "%02d", fromMonth + 1).concat("/");
                        fromDate = fromDate + String.valueOf(fromYear);
                        updateFromDateLabel();
                        if (isFromAfterTo()) {
                            toYear = fromYear;
                            toMonth = fromMonth;
                            toDay = fromDay;
                            toDate = fromDate;
                            updateToDateLabel();
                        }
                    }
                }
            }
        }, year, month, day);
        // setMaxDate needs API 11 or later and greys out future days in booking mode. On older
        // devices only the listener check above enforces the limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bookingRadio.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Parses the stored string and formats it for display, for example "05/03/2024" becomes "05
     * Mar 2024 Tuesday". An unparsable string such as an empty one is only logged, and the label
     * keeps its text.
     */
    private void updateFromDateLabel() {
        try {
            SimpleDateFormat curFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date dateObj = curFormat.parse(fromDate);
            SimpleDateFormat postFormat = new SimpleDateFormat("dd MMM yyyy EEEE", Locale.US);
            String formattedDate = postFormat.format(dateObj);
            fromDateView.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens at the stored To date, or at today when any To field is -1.
     */
    private void showToDatePicker() {
        int year, month, day;
        if (toYear >= 0 && toMonth >= 0 && toDay >= 0) {
            year = toYear;
            month = toMonth;
            day = toDay;
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        ListenerDatePickerDialog datePickerDialog = new ListenerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                Calendar calendarToCompare = Calendar.getInstance();
                calendarToCompare.set(year, month, day);
                // Same future-date rule as the From picker; on rejection only the To date is
                // cleared.
                if (calendarToCompare.after(calendar) && bookingRadio.isChecked()) {
                    toYear = -1;
                    toMonth = -1;
                    toDay = -1;
                    toDate = "";
                    toDateView.setText("");
                    ToastHelper.getInstance().showToast(view.getContext(), "Selected date not allowed", Toast.LENGTH_SHORT);
                } else {
                    // from takes cal's time of day, so only the dates are compared. A To equal to
                    // From is accepted. A To before From shows a toast and leaves the stored To
                    // unchanged.
                    if (year != toYear || month != toMonth || day != toDay) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        Calendar from = Calendar.getInstance();
                        from.setTime(cal.getTime());
                        from.set(Calendar.YEAR, fromYear);
                        from.set(Calendar.MONTH, fromMonth);
                        from.set(Calendar.DAY_OF_MONTH, fromDay);
                        if (cal.before(from)) {
                            ToastHelper.getInstance().showToast(view.getContext(), "'To date' smaller than 'From Date' ", Toast.LENGTH_SHORT);
                        } else {
                            toYear = cal.get(Calendar.YEAR);
                            toMonth = cal.get(Calendar.MONTH);
                            toDay = cal.get(Calendar.DAY_OF_MONTH);
                            toDate = String.format(Locale.US, "%02d", toDay).concat("/");
                            toDate = toDate + String.format(Locale.US, "%02d", toMonth + 1).concat("/");
                            toDate = toDate + String.valueOf(toYear);
                            updateToDateLabel();
                        }
                    }
                }
            }
        }, year, month, day);
        // The picker's minimum is the From date, so earlier days cannot be chosen. In booking mode
        // the maximum is today. Below API 11 only the listener checks apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (bookingRadio.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, fromYear);
            calendar.set(Calendar.MONTH, fromMonth);
            calendar.set(Calendar.DAY_OF_MONTH, fromDay);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    private void updateToDateLabel() {
        try {
            SimpleDateFormat curFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date dateObj = curFormat.parse(toDate);
            SimpleDateFormat postFormat = new SimpleDateFormat("dd MMM yyyy EEEE", Locale.US);
            String formattedDate = postFormat.format(dateObj);
            toDateView.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is created only when none is held or the held one is not showing, so repeated
     * calls do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    /**
     * Dismisses the dialog and drops the reference so the next showLoading creates a fresh one.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String taskName) {
        showLoading();
    }

    @Override
    public void runInBackground(String taskName) {
        // Only the history task is handled. The request carries five string properties taken from
        // the application object, the radio state and the two date strings.
        if (taskName.equalsIgnoreCase("TASK_GET_TKT_HISTORY")) {
            String methodName = "WebGetTicketHistoryDetailsService";
            SoapObject soapObject = new SoapObject("http://tempuri.org/", methodName);
            String transType = ((HasanApplication) getApplication()).getTransType();
            String agentId;
            // transType "4" sends the application's agent id, "5" sends its customer id, and any
            // other value sends "0".
            if (transType.equalsIgnoreCase("4")) {
                agentId = ((HasanApplication) getApplication()).getAgentId();
            } else if (transType.equalsIgnoreCase("5")) {
                agentId = ((HasanApplication) getApplication()).getCustomerId();
            } else {
                agentId = "0";
            }
            // DateFlag is "1" when the booking radio is checked and "2" otherwise; onTaskFinished
            // passes the same choice on as the "datewise" extra.
            String flag = "2";
            if (bookingRadio.isChecked()) {
                flag = "1";
            }
            soapObject.addProperty("AgentID", agentId);
            soapObject.addProperty("FromDate", fromDate);
            soapObject.addProperty("ToDate", toDate);
            soapObject.addProperty("DateFlag", flag);
            soapObject.addProperty("TransType", transType);
            SoapSerializationEnvelope soapEnvelopeObj = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            // dotNet makes ksoap2 follow the .NET-style encoding the service expects; SOAP 1.1 is
            // used.
            soapEnvelopeObj.dotNet = true;
            soapEnvelopeObj.setOutputSoapObject(soapObject);
            org.ksoap2.transport.HttpTransportSE httpTransportSE = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            // Cleared first, so a call that throws leaves an empty response rather than a previous one.
            soapResponse = "";
            try {
                httpTransportSE.call(getString(R.string.soapAction).concat(methodName), soapEnvelopeObj);
                // A SOAP fault leaves an empty response. A reply that is not a SoapPrimitive
                // throws ClassCastException, which the catch below handles, so soapResponse again
                // stays empty.
                if (soapEnvelopeObj.bodyIn instanceof org.ksoap2.SoapFault) {
                    soapResponse = "";
                } else {
                    SoapPrimitive resultSOAP = (SoapPrimitive) soapEnvelopeObj.getResponse();
                    soapResponse = resultSOAP.toString();
                }

            } catch (Exception e) {
                // Errors are only logged; the empty soapResponse is what onTaskFinished then
                // parses.
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String taskName) {
        // The reply is split in layers: the "`" separator gives a status part (checked by
        // Utils.isResponseOk) and a payload. The payload's first "|" segment holds records split
        // by "^", and each record holds fields split by "~". For example, "s`A~B^C~D|x" yields two
        // records: one with PNR "A" and booked date "B", one with PNR "C" and booked date "D".
        if (taskName.equalsIgnoreCase("TASK_GET_TKT_HISTORY")) {
            hideLoading();
            String[] responseArr = Utils.splitString(soapResponse, "`");
            if (Utils.isResponseOk(responseArr) && responseArr.length > 1) {
                Fare history = new Fare();
                ArrayList<BookingRecord> bookingRecordList = new ArrayList<>();
                String[] payloadParts = Utils.splitString(responseArr[1], "\\|");
                String[] recordArr;
                if (payloadParts.length > 0) {
                    recordArr = Utils.splitString(payloadParts[0], "\\^");
                } else {
                    // A one-element array holding null; TextUtils.isEmpty treats null as empty, so
                    // the loop adds no record.
                    recordArr = new String[1];
                }
                for (String record : recordArr) {
                    if (!TextUtils.isEmpty(record)) {
                        BookingRecord bookingRecord = new BookingRecord();
                        String[] currentRecordArr = Utils.splitString(record, "~");
                        // Only the first 11 fields are stored. Extra fields are ignored, and
                        // missing ones stay unset.
                        if (currentRecordArr.length > 0) {
                            bookingRecord.setPnr(currentRecordArr[0]);
                        }
                        if (currentRecordArr.length > 1) {
                            bookingRecord.setBookedDate(currentRecordArr[1]);
                        }
                        if (currentRecordArr.length > 2) {
                            bookingRecord.setFrom(currentRecordArr[2]);
                        }
                        if (currentRecordArr.length > 3) {
                            bookingRecord.setTo(currentRecordArr[3]);
                        }
                        if (currentRecordArr.length > 4) {
                            bookingRecord.setTravelDate(currentRecordArr[4]);
                        }
                        if (currentRecordArr.length > 5) {
                            bookingRecord.setStatus(currentRecordArr[5]);
                        }
                        if (currentRecordArr.length > 6) {
                            bookingRecord.setColumn6(currentRecordArr[6]);
                        }
                        if (currentRecordArr.length > 7) {
                            bookingRecord.setColumn7(currentRecordArr[7]);
                        }
                        if (currentRecordArr.length > 8) {
                            bookingRecord.setColumn8(currentRecordArr[8]);
                        }
                        if (currentRecordArr.length > 9) {
                            bookingRecord.setColumn9(currentRecordArr[9]);
                        }
                        if (currentRecordArr.length > 10) {
                            bookingRecord.setColumn10(currentRecordArr[10]);
                        }
                        bookingRecordList.add(bookingRecord);
                    }
                }
                // Navigates only when at least one non-empty record was parsed. The history goes
                // through the AppState singleton rather than the intent, and "datewise" repeats
                // the DateFlag choice.
                if (bookingRecordList.size() > 0) {
                    history.setBookings(bookingRecordList);
                    AppState.getInstance().setBookingHistory(history);
                    Intent intent = new Intent(HistoryInput.this, BookingHisListActivity.class);
                    if (bookingRadio.isChecked())
                        intent.putExtra("datewise", "1");
                    else
                        intent.putExtra("datewise", "2");
                    startActivity(intent);
                } else {
                    ToastHelper.getInstance().showToast(HistoryInput.this, "No Transaction History", Toast.LENGTH_SHORT);
                }
            } else {
                // Reached when the status check fails or there is no payload. If the first part is
                // "1" and a second part exists, the text before its first "|" is shown as the
                // message; every other case shows the generic connection message.
                if (responseArr.length > 1 && responseArr[0] != null) {
                    if (responseArr[0].equalsIgnoreCase("1")) {
                        String[] messageParts = Utils.splitString(responseArr[1], "\\|");
                        String message = messageParts[0];
                        ToastHelper.getInstance().showToast(HistoryInput.this, message, Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.getInstance().showToast(HistoryInput.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.getInstance().showToast(HistoryInput.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_input;
    }

    // View Click Handlers
    @Override
    public void onClick(View v) {
        // Validation runs in order (From present, To present, range) and stops at the first
        // failure. The task starts only if Utils.checkInternet also passes.
        if (v.getId() == R.id.btnBHIView) {
            if (TextUtils.isEmpty(fromDate)) {
                ToastHelper.getInstance().showToast(v.getContext(), "Please select From Date", Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(toDate)) {
                ToastHelper.getInstance().showToast(v.getContext(), "Please select To Date", Toast.LENGTH_SHORT);
            } else if (isFromAfterTo()) {
                ToastHelper.getInstance().showToast(v.getContext(), "'From Date is bigger than 'To Date''", Toast.LENGTH_SHORT);
            } else {
                if (Utils.checkInternet(HistoryInput.this)) {
                    new BackgroundTask(HistoryInput.this, "TASK_GET_TKT_HISTORY").execute();
                }
            }
        } else if (v.getId() == R.id.tvBHIFromDate) {
            showFromDatePicker();
        } else if (v.getId() == R.id.tvBHIToDate) {
            showToDatePicker();
        } else if (v.getId() == R.id.imgHome) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and finishes the
            // activities above it, this one included. The inherited navigatingHome flag is set
            // before starting it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.bookHisInToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            TextView textView = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
            textView.setText("Transaction History");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        homeImage.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        // Switching mode changes which dates are allowed (booking mode forbids future dates), so
        // both dates are reset to today instead of carrying a possibly invalid pick across.
        dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                initDates();
            }
        });
        initDates();
    }

    // Menu Handlers
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow acts, by finishing this screen. Returning true marks every item,
        // including those from commonmenu, as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
