/*
 * Collects a PNR, plus a mobile number for transaction types other than "4" and "5", then runs two
 * SOAP requests one after the other before opening SelectTicket. runInBackground and
 * onTaskFinished branch on the task name given to BackgroundTask, and the raw reply for each task
 * passes between them through ticketResponse or penaltyResponse. A reply is split on backticks:
 * the first part carries a status and the second holds records split by "|" and fields split by
 * "~". Only for transaction type "6" are the records parsed into PassengerInfo lists and stored in
 * AppState. The penalty request reads its PNR from AppState's SearchParams and is only started
 * once the ticket step has stored new SearchParams.
 */
package com.elderex.hasantravels.views.nongeneric.cancellation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.PassengerInfo;
import com.elderex.hasantravels.model.data.SearchParams;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Acts as the click handler for the submit button and the home icon, and as the StringListener for
 * both named network tasks.
 */
public class Cancellation extends BaseActivity implements View.OnClickListener, StringListener {

    private EditText etTransID, etPhoneNo;
    private Button btnSubmit;
    private LinearLayout llPhoneNoContainer;
    private ImageView imgHome;
    private String transType;
    /**
     * At most one dialog is tracked: showLoading creates one only when none is showing, and
     * hideLoading dismisses it and clears the field.
     */
    private LoadingDialog loadingDialog;
    /**
     * Each response is written in runInBackground, read in onTaskFinished for the same
     * task name, and reset after it is read.
     */
    private String ticketResponse = "";
    /**
     * Filled by the penalty request and read, then cleared, by the penalty branch of
     * onTaskFinished.
     */
    private String penaltyResponse;
    /**
     * Captured while parsing ticket records, so with several records the last record's values
     * remain; all three are passed on to SelectTicket.
     */
    private String travelDate, bookedDate, fromTo;

    private void bindViews() {
        etTransID = (EditText) findViewById(R.id.etCancelTransID);
        etPhoneNo = (EditText) findViewById(R.id.etCancelPhoneNo);
        btnSubmit = (Button) findViewById(R.id.btnCancelSubmit);
        llPhoneNoContainer = (LinearLayout) findViewById(R.id.llCancelPhoneNoContainer);
        imgHome = (ImageView) findViewById(R.id.imgHome);
    }

    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    private void hideLoading() {
        // Does nothing when no dialog exists; clearing the field lets the next showLoading build a
        // new dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String param) {
        showLoading();
    }

    @Override
    public void runInBackground(String param) {
        // Task names are compared ignoring case, and any other name does nothing.
        if (param.equalsIgnoreCase("TASK_TICKET_DETAILS")) {
            final String NAMESPACE = "http://tempuri.org/";
            String methodName = "WebGetTicketDetailsService";
            String soapAction = getString(R.string.soapAction) + "WebGetTicketDetailsService";
            SoapObject request = new SoapObject(NAMESPACE, methodName);
            String strPhoneNoOrAgentID = "";
            // The AgentID property carries the agent id for type "4", the customer id for type
            // "5", and otherwise the typed phone number, matching the types for which onCreate
            // hides the phone field.
            if (transType.equalsIgnoreCase("4")) {
                strPhoneNoOrAgentID = ((HasanApplication) getApplication()).getAgentId();
            } else if (transType.equalsIgnoreCase("5")) {
                strPhoneNoOrAgentID = ((HasanApplication) getApplication()).getCustomerId();
            } else {
                strPhoneNoOrAgentID = etPhoneNo.getText().toString();
            }
            request.addProperty("PnrNo", etTransID.getText().toString());
            request.addProperty("AgentID", strPhoneNoOrAgentID);
            request.addProperty("TransType", transType);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Has ksoap2 build the envelope in the form .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            try {
                androidHttpTransport.call(soapAction, envelope);
                // A SOAP fault clears the reply, and an exception leaves it unchanged, which is
                // the empty string since each finish resets it; either way onTaskFinished sees no
                // data.
                if (envelope.bodyIn instanceof SoapFault) {
                    ticketResponse = "";
                } else {
                    SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    ticketResponse = resultsRequestSOAP.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        } else if (param.equalsIgnoreCase("TASK_PENALTY_DETAILS")) {
            final String NAMESPACE = "http://tempuri.org/";
            String methodName = "WebGetPenalTyDetailsService";
            String soapAction = getString(R.string.soapAction) + "WebGetPenalTyDetailsService";
            SoapObject request = new SoapObject(NAMESPACE, methodName);
            // Only the first PassengerInfo's PNR is sent; with an empty list the PnrNo property is
            // an empty string.
            ArrayList<PassengerInfo> listPassengerInfo = new ArrayList<PassengerInfo>(AppState.getInstance().getSearchParams().getTickets());
            Iterator<PassengerInfo> iteratorPassengerInfo = listPassengerInfo.iterator();
            PassengerInfo passengerInfo;
            String strPnrNO = "";
            if (iteratorPassengerInfo.hasNext()) {
                passengerInfo = iteratorPassengerInfo.next();
                strPnrNO += passengerInfo.getPnrNo();
            }
            request.addProperty("PnrNo", strPnrNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            try {
                androidHttpTransport.call(soapAction, envelope);
                // Handled the same way as the ticket request: a fault gives an empty reply, and an
                // exception leaves the field unchanged.
                if (envelope.bodyIn instanceof SoapFault) {
                    penaltyResponse = "";
                } else {
                    SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    penaltyResponse = resultsRequestSOAP.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String param) {
        if (param.equalsIgnoreCase("TASK_TICKET_DETAILS")) {
            // Hidden before parsing, so the penalty task started below can show its own dialog.
            hideLoading();
            // The second part holds "|"-separated records whose "~" fields are PNR, booked date,
            // from, to, travel date, then three values kept as ticket values 5 to 7.
            String[] responseData = Utils.splitString(ticketResponse, "`");

            if (Utils.isResponseOk(responseData) && responseData.length > 1) {
                // For other transaction types an accepted ticket reply is not parsed and the
                // penalty step never starts.
                if (transType.equalsIgnoreCase("6")) {
                    SearchParams searchParams = new SearchParams();
                    String[] records = Utils.splitString(responseData[1], "\\|");
                    ArrayList<PassengerInfo> listPassengerInfo = new ArrayList<>();
                    for (String record : records) {
                        if (!TextUtils.isEmpty(record)) {
                            String[] fields = Utils.splitString(record, "~");
                            PassengerInfo passengerInfo = new PassengerInfo();
                            if (fields.length > 0) {
                                passengerInfo.setPnrNo(fields[0]);
                            }
                            if (fields.length > 1) {
                                passengerInfo.setBookedDate(fields[1]);

                                // Only the copy sent to SelectTicket is reformatted, for example
                                // "03/15/2021 02:30:00 PM" becomes "15/03/2021 14:30:00";
                                // PassengerInfo keeps the raw text, and a parse failure leaves
                                // bookedDate empty.
                                SimpleDateFormat fromFmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
                                Date date;
                                try {
                                    date = fromFmt.parse(fields[1]);
                                    SimpleDateFormat targetFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                                    bookedDate = targetFmt.format(date);
                                } catch (ParseException e) {
                                    bookedDate = "";
                                    e.printStackTrace();
                                }
                            }
                            if (fields.length > 2) {
                                passengerInfo.setFrom(fields[2]);
                            }
                            if (fields.length > 3) {
                                passengerInfo.setTo(fields[3]);
                            }
                            if (fields.length > 4) {
                                passengerInfo.setTravelDate(fields[4]);
                                travelDate = fields[4];
                            }
                            if (fields.length > 5) {
                                passengerInfo.setTicketValue5(fields[5]);
                            }
                            if (fields.length > 6) {
                                passengerInfo.setTicketValue6(fields[6]);
                            }
                            if (fields.length > 7) {
                                passengerInfo.setTicketValue7(fields[7]);
                            }
                            // fromTo is built only when both ends are present, for example "A -
                            // B"; otherwise it keeps its earlier value.
                            if (passengerInfo.getFrom() != null && passengerInfo.getTo() != null) {
                                fromTo = passengerInfo.getFrom().concat(" - ").concat(passengerInfo.getTo());
                            }
                            listPassengerInfo.add(passengerInfo);
                        }
                    }
                    searchParams.setPassengerInfoList(listPassengerInfo);
                    AppState.getInstance().setSearchParams(searchParams);
                    // Started only after setSearchParams, because the penalty request reads its
                    // PNR from AppState.
                    new BackgroundTask(this, "TASK_PENALTY_DETAILS").execute();
                }
            } else {

                // A status of "1" carries a message in the second part, and the first
                // "|"-separated piece of it is shown; any other failure gets the generic message.
                if (responseData.length > 1 && responseData[0] != null && responseData[0].equalsIgnoreCase("1")) {
                    String[] errorMsg = Utils.splitString(responseData[1], "\\|");
                    ToastHelper.getInstance().showToast(this, errorMsg[0], Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }

            }
            // Cleared so a later request that fails with an exception does not reuse this reply.
            ticketResponse = "";
        } else if (param.equalsIgnoreCase("TASK_PENALTY_DETAILS")) {
            hideLoading();
            String[] responseData = Utils.splitString(penaltyResponse, "`");

            if (Utils.isResponseOk(responseData) && responseData.length > 1) {
                if (transType.equalsIgnoreCase("6")) {
                    SearchParams searchParams = new SearchParams();
                    String[] records = Utils.splitString(responseData[1], "\\|");
                    // Only the first "|" record is used, and it is split on "^" into one entry per
                    // passenger.
                    records = Utils.splitString(records[0], "\\^");
                    ArrayList<PassengerInfo> listPassengerInfo = new ArrayList<>();
                    for (String record : records) {
                        if (!TextUtils.isEmpty(record)) {
                            String[] fields = Utils.splitString(record, "~");
                            PassengerInfo passengerInfo = new PassengerInfo();
                            if (fields.length > 0) {
                                // A status of "3" shows the server's message, or "Invalid PNR"
                                // when there is none, yet the entry is still added and
                                // SelectTicket still opens.
                                if (!TextUtils.isEmpty(fields[0]) && fields[0].equalsIgnoreCase("3")) {
                                    if (fields.length > 1) {
                                        ToastHelper.getInstance().showToast(this, fields[1], Toast.LENGTH_SHORT);
                                    } else {
                                        ToastHelper.getInstance().showToast(this, "Invalid PNR", Toast.LENGTH_SHORT);
                                    }
                                }
                                passengerInfo.setPenaltyStatus(fields[0]);
                            }
                            if (fields.length > 1) {
                                passengerInfo.setTicketNo(fields[1]);
                            }
                            if (fields.length > 2) {
                                passengerInfo.setName(fields[2]);
                            }
                            if (fields.length > 3) {
                                passengerInfo.setSeatNo(fields[3]);
                            }
                            if (fields.length > 4) {
                                passengerInfo.setGender(fields[4]);
                            }
                            if (fields.length > 5) {
                                passengerInfo.setFare(fields[5]);
                            }
                            if (fields.length > 6) {
                                passengerInfo.setCancellationCharge(fields[6]);
                            }
                            if (fields.length > 7) {
                                passengerInfo.setStatus(fields[7]);
                            }
                            // Every passenger gets the travel date captured during the ticket
                            // step.
                            passengerInfo.setTravelDate(travelDate);
                            listPassengerInfo.add(passengerInfo);
                        }
                    }
                    searchParams.setPassengerInfoList(listPassengerInfo);
                    AppState.getInstance().setSearchParams(searchParams);

                    Intent selectTicket = new Intent(Cancellation.this, SelectTicket.class);
                    selectTicket.putExtra("travelDate", travelDate);
                    selectTicket.putExtra("bookedDate", bookedDate);
                    selectTicket.putExtra("fromTo", fromTo);
                    startActivity(selectTicket);
                }
            } else {

                if (responseData.length > 1 && responseData[0] != null && responseData[0].equalsIgnoreCase("1")) {
                    String[] errorMsg = Utils.splitString(responseData[1], "\\|");
                    ToastHelper.getInstance().showToast(this, errorMsg[0], Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }

            }
            // Cleared for the same reason as ticketResponse.
            penaltyResponse = "";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancellation;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnCancelSubmit) {
            // Checks run in order: PNR present, then phone present, then phone valid; the first
            // failure marks and focuses its field and stops.
            if (TextUtils.isEmpty(etTransID.getText().toString())) {
                etTransID.setError(Utils.createRedText("Please Enter PNR Number"));
                etTransID.requestFocus();
            } else {
                etTransID.setError(null);
                // Phone checks apply only to the transaction types whose phone field onCreate
                // leaves visible.
                if (!transType.equalsIgnoreCase("4") && !transType.equalsIgnoreCase("5")) {
                    if (TextUtils.isEmpty(etPhoneNo.getText().toString())) {
                        etPhoneNo.setError(Utils.createRedText("Please Enter Phone Number"));
                        etPhoneNo.requestFocus();
                        return;
                    } else {
                        etPhoneNo.setError(null);
                    }

                    if (!Utils.isValidMobile(etPhoneNo.getText().toString())) {
                        etPhoneNo.setError(Utils.createRedText("Please Enter Valid Mobile Number"));
                        etPhoneNo.requestFocus();
                        return;
                    } else {
                        etPhoneNo.setError(null);
                    }
                }

                // No request is made when the internet check fails.
                if (Utils.checkInternet(this)) {
                    new BackgroundTask(this, "TASK_TICKET_DETAILS").execute();
                }
            }
        } else if (v.getId() == R.id.imgHome) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // If MainActivity is already in the task, the activities above it, including this one,
            // are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(intent);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.cancelTickToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText("Reprint/Cancel");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        btnSubmit.setOnClickListener(this);
        imgHome.setOnClickListener(this);

        // Read once here; it decides both whether the phone field is shown and what the ticket
        // request sends as AgentID.
        transType = ((HasanApplication) getApplication()).getTransType();
        if (transType.equalsIgnoreCase("4") || transType.equalsIgnoreCase("5")) {
            llPhoneNoContainer.setVisibility(View.GONE);
        } else {
            llPhoneNoContainer.setVisibility(View.VISIBLE);
        }

        // PNR input is forced to upper case and capped at 10 characters.
        etTransID.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up button closes the screen, but true is returned for every item.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
